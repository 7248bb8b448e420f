package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.data.Effort;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Quality;
import com.velvadex.mmdk.route.MmdkRoute;

import java.io.Serializable;
import java.util.Date;

/**
 * MMDK Workout
 */
public interface MmdkWorkout extends Serializable
{
	/**
	 * Get the id
	 */
	public Long getId();
	
	/**
	 * Workout id, requires Workout record, not just fitness activity
	 */
	public Long getWorkoutId();
	
	/**
	 * User id needed for creating new workout
	 */
	public Long getUserId();
	
	/**
	 * Name of workout
	 */
	public String getWorkoutName();
	
	/**
	 * Workout time taken in seconds
	 */
	public Long getTimeTaken();
	
	/**
	 * Start time of workout
	 */
	public Date getStartTime();
	
	/**
	 * End time of workout
	 */
	public Date getEndTime();
	
	/**
	 * Create date of workout
	 */
	public Date getCreateDate();
	
	/**
	 * Distance walked, run, etc.
	 */
	public Double getDistance();
	
	/**
	 * Routes id, WorkoutEntity does not need associated route
	 */
	public Long getRouteId();
	
	/**
	 * Routes name, not needed with associated workout
	 */
	public String getRouteName();
	
	/**
	 * Max speed in m/s
	 */	
	public Double getMaxSpeed();
	
	/**
	 * Max pace in min/km
	 */
	public Double getMaxPace();
	
	/**
	 * Max heart rate in bpm
	 */
	public Integer getMaxHr();
	
	/**
	 * Max power in Watts
	 */
	public Double getMaxPower();
	
	/**
	 * Min speed in m/s
	 */
	public Double getMinSpeed();
	
	/**
	 * Min pace in min/km
	 */
	public Double getMinPace();
	
	/**
	 * Min heart rate in bpm
	 */
	public Integer getMinHr();
	
	/**
	 * Min power in Watts
	 */
	public Double getMinPower();
	
	/**
	 * Avg speed in m/s
	 */
	public Double getAvgSpeed();
	
	/**
	 * Avg pace in min/km
	 */
	public Double getAvgPace();
	
	/**
	 * Avg heart rate in bpm
	 */
	public Integer getAvgHr();
	
	/**
	 * Avg power in Watts
	 */
	public Double getAvgPower();
	
	/**
	 * Avg cadence in RPM
	 */
	public Double getAvgCadence();
	
	/**
	 * Calories Burned in kCal
	 */
	public Integer getCaloriesBurned();

    /**
     * Get Effort level
     */
    public Effort getEffortLevel();

    /**
     * Get Quality level
     */
    public Quality getQualityLevel();

    /**
     * Manual to determine if a workout was entered manually or not
     */
    public Boolean getManual();
    /**
     * Privacy
     */
    public Privacy getPrivacy();

    /**
     * Workout key used by server, required for updating workout
     * Not needed if creating via upload file
     */
    public String getWorkoutKey();

    /**
     * Workout type
     */
    public Long getActivityTypeId();

    /**
     * Number of Repetitions
     */
    public Integer getNumberOfRepetitions();

    public void setName(String name);

    /**
     * Set start time
     */
    public void setStartTime(Date timeStamp);

    /**
     * Set time taken in seconds
     */
    public void setTimeTaken(Long seconds);

    /**
     * Set distance walked, run, etc.
     */
    public void setDistance(Double distance);

    /**
     * Set route
     */
    public void setRoute(MmdkRoute route);

    /**
     * Set a route attached to a workout based on the route id
     */
    public void setRoute(Long routeId);

    /**
     * Set the workout effort level
     */
    public void setEffort(Effort effort);

    /**
     * Set the workout quality level
     */
    public void setQuality(Quality quality);
    
    /**
     * Set whether workout was entered manually
     */
    public void setManual(Boolean manual);

    /**
     * Set privacy
     */
    public void setPrivacy(Privacy privacy);

    /**
     * Set workout type
     */
    public void setActivityTypeId(Long activityTypeId);

    /**
     * Set number of repetitions in the workout
     */
    public void setNumberOfRepetitions(Integer repetitions);
    
    /**
     * Set the average speed
     * @param speed The average speed in meters per second.
     */
    public void setAvgSpeed(Double speed);
    
    /**
     * Set the average cadence
     * @param cadence The average cadence in rpm.
     */
    public void setAvgCadence(Double cadence);
    
    /**
     * Set the average pace
     * @param pace The average pace in min/km.
     */
    public void setAvgPace(Double pace);
    
    /**
     * Set the average heart rate
     * @param hr The average heart in bpm.
     */
    public void setAvgHr(Integer hr);
    
    /**
     * Set the average power
     * @param power The average power in Watts.
     */
    public void setAvgPower(Double power);
    
    /**
     * Set the calories burned
     * @param caloriesBurned The calories burned in kCal.
     */
    public void setCaloriesBurned(Integer caloriesBurned);	
}
