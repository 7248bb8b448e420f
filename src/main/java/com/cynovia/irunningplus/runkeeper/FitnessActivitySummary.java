/*
 * Holds one activity's summary values and derives display strings from its start time. Each string
 * getter parses start_time with RunKeeperUtil.parseDate, moves it on by some seconds and formats
 * the result. Nothing is cached, so every call parses again. A start_time that cannot be read
 * gives empty strings.
 */
package com.cynovia.irunningplus.runkeeper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Summary of one activity: start time ("EEE, d MMM yyyy HH:mm:ss"), duration in seconds, total
 * distance in metres, calories and climb. The date and time strings are given in the forms of the
 * local records ("yyyy/MM/dd", "HH:mm").
 */
public class FitnessActivitySummary {

	String equipment = "";
	String start_time = "";
	double duration = 0;
	double total_distance = 0;
	double total_calories = 0;
	double climb = 0;

	public String getEquipment() {
		return equipment;
	}

	public double getDuration() {
		return duration;
	}

	public double getTotal_distance() {
		return total_distance;
	}

	public double getTotal_calories() {
		return total_calories;
	}

	public double getClimb() {
		return climb;
	}

	public String getDateString() {
		return formatStart("yyyy/MM/dd", 0);
	}

	public String getStartTimeString() {
		return formatStart("HH:mm", 0);
	}

	public String getEndTimeString() {
		// The end time is the start plus the duration: a 14:05 start with 1800 s gives 14:35.
		return formatStart("HH:mm", duration);
	}

	// The start time moved on by seconds, in pattern; "" when start_time can't be read.
	private String formatStart(String pattern, double seconds) {
		Date start = RunKeeperUtil.parseDate(start_time);
		if (start == null) {
			return "";
		}
		// Seconds become milliseconds, cut to whole ms. Locale.US keeps the text the same on every
		// device; the default time zone applies.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(start.getTime() + (long) (seconds * 1000)));
	}
}
