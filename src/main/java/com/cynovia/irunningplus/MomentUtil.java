/*
 * Holds a fixed public array of two activity type identifiers and no logic.
 */
package com.cynovia.irunningplus;

/**
 * The Google+ app activity types the login screen may write.
 */
public class MomentUtil {
	public static final String[] ACTIONS = {
		"http://schemas.google.com/AddActivity",
		"http://schemas.google.com/CreateActivity"
	};
}
