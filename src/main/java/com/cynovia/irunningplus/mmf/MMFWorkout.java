/*
 * Plain mutable record of one workout and the user it belongs to, read and written only through
 * paired getters and setters that do no checking and derive nothing. Every string field starts as
 * an empty string and every number as zero, so a fresh instance reads back "" or 0 for anything
 * never set rather than null, though a setter can still store null. The numeric fields are
 * independent of each other: nothing here computes average speed or pace from distance and
 * time_taken, so a caller that sets one must keep the others consistent itself.
 */
package com.cynovia.irunningplus.mmf;

public class MMFWorkout {
	/**
	 * Fields have package access, so classes in this package can read and write them directly,
	 * bypassing the setters; the empty-string defaults keep the getters from returning null until
	 * someone stores it.
	 */
	String parent_workout_type_id = "";
	String workout_type_id = "";
	String workout_type_name = "";
	String workout_date = "";
	String workout_start_time = "";
	String workout_end_time = "";
	String workout_description = "";
	/**
	 * Numeric fields start at zero, and nothing here tells an unset zero apart from a real zero
	 * reading.
	 */
	float distance = 0;
	int calories_burned = 0;
	int time_taken = 0;
	float avg_speed = 0;
	float avg_pace = 0;
	String user_id="";
	/**
	 * Default constructor
	 */
	public MMFWorkout() {
		super();
	}
	
	public String getParent_workout_type_id() {
		return parent_workout_type_id;
	}
	public void setParent_workout_type_id(String parent_workout_type_id) {
		this.parent_workout_type_id = parent_workout_type_id;
	}
	public String getWorkout_type_id() {
		return workout_type_id;
	}
	public void setWorkout_type_id(String workout_type_id) {
		this.workout_type_id = workout_type_id;
	}
	public String getWorkout_type_name() {
		return workout_type_name;
	}
	public void setWorkout_type_name(String workout_type_name) {
		this.workout_type_name = workout_type_name;
	}
	public String getWorkout_date() {
		return workout_date;
	}
	public void setWorkout_date(String workout_date) {
		this.workout_date = workout_date;
	}
	public String getWorkout_start_time() {
		return workout_start_time;
	}
	public void setWorkout_start_time(String workout_start_time) {
		this.workout_start_time = workout_start_time;
	}
	public String getWorkout_end_time() {
		return workout_end_time;
	}
	public void setWorkout_end_time(String workout_end_time) {
		this.workout_end_time = workout_end_time;
	}
	public String getWorkout_description() {
		return workout_description;
	}
	public void setWorkout_description(String workout_description) {
		this.workout_description = workout_description;
	}
	public float getDistance() {
		return distance;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public int getCalories_burned() {
		return calories_burned;
	}
	public void setCalories_burned(int calories_burned) {
		this.calories_burned = calories_burned;
	}
	public int getTime_taken() {
		return time_taken;
	}
	public void setTime_taken(int time_taken) {
		this.time_taken = time_taken;
	}
	public float getAvg_speed() {
		return avg_speed;
	}
	public void setAvg_speed(float avg_speed) {
		this.avg_speed = avg_speed;
	}
	public float getAvg_pace() {
		return avg_pace;
	}
	public void setAvg_pace(float avg_pace) {
		this.avg_pace = avg_pace;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	} 
}
