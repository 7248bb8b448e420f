/*
 * Keeps a growable list of workouts that is created lazily on first access.
 */
package com.cynovia.irunningplus.utils;

import java.util.ArrayList;
import java.util.List;

public class TrainingRecords {
	List<Workout> records = null;

	public void addWorkout(Workout workout) {
		if (records == null) records = new ArrayList<Workout>();
		// A list passed to setRecords may not support add, so it is copied into an ArrayList
		// first.
		if (!(records instanceof ArrayList)) {
			List<Workout> new_list = new ArrayList<Workout>();
			new_list.addAll(records);
			records = new_list;
		}
		records.add(workout);
	}
	
	public List<Workout> getRecords() {
		if (records == null) records = new ArrayList<Workout>();
		return records;
	}

	public void setRecords(List<Workout> records) {
		this.records = records;
	}

}
