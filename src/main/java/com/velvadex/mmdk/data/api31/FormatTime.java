package com.velvadex.mmdk.data.api31;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * Conversion routines for Date / String between the server and the user dates.
 *
 */
public class FormatTime {
	
	/**
	 * The server format for times.
	 */
	public static final String SERVER_TIME_FORMAT = "kk:mm:ss";
	
	/**
	 * The server format for dates with times.
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd kk:mm:ss";
	
	/**
	 * Convert from Date to a string.
	 * 
	 * @param date The date representation the time must be in server time.
	 * @return The string representation of the date in server time.
	 */
	public String format(Date date) {
		// "kk" is hour 1-24, so midnight is written as "24", not "00".
		SimpleDateFormat sdf = new SimpleDateFormat(SERVER_TIME_FORMAT);
		sdf.setTimeZone(Api.getServerTimeZone());
		return sdf.format(date);
	}
	
	/**
	 * Convert from a string to a date.
	 * Expects the time element to be in the server time zone.
	 * @param time The date as a string
	 * @return The date as a Date object
	 */
	public Date fromString(String time) {
		return fromString(time, Api.getServerTimeZone());
	}
	
	
	/**
	 * Convert the specified date from "yyyy-MM-dd kk:mm:ss" to a java Date object in the server time zone.
	 * 
	 * @param dateTime The date and time as a string
	 * @return The Date object, or null if it cannot be parsed
	 */
	public Date parseServerString(String dateTime) {
		SimpleDateFormat formatter = new SimpleDateFormat(SERVER_DATE_FORMAT);
		formatter.setTimeZone(Api.getServerTimeZone());
		try {
			Date date = formatter.parse(dateTime);
			return date;
		} catch (ParseException e) {
			e.printStackTrace();
			// Returns null on a parse failure instead of throwing.
			return null;
		}
	}
	
	/**
	 * Convert a string to a date.
	 * Unless an explicit time zone is detected, the given default time zone is used.
	 *
	 * @param time The time as a string
	 * @param timeZoneDefault The time zone to use if we cannot figure it out by the contents of the time.
	 * @return The Date object
	 */
	public Date fromString(String time, TimeZone timeZoneDefault) {
		// Set up our return date.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Search to see if there is a time zone marker.
		String gmtTimeZoneStr = null;
		// A "Z" suffix means GMT; "-hh:mm" and "+hh:mm" become GMT offset zones. Because "-" is
		// checked, a full date string here would be read as an offset.
		if (time.contains("Z")) {
			String[] sections = time.split("Z");
			time = sections[0];
			gmtTimeZoneStr = "GMT"; 
		} else if (time.contains("-")) {
			String[] sections = time.split("-");
			time = sections[0];
			gmtTimeZoneStr = "GMT-" + sections[1];
		} else if (time.contains("+")) {
			// "+" is a regex metacharacter and must be escaped for split.
			String[] sections = time.split("\\+");
			time = sections[0];
			gmtTimeZoneStr = "GMT+" + sections[1];
		}		
		// Set up calendar object with the correct time zone.
		if (gmtTimeZoneStr != null) {
			cal.setTimeZone(TimeZone.getTimeZone(gmtTimeZoneStr));
		} else {
			cal.setTimeZone(timeZoneDefault);
		}
		// Down to the hard part.  The string time element.
		String[] times = time.split(":");
		// Any other number of pieces leaves the time at midnight of the epoch day in the chosen
		// zone.
		if (times.length == 2 || times.length == 3) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(times[1]));
			if (times.length == 3) {
				cal.set(Calendar.SECOND, Integer.parseInt(times[2]));
			}
		}
		// Return the Date object.
		return new Date(cal.getTimeInMillis());
	}
}
