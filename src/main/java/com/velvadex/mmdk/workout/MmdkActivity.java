package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.data.Sex;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable so an activity can be passed through Intents and Bundles.
 */
public interface MmdkActivity extends Serializable
{
    /**
     * Get the name of the MmdkActivity.
     * @return The name of the MmdkActivity.
     */
    public String getName();
    
    /**
     * Get the activity Id of the MmdkActivity.
     * @return The activityId of the MmdkActivity.
     */
    public Long getActivityId();
    
    /**
     * Get the parent activity Id of the MmdkActivity.
     * @return The parent activityId of the MmdkActivity.
     */
    public Long getParentActivityId();
    
    /**
     * Get the mets speed.<br>
     * The mets speed is considered the more general nature of an activity.
     * @return The mets speed of the activity or null if one doesn't exist.
     */
    public String getMetsSpeed();
    
    /**
     * Get the mets value to be used in the calculation of calories burned.<br>
     * The mets value specifically for this activity.
     * @return The value of mets for this activity.
     */
    public Double getMetsValue();

    /**
     * Will calculate the calories burned for the activity.<br>
     * Requires: Sex, Weight, Height
     * @param weightGm The weight in grams.
     * @param heightCm The height in centimeters.
     * @param sex The sex
     * @param distanceKm The distance in kilometers.
     * @param timeSec The number of seconds for the activity
     * @return The estimated calories burned for the activity or null if the information is not sufficient.
     */
    public Long calculateCalories(Long weightGm, Integer heightCm, Sex sex, Double distanceKm, Double timeSec);
    
    /**
     * Will calculate the calories burned for the activity.<br>
     * Requires: Sex, Weight, Height
     * @param weightGm The weight in grams.
     * @param distanceKm The distance in kilometers.
     * @param heightCm The height in centimeters.
     * @param sex The sex
     * @param durationSeconds The number of seconds for the activity
     * @param speedKph The speed in km/hr
     * @return The estimated calories burned for the activity or null if the information is not sufficient.
     */
    public Long calculateCalories(Long weightGm, Double distanceKm, Integer heightCm, Sex sex, Double durationSeconds, Double speedKph);
    
    /**
     * Whether the activity can have an route.
     * @return True if the activity can have an route. False if the activity cannot have an route. Null if this information is unknown.
     */
    public Boolean canHaveRoute();
    
    /**
     * Whether calories can be calculated for the activity. Calculations are dependent on a valid MET value.
     * @return True if calories can be calculated. False if calories cannot be calculated. Null if this information is unknown.
     */
    public Boolean canCalculateCalories();
    
    /**
     * Get the last date the activity was acccessed.
     * @return The accessed date or null if it hasn't been accessed.
     */
    public Date getAccessedDate();
}
