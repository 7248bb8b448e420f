/*
 * Holds one distance sample; both values default to zero.
 */
package com.cynovia.irunningplus.runkeeper;

/** Distance sample of an activity: metres covered at timestamp seconds from the start. */
public class FitnessActivityDistance {
	double timestamp = 0;
	double distance = 0;
}
