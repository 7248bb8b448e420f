/*
 * Holds one heart-rate sample: an int rate at a double timestamp.
 */
package com.cynovia.irunningplus.runkeeper;

/** Heart-rate sample of an activity (beats per minute at timestamp seconds from the start). */
public class FitnessActivityHeartRate {
	double timestamp = 0;
	int heart_rate = 0;
}
