/*
 * Holds one activity photo with its position and two image links, zero or empty until filled.
 */
package com.cynovia.irunningplus.runkeeper;

/** Photo taken during an activity, with where and when it was taken. */
public class FitnessActivityImage {
	double timestamp = 0;
	double latitude = 0;
	double longitude = 0;
	String uri = "";
	String thumbnail_uri = "";
}
