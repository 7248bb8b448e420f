package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.data.Effort;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Quality;
import com.velvadex.mmdk.route.MmdkRoute;

import java.util.Date;

/**
 * Builds a MmdkWorkout
 * 
 */
public interface MmdkWorkoutBuilder
{
    /**
     * Factory pattern method for creating a MmdkWorkout
     * @return MmdkWorkout
     */
    public MmdkWorkout build();

    /**
     * Set name of workout
     * @param name
     * @return MmdkWorkoutBuilder
     */
    public MmdkWorkoutBuilder setName(String name);

    /**
     * Set start time of workout
     * @param timeStamp
     * @return MmdkWorkoutBuilder
     */
    public MmdkWorkoutBuilder setStartTime(Date timeStamp);

    /**
     * Set time taken in milliseconds
     * @param milliseconds
     * @return MmdkWorkoutBuilder
     */
    public MmdkWorkoutBuilder setTimeTaken(Long milliseconds);

    /**
     * Set distance walked, run, etc.
     * @param distance
     * @return MmdkWorkoutBuilder
     */
    public MmdkWorkoutBuilder setDistance(Double distance);

    /**
     * Set route attached to workout
     * @param route The route that the workout is following
     * @return MmdkWorkoutBuilder
     */
    public MmdkWorkoutBuilder setRoute(MmdkRoute route);

    /**
     * Set a route attached to a workout based on the route id
     * @param routeId The Id of the route that the workout is following
     * @return MmdkWorkoutBuilder
     */
    public MmdkWorkoutBuilder setRoute(Long routeId);

    /**
     * Set the effort level for the workout
     * @return MmdkWorkoutBuilder
     */
    public MmdkWorkoutBuilder setEffort(Effort effort);

    /**
     * Set the quality level of the workout
     * @return MmdkWorkoutBuilder
     */
    public MmdkWorkoutBuilder setQuality(Quality quality);
    
    /**
     * Set whether the workout was entered manually
     * @return MmdkWorkoutBuilder
     */
    public MmdkWorkoutBuilder setManual(Boolean manual);

    /**
     * Set the privacy level of the workout (PUBLIC, PRIVATE, etc.)
     * @return MmdkWorkoutBuilder
     */
    public MmdkWorkoutBuilder setPrivacy(Privacy privacy);

    /**
     * Workout type refers to the name of the activity such as Biking, Kickboxing, etc
     * @param activityTypeId
     * @return MmdkWorkoutBuilder
     */
    public MmdkWorkoutBuilder setActivityTypeId(Long activityTypeId);

    /**
     * Sets the number of repetitions (reps) in the workout
     * @return MmdkWorkoutBuilder
     */
    public MmdkWorkoutBuilder setNumberOfRepetitions(Integer repetitions);
    
    /**
     * Set the average speed
     * @param speed The average speed in meters per second.
     * @return MmdkWorkoutBuilder
     */
	public MmdkWorkoutBuilder setAvgSpeed(Double speed);
	
	/**
     * Set the average cadence
     * @param cadence The average cadence in rpm.
     * @return MmdkWorkoutBuilder
     */
	public MmdkWorkoutBuilder setAvgCadence(Double cadence);
	
	/**
     * Set the average pace
     * @param pace The average pace in min/km.
     * @return MmdkWorkoutBuilder
     */
	public MmdkWorkoutBuilder setAvgPace(Double pace);
	
	/**
     * Set the average heart rate
     * @param hr The average heart rate in bpm.
     * @return MmdkWorkoutBuilder
     */
	public MmdkWorkoutBuilder setAvgHr(Integer hr);
	
	/**
     * Set the average power
     * @param power The average power in Watts.
     * @return MmdkWorkoutBuilder
     */
	public MmdkWorkoutBuilder setAvgPower(Double power);
	
	/**
     * Set the calories burned
     * @param caloriesBurned The calories burned in kCal.
     * @return MmdkWorkoutBuilder
     */
	public MmdkWorkoutBuilder setCaloriesBurned(Integer caloriesBurned);	
}
