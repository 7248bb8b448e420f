/*
 * Full record of one fitness activity as parsed by Gson in RunKeeper.requestActivityDetail, adding
 * sample lists, comments and links to neighbouring activities on top of the inherited summary
 * fields. Gson matches fields by name, so these snake_case names must stay identical to the JSON
 * keys.
 */
package com.cynovia.irunningplus.runkeeper;

import java.util.List;

public class FitnessActivityDetail extends FitnessActivitySummary{

    /**
     * Lists start null and stay null when the JSON lacks that key, so readers must check before
     * iterating.
     */
    List<FitnessActivityDistance> distance = null;
	List<FitnessActivityHeartRate> heart_rate = null;
	List<FitnessActivityCalories> calories = null;	
	List<FitnessActivityWGS84> path = null;	
	List<FitnessActivityImage> images = null;	
	String comments = "";

	/**
	 * The single-value link fields default to "" rather than null when the response omits them.
	 */
	String previous ="";
	String next = "";
	List<String> nearest_teammate_fitness_activities =null;
	String nearest_strength_training_activity ="";
	List<String> nearest_teammate_strength_training_activities =null;
	String nearest_background_activity ="";
	List<String> nearest_teammate_background_activities =null;
	String nearest_sleep ="";
	List<String> nearest_teammate_sleep =null;
	String nearest_nutrition ="";
	List<String> nearest_teammate_nutrition =null;
	String nearest_weight ="";
	List<String> nearest_teammate_weight =null;
	String nearest_general_measurement = "";
	List<String> nearest_teammate_general_measurements =null;
	String nearest_diabetes = "";
	List<String> nearest_teammate_diabetes =null;
	
}
