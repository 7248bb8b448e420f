/*
 * Maps a workout between the in-app form and the JSON shape that gson reads and writes. In the
 * in-app form, the constructor parameters are named in meters. In the JSON shape, distance is in
 * miles, pace in minutes per mile and speed in miles per hour, and the start is split into a day
 * string and time strings. The constructors convert incoming values through Convert and format
 * dates through FormatDay and FormatTime, and the getters return the stored wire-form values.
 * getStartDate and getEndDate rebuild Date values from the strings, and toEntity uses them with
 * the inverse conversions to turn an instance back into a WorkoutEntity.
 */
package com.velvadex.mmdk.workout;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.Effort;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Quality;
import com.velvadex.mmdk.data.api31.FormatDay;
import com.velvadex.mmdk.data.api31.FormatTime;
import com.velvadex.mmdk.utils.Convert;

import java.util.Date;
import java.util.TimeZone;

class Workout31TransferObject {

    /**
     * JSON keys shared by the gson annotations below and by the request parameters that
     * Workout31UpdateRetriever builds, so renaming one changes both the parsed field and the sent
     * parameter.
     */
    protected static final String USER_ID = "user_id";
    protected static final String WORKOUT_ID = "workout_id";
    protected static final String WORKOUT_KEY = "workout_key";
    protected static final String WORKOUT_NAME = "workout_description";
    protected static final String WORKOUT_PRIVACY = "workout_privacy_setting";
    protected static final String WORKOUT_CREATED_DATE_RAW = "create_date_raw";
    protected static final String WORKOUT_ACTIVITY_TYPE_ID = "activity_type_id";
    protected static final String WORKOUT_IS_MANUAL = "is_manual";
    protected static final String WORKOUT_ROUTE_ID = "route_id";
    protected static final String WORKOUT_ROUTE_NAME = "route_name";
    protected static final String WORKOUT_DATE = "workout_date";
    protected static final String WORKOUT_START_TIME_RAW = "workout_start_time_cst";
    protected static final String WORKOUT_END_TIME_RAW = "workout_end_time_cst";
    protected static final String WORKOUT_START_DATE_RAW = "workout_date_cst";
    protected static final String WORKOUT_TIME_SECONDS = "time_taken";
    protected static final String WORKOUT_DISTANCE_MILES = "distance";
    protected static final String WORKOUT_CALORIES = "calories_burned";
    protected static final String WORKOUT_REPETITIONS = "number_of_repetitions";
    protected static final String WORKOUT_EFFORT = "effort_level";
    protected static final String WORKOUT_QUALITY = "quality_level";
    protected static final String WORKOUT_HEARTRATE_MIN = "min_hr";
    protected static final String WORKOUT_HEARTRATE_AVG = "avg_hr";
    protected static final String WORKOUT_HEARTRATE_MAX = "max_hr";
    protected static final String WORKOUT_PACE_MIN = "min_pace";
    protected static final String WORKOUT_PACE_AVG = "avg_pace";
    protected static final String WORKOUT_PACE_MAX = "max_pace";
    protected static final String WORKOUT_SPEED_MIN = "min_speed";
    protected static final String WORKOUT_SPEED_AVG = "avg_speed";
    protected static final String WORKOUT_SPEED_MAX = "max_speed";
    protected static final String WORKOUT_METS = "mets";
    protected static final String WORKOUT_POWER_MIN = "min_power";
    protected static final String WORKOUT_POWER_AVG = "avg_power";
    protected static final String WORKOUT_POWER_MAX = "max_power";
    protected static final String WORKOUT_CADENCE_MIN = "min_cadence";
    protected static final String WORKOUT_CADENCE_AVG = "avg_cadence";
    protected static final String WORKOUT_CADENCE_MAX = "max_cadence";
    protected static final String WORKOUT_STEPS = "number_of_steps";
    protected static final String WORKOUT_WEIGHT_LBS = "weight";
    protected static final String WORKOUT_SHOE_ID = "shoe_id";

    /**
     * Each field is bound to its JSON key by the annotation, so gson fills it when parsing and
     * writes it under that key when serializing.
     */
    @SerializedName(WORKOUT_KEY)
    String mWorkoutKey;

    @SerializedName(WORKOUT_ID)
    Long mWorkoutId;

    @SerializedName(USER_ID)
    Long mUserId;

    @SerializedName(WORKOUT_NAME)
    String mName;

    @SerializedName(WORKOUT_CREATED_DATE_RAW)
    Date mCreateDate;

    @SerializedName(WORKOUT_ACTIVITY_TYPE_ID)
    Long mActivityTypeId;

    @SerializedName(WORKOUT_IS_MANUAL)
    Boolean mManual;

    @SerializedName(WORKOUT_ROUTE_ID)
    Long mRouteId;

    @SerializedName(WORKOUT_ROUTE_NAME)
    String mRouteName;

    /**
     * Holds the day string from FormatDay.formatServer; getStartDate and getEndDate prepend it to
     * a time string, and both return a date only while it is non-null.
     */
    @SerializedName("raw_workout_date")
    String mStartDay;

    /**
     * Time-of-day strings written by FormatTime.format; they carry no day, and getEndDate rebuilds
     * the day from mStartDay.
     */
    @SerializedName(WORKOUT_START_TIME_RAW)
    String mServerStartTime;

    @SerializedName(WORKOUT_END_TIME_RAW)
    String mServerEndTime;

    @SerializedName(WORKOUT_TIME_SECONDS)
    Long mTimeTaken;

    /**
     * Stored in miles: the constructor converts from meters and toEntity converts back, so a value
     * that makes the round trip passes through both Convert calls.
     */
    @SerializedName(WORKOUT_DISTANCE_MILES)
    Double mDistanceMiles;

    @SerializedName(WORKOUT_CALORIES)
    Integer mCaloriesBurned;

    @SerializedName(WORKOUT_REPETITIONS)
    Integer mNumberOfRepetitions;

    @SerializedName(WORKOUT_EFFORT)
    Effort mEffortLevel;

    @SerializedName(WORKOUT_QUALITY)
    Quality mQualityLevel;

    @SerializedName(WORKOUT_HEARTRATE_MIN)
    Integer mMinHr;

    @SerializedName(WORKOUT_HEARTRATE_AVG)
    Integer mAvgHr;

    @SerializedName(WORKOUT_HEARTRATE_MAX)
    Integer mMaxHr;

    @SerializedName(WORKOUT_PACE_MIN)
    Double mMinPaceMinPerMile;

    @SerializedName(WORKOUT_PACE_AVG)
    Double mAvgPaceMinPerMile;

    @SerializedName(WORKOUT_PACE_MAX)
    Double mMaxPaceMinPerMile;

    @SerializedName(WORKOUT_SPEED_MIN)
    Double mMinSpeedMilePerHour;

    @SerializedName(WORKOUT_SPEED_AVG)
    Double mAvgSpeedMilePerHour;

    @SerializedName(WORKOUT_SPEED_MAX)
    Double mMaxSpeedMilePerHour;

    @SerializedName(WORKOUT_POWER_MIN)
    Double mMinPower;

    @SerializedName(WORKOUT_POWER_AVG)
    Double mAvgPower;

    @SerializedName(WORKOUT_POWER_MAX)
    Double mMaxPower;

    /**
     * Only gson fills this field; neither constructor sets it, so an instance built from a workout
     * returns null from getAvgCadence.
     */
    @SerializedName(WORKOUT_CADENCE_AVG)
    Double mAvgCadence;

    @SerializedName(WORKOUT_PRIVACY)
    Privacy mPrivacy;


    /**
     * Holds the first constructor argument; it has no serialized-name annotation and no getter
     * here, and toEntity takes its entity id as a separate argument instead of reading this field.
     */
    Long mLocalId;


    /* default constructor for gson */
    public Workout31TransferObject() {
    }

    /**
     * Passes each value the long constructor accepts from the workout, in the same order, so the
     * unit conversions and date formatting live in one place; average cadence has no slot and
     * stays null.
     */
    public Workout31TransferObject(MmdkWorkout workout) {
        this(
                workout.getId(),
                workout.getUserId(),
                workout.getWorkoutId(),
                workout.getWorkoutKey(),
                workout.getWorkoutName(),
                workout.getPrivacy(),
                workout.getCreateDate(),
                workout.getActivityTypeId(),
                workout.getManual(),
                workout.getRouteId(),
                workout.getRouteName(),
                workout.getStartTime(),
                workout.getEndTime(),
                workout.getTimeTaken(),
                workout.getDistance(),
                workout.getCaloriesBurned(),
                workout.getNumberOfRepetitions(),
                workout.getEffortLevel(),
                workout.getQualityLevel(),
                workout.getMinHr(),
                workout.getAvgHr(),
                workout.getMaxHr(),
                workout.getMinPace(),
                workout.getAvgPace(),
                workout.getMaxPace(),
                workout.getMinSpeed(),
                workout.getAvgSpeed(),
                workout.getMaxSpeed(),
                workout.getMinPower(),
                workout.getAvgPower(),
                workout.getMaxPower());
    }

    /**
     * Parameters arrive in metric units and as Date objects, and each is converted or formatted
     * into its field's wire form; a null argument leaves its field null.
     */
    public Workout31TransferObject(Long id,
                                   Long userId,
                                   Long workoutId,
                                   String workoutKey,
                                   String name,
                                   Privacy privacy,
                                   Date createDate,
                                   Long activityTypeId,
                                   Boolean manual,
                                   Long routeId,
                                   String routeName,
                                   Date serverStartTime,
                                   Date serverEndTime,
                                   Long timeTaken,
                                   Double distanceMeters,
                                   Integer caloriesBurned,
                                   Integer numOfRepetitions,
                                   Effort effortLevel,
                                   Quality qualityLevel,
                                   Integer minHr,
                                   Integer avgHr,
                                   Integer maxHr,
                                   Double minPaceMinPerMeter,
                                   Double avgPaceMinPerMeter,
                                   Double maxPaceMinPerMeter,
                                   Double minSpeedMeterPerHour,
                                   Double avgSpeedMeterPerHour,
                                   Double maxSpeedMeterPerHour,
                                   Double minPower,
                                   Double avgPower,
                                   Double maxPower) {

        // Identity and naming fields are copied as given, with no conversion.
        mLocalId = id;
        mUserId = userId;
        mWorkoutId = workoutId;
        mWorkoutKey = workoutKey;
        mName = name;
        mPrivacy = privacy;


        // Copies the Date so a later change to the caller's object does not alter this one;
        // getCreateDate copies again on the way out.
        mCreateDate = (createDate == null ? null : new Date(createDate.getTime()));
        mActivityTypeId = (activityTypeId == null ? null : activityTypeId);
        mManual = (manual == null ? null : manual);
        mRouteId = (routeId == null ? null : routeId);
        mRouteName = routeName;

        // The formatters are built on each call and are used only when a start time is present.
        FormatDay formatDay = new FormatDay();
        FormatTime formatTime = new FormatTime();

        // The end time is formatted only inside this branch, so a null start time leaves the start
        // day, start time and end time strings all null, even when an end time was given.
        if(serverStartTime != null) {
            mStartDay = formatDay.formatServer(serverStartTime);
            mServerStartTime = (serverStartTime == null ? null : formatTime.format(serverStartTime));
            mServerEndTime = (serverEndTime == null ? null : formatTime.format(serverEndTime));
        }

        mTimeTaken = (timeTaken == null ? null : timeTaken);
        // Distance enters in meters and is stored in the miles field through Convert.meterToMile.
        mDistanceMiles = (distanceMeters == null ? null : Convert.meterToMile(distanceMeters));
        mCaloriesBurned = (caloriesBurned == null ? null : caloriesBurned);
        mNumberOfRepetitions = (numOfRepetitions == null ? null : numOfRepetitions);

        mEffortLevel = effortLevel;
        mQualityLevel = qualityLevel;

        mMinHr = (minHr == null ? null : minHr);
        mAvgHr = (avgHr == null ? null : avgHr);
        mMaxHr = (maxHr == null ? null : maxHr);

        // Pace enters per meter and is stored per mile; the speed lines below do the same from
        // meters per hour to miles per hour.
        mMinPaceMinPerMile = (minPaceMinPerMeter == null ? null : Convert.minPerMeterToMinPerMile(minPaceMinPerMeter));
        mAvgPaceMinPerMile = (avgPaceMinPerMeter == null ? null : Convert.minPerMeterToMinPerMile(avgPaceMinPerMeter));
        mMaxPaceMinPerMile = (maxPaceMinPerMeter == null ? null : Convert.minPerMeterToMinPerMile(maxPaceMinPerMeter));

        mMinSpeedMilePerHour = (minSpeedMeterPerHour == null ? null : Convert.meterPerHourToMilePerHour(minSpeedMeterPerHour));
        mAvgSpeedMilePerHour = (avgSpeedMeterPerHour == null ? null : Convert.meterPerHourToMilePerHour(avgSpeedMeterPerHour));
        mMaxSpeedMilePerHour = (maxSpeedMeterPerHour == null ? null : Convert.meterPerHourToMilePerHour(maxSpeedMeterPerHour));

        mMinPower = (minPower == null ? null : minPower);
        mAvgPower = (avgPower == null ? null : avgPower);
        mMaxPower = (maxPower == null ? null : maxPower);
    }

    public Long getUserId() {
        return (mUserId == null ? null : mUserId);
    }

    /**
     * Returns a fresh Date on each call, so callers can't change the stored creation date through
     * the result.
     */
    public Date getCreateDate() {
        return (mCreateDate == null ? null : new Date(mCreateDate.getTime()));
    }

    public Long getWorkoutId() {
        return (mWorkoutId == null ? null : mWorkoutId);
    }

    public String getWorkoutKey() {
        return mWorkoutKey;
    }

    public String getWorkoutName() {
        return mName;
    }

    public Long getActivityTypeId() {
        return (mActivityTypeId == null ? null : mActivityTypeId);
    }

    public Boolean getManual() {
        return (mManual == null ? null : mManual);
    }

    public Long getRouteId() {
        return (mRouteId == null ? null : mRouteId);
    }

    public String getRouteName() {
        return mRouteName;
    }

    public String getStartDay() {
        return mStartDay;
    }

    public String getStartTime() {
        return mServerStartTime;
    }

    public String getEndTime() {
        return mServerEndTime;
    }

    public Long getTimeTaken() {
        return (mTimeTaken == null ? null : mTimeTaken);
    }

    public Double getDistance() {
        return (mDistanceMiles == null ? null : mDistanceMiles);
    }

    public Integer getCaloriesBurned() {
        return (mCaloriesBurned == null ? null : mCaloriesBurned);
    }

    public Effort getEffortLevel() {
        return mEffortLevel;
    }

    public Quality getQualityLevel() {
        return mQualityLevel;
    }

    public Integer getMinHr() {
        return (mMinHr == null ? null : mMinHr);
    }

    public Integer getAvgHr() {
        return (mAvgHr == null ? null : mAvgHr);
    }

    public Integer getMaxHr() {
        return (mMaxHr == null ? null : mMaxHr);
    }

    public Double getMinPace() {
        return (mMinPaceMinPerMile == null ? null : mMinPaceMinPerMile);
    }

    public Double getAvgPace() {
        return (mAvgPaceMinPerMile == null ? null : mAvgPaceMinPerMile);
    }

    public Double getMaxPace() {
        return (mMaxPaceMinPerMile == null ? null : mMaxPaceMinPerMile);
    }

    public Double getMinSpeed() {
        return (mMinSpeedMilePerHour == null ? null : mMinSpeedMilePerHour);
    }

    public Double getAvgSpeed() {
        return (mAvgSpeedMilePerHour == null ? null : mAvgSpeedMilePerHour);
    }

    public Double getMaxSpeed() {
        return (mMaxSpeedMilePerHour == null ? null : mMaxSpeedMilePerHour);
    }

    public Double getMinPower() {
        return (mMinPower == null ? null : mMinPower);
    }

    public Double getAvgPower() {
        return (mAvgPower == null ? null : mAvgPower);
    }

    public Double getMaxPower() {
        return (mMaxPower == null ? null : mMaxPower);
    }

    public Double getAvgCadence() {
        return (mAvgCadence == null ? null : mAvgCadence);
    }


    public Privacy getPrivacy() {
        return mPrivacy;
    }

    public Integer getNumberOfRepetitions() {
        return (mNumberOfRepetitions == null ? null : mNumberOfRepetitions);
    }

    /**
     * Joins the start day and start time into one string and parses it with
     * FormatTime.parseServerString. A null or empty start time falls back to 12:00:00, so a stored
     * day with no time yields noon on that day. Returns null whenever the start day is null,
     * whatever the time holds.
     */
    protected static Date getStartDate(Workout31TransferObject obj) {

        Date date = null;

        if(obj.getStartDay() != null) {

            String serverTime = (obj.getStartTime() != null && !obj.getStartTime().equals("")) ? obj.getStartTime() : "12:00:00";

            // The single space joins day and time into the one string that parseServerString is
            // handed.
            String dateString = obj.getStartDay() + " " + serverTime;

            FormatDay formatDay = new FormatDay();
            FormatTime formatTime = new FormatTime();

            date = formatTime.parseServerString(dateString);

        }

        return date;

    }

    /**
     * Builds the end Date from the start day and end time when both exist, otherwise from the
     * start Date plus the time taken. Returns null when neither path has what it needs, for
     * example when there is no end time and no time taken.
     */
    public static Date getEndDate(Workout31TransferObject obj) {

        Date ans = null;

        if(obj.getStartDay() != null && obj.getEndTime() != null) {
            //
            // This is for formatting the times saved on the server
            //
            FormatDay formatDay = new FormatDay();
            FormatTime formatTime = new FormatTime();

            // Parses the start day at midnight; the end time is then added to that base as a
            // millisecond offset.
            Date day = formatTime.parseServerString(obj.getStartDay() + " 00:00:00");

            // Get the start and end time
            Date startTime = (obj.getStartTime() != null) ? formatTime.fromString(obj.getStartTime(), TimeZone.getTimeZone("GMT")) : null;
            // Both times are parsed in GMT, and the code uses their millisecond values as offsets
            // within one day; the comparison and the addition below rely on both sharing that
            // zone.
            Date endTime = formatTime.fromString(obj.getEndTime(), TimeZone.getTimeZone("GMT"));

            // An end time before the start time means the workout ended on the next day
            if((startTime != null) && startTime.getTime() > endTime.getTime()) {
                // Adds 86,400,000 ms, which is 24 × 60 × 60 × 1000, one day. For example, a start
                // of 23:00:00 and an end of 01:30:00 compare with the start later, so the base
                // moves forward and 01:30 lands on the following morning.
                day = new Date(day.getTime() + 86400000L);
            }

            // Add the time onto the day
            ans = new Date(day.getTime() + endTime.getTime());

        } else if(obj.getTimeTaken() != null) {
            // This path is used when there is no end time: start plus time_taken seconds.
            Date startTime = getStartDate(obj);
            if(startTime != null) {
                // The time taken is in seconds and is scaled by 1000, so 1,800 seconds adds
                // 1,800,000 ms, half an hour past the start. A null start Date leaves the result
                // null.
                ans = new Date(startTime.getTime() + obj.getTimeTaken() * 1000L);
            }
        }

        return ans;

    }


    /**
     * Builds an entity with no entity id by passing null to the two-argument form.
     */
    static WorkoutEntity toEntity(Workout31TransferObject obj) {
        return toEntity(null, obj);
    }

    /**
     * Reverses the constructor's work: the miles, per-mile and miles-per-hour values go back
     * through the inverse Convert calls. Start and end Dates come from getStartDate and
     * getEndDate, not from stored Dates. Average cadence and the local id are not passed.
     */
    static WorkoutEntity toEntity(Long entityId, Workout31TransferObject obj) {

        return new WorkoutEntity(
                entityId,
                obj.getUserId(),
                obj.getWorkoutId(),
                obj.getWorkoutKey(),
                obj.getWorkoutName(),
                obj.getPrivacy(),
                obj.getCreateDate(),
                obj.getActivityTypeId(),
                obj.getManual(),
                obj.getRouteId(),
                obj.getRouteName(),
                getStartDate(obj),
                getEndDate(obj),
                obj.getTimeTaken(),
                Convert.mileToMeter(obj.getDistance()),
                obj.getCaloriesBurned(),
                obj.getNumberOfRepetitions(),
                obj.getEffortLevel(),
                obj.getQualityLevel(),
                obj.getMinHr(),
                obj.getAvgHr(),
                obj.getMaxHr(),
                Convert.minPerMileToMinPerMeter(obj.getMinPace()),
                Convert.minPerMileToMinPerMeter(obj.getAvgPace()),
                Convert.minPerMileToMinPerMeter(obj.getMaxPace()),
                Convert.milePerHourToMeterPerHour(obj.getMinSpeed()),
                Convert.milePerHourToMeterPerHour(obj.getAvgSpeed()),
                Convert.milePerHourToMeterPerHour(obj.getMaxSpeed()),
                obj.getMinPower(),
                obj.getAvgPower(),
                obj.getMaxPower()
        );
    }

    /**
     * Same as calling the workout constructor; Workout31UpdateRetriever uses it to get the
     * wire-form values it sends.
     */
    static Workout31TransferObject fromObject(MmdkWorkout workout) {
        return new Workout31TransferObject(workout);
    }

}
