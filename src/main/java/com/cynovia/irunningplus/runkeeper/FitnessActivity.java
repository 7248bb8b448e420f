/*
 * Holds a new running activity to post; type and equipment have defaults, the start time is empty
 * and the totals are zero until set.
 */
package com.cynovia.irunningplus.runkeeper;

/**
 * A new activity as submitActivity posts it (application/vnd.com.runkeeper.NewFitnessActivity+json):
 * start time "EEE, d MMM yyyy HH:mm:ss", distance in metres, duration in seconds.
 */
public class FitnessActivity {
	String type = "Running";
	String equipment = "None";
	String start_time = "";
	double total_distance = 0;
	double duration = 0;
	double total_calories = 0;
}
