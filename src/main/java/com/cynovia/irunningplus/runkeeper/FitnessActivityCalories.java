/*
 * Holds one calorie sample; both values default to zero.
 */
package com.cynovia.irunningplus.runkeeper;

/** Calorie sample of an activity (calories burned by timestamp seconds from the start). */
public class FitnessActivityCalories {
	double timestamp = 0;
	double calories = 0;
}
