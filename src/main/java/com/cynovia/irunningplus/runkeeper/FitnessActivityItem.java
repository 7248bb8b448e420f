/*
 * Holds the link of one feed entry, an empty string until filled.
 */
package com.cynovia.irunningplus.runkeeper;

/**
 * One entry of the activity feed; uri ("/fitnessActivities/<id>") leads to its summary.
 */
public class FitnessActivityItem {

	String uri = "";

	public String getUri() {
		return uri;
	}
}
