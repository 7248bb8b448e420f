package com.cynovia.irunningplus.runkeeper;

/** Path point of an activity; type is "start", "end", "gps", "pause", "resume" or "manual". */
public class FitnessActivityWGS84 {
	double timestamp = 0;
	double latitude = 0;
	double longitude = 0;
	double altitude = 0;
	String type = "";
}
