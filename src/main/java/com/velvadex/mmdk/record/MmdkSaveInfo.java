package com.velvadex.mmdk.record;

import com.velvadex.mmdk.route.MmdkRoute;
import com.velvadex.mmdk.workout.MmdkWorkout;

/**
 * Describes a workout after it has been saved.
 */
public interface MmdkSaveInfo
{

   /**
    * The id of the saved workout.
    */
   public long getId();

   /**
    * The workout that was saved.
    * 
    * @return The workout saved.
    */
   public MmdkWorkout getWorkout();

   /**
    * The route for that workout.
    */
   public MmdkRoute getRoute();
}
