/*
 * Holds, as constants, the 3.1 workouts path and the key strings for a workout's fields, the
 * workout list and a count. The class is final and has only a private constructor, so it is never
 * instantiated or subclassed and only supplies these values to code in this package.
 */
package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.data.api31.Api;

/**
 * For the 3.1 Api
 * 
 */
final class Api31 extends Api
{
	/*
	 * WORKOUT
	 */
	protected static final String URL31_WORKOUT = "/3.1/workouts/";
	
	/**
	 * Key strings for a single workout's fields, including raw and formatted date variants and the
	 * privacy setting.
	 */
	protected static final String WORKOUT_ID = "workout_id";
	protected static final String WORKOUT_USER_ID = "user_id";
	protected static final String WORKOUT_TYPE_ID = "workout_type_id";
	protected static final String WORKOUT_PARENT_TYPE_ID = "parent_workout_type_id";
	protected static final String WORKOUT_TYPE_NAME = "workout_type_name";
	protected static final String WORKOUT_DATE_RAW = "raw_workout_date";
	protected static final String WORKOUT_CREATED_DATE = "created_date";
	protected static final String WORKOUT_UPDATED_DATE = "updated_date";
	protected static final String WORKOUT_UPDATED_DATE_RAW = "updated_date_raw";
	protected static final String WORKOUT_START_TIME = "workout_start_time";
	protected static final String WORKOUT_END_TIME = "workout_end_time";
	protected static final String WORKOUT_KEY = "workout_key";
	protected static final String WORKOUT_NOTES = "notes";
	protected static final String WORKOUT_ROUTE_KEY = "route_key";
	protected static final String WORKOUT_COMPLETED = "completed_flag";
	protected static final String PRIVACY = "privacy_setting";
	protected static final String TIMESERIES_POINTS_IGNORED = "ignored";
	
	/*
	 * WORKOUTS
	 */
	protected static final String WORKOUT_LIST = "workouts";
	
	/*
	 * GENERIC
	 */
	protected static final String WORKOUT_COUNT = "count";

	/**
	 * Private so the class stays a holder of constants.
	 */
	private Api31()
	{
	}
}
