package com.velvadex.mmdk.workout;

import java.io.Serializable;
import java.util.List;

public interface MmdkWorkoutList extends Serializable
{
    /**
     * Get the total count of workouts on the account
     * @return Total count of workouts on the account
     */
    public Integer getTotalCount();

    /**
     * Get the count of workouts in this response object
     * @return Count of workouts in this response object
     */
    public Integer getCount();

    /**
     * Get the start record of this workout list
     * @return Start record of this workout list
     */
    public Integer getStartRecord();

    /**
     * Get the list of workouts
     * @return List of workouts
     */
    public List<MmdkWorkout> getWorkoutsList();

    /**
     * Get a specific workout on the list of workouts
     * @param position Position of workout on the list of workout
     * @return Specific workout
     */
    public MmdkWorkout getWorkout(int position);
}
