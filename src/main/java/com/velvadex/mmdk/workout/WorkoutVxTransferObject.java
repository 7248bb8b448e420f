package com.velvadex.mmdk.workout;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.Effort;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Quality;
import com.velvadex.mmdk.data.vx.Link;
import com.velvadex.mmdk.data.vx.Response;
import com.velvadex.mmdk.data.vx.UnitValue;
import com.velvadex.mmdk.utils.Convert;
import com.velvadex.mmdk.utils.Utility;

import java.util.Date;

/**
 * Maps between the vx server JSON and WorkoutEntity; related ids are stored as links keyed by name
 * rather than as plain fields.
 */
class WorkoutVxTransferObject extends Response {

    static WorkoutVxTransferObject fromObject(MmdkWorkout source) {
        return new WorkoutVxTransferObject(source);
    }

    static WorkoutEntity toEntity(WorkoutVxTransferObject source) {
        // No local id, so the entity is treated as not yet saved to disk.
        return toEntity(null, source);
    }

    /**
     * localId is kept separate because the server object has no local id of its own.
     */
    static WorkoutEntity toEntity(Long localId, WorkoutVxTransferObject source) {
        // Pace and speed are converted from the server's per-second units
        return new WorkoutEntity(localId,
                source.getUserId(), source.getWorkoutId(), source.getWorkoutKey(), source.getName(),
                source.getPrivacy(),
                source.getCreateDate(),
                source.getActivityId(), source.getManual(),
                source.getRouteId(),
                null, // route object
                source.getStartDateTime(), source.getEndDateTime(),

                source.getDuration(),
                source.getDistance(),
                source.getCalories(),
                source.getNumberOfRepetitions(),
                source.getEffort(),
                source.getQuality(),

                source.getHeartRateMin(), source.getHeartRateAvg(), source.getHeartRateMax(),

                Convert.secPerMeterToMinPerMeter(source.getPaceMin()), Convert.secPerMeterToMinPerMeter(source.getPaceAvg()), Convert.secPerMeterToMinPerMeter(source.getPaceMax()),
                Convert.meterPerSecToMeterPerHour(source.getSpeedMin()), Convert.meterPerSecToMeterPerHour(source.getSpeedAvg()), Convert.meterPerSecToMeterPerHour(source.getSpeedMax()),
                source.getPowerMin(), source.getPowerAvg(), source.getPowerMax());
    }


    public WorkoutVxTransferObject(MmdkWorkout source) {
        // Copies from the entity side, so names differ from the server getters, for example
        // getWorkoutName against getName.
        this(source.getId(),
                source.getUserId(), source.getWorkoutId(), source.getWorkoutKey(), source.getWorkoutName(),
                source.getPrivacy(),
                source.getCreateDate(),
                source.getActivityTypeId(), source.getManual(),
                source.getRouteId(),
                source.getStartTime(), source.getEndTime(),

                source.getTimeTaken(),
                source.getDistance(),
                source.getCaloriesBurned(),
                source.getEffortLevel(),
                source.getQualityLevel(),

                source.getMinHr(), source.getAvgHr(), source.getMaxHr(),

                source.getMinPace(), source.getAvgPace(), source.getMaxPace(),
                source.getMinSpeed(), source.getAvgSpeed(), source.getMaxSpeed(),
                source.getMinPower(), source.getAvgPower(), source.getMaxPower());
    }

    public WorkoutVxTransferObject(Long localId,
                                   Long userId, Long workoutId, String workoutKey, String workoutName,
                                   Privacy privacy,
                                   Date createDate,
                                   Long activityTypeId,
                                   Boolean manual,
                                   Long routeId,
                                   Date startTime, Date endTime,

                                   Long timeTaken,
                                   Double distance,
                                   Integer caloriesBurned,
                                   Effort effortLevel,
                                   Quality qualityLevel,

                                   Integer minHr,
                                   Integer avgHr,
                                   Integer maxHr,

                                   Double minPace,
                                   Double avgPace,
                                   Double maxPace,

                                   Double minSpeed,
                                   Double avgSpeed,
                                   Double maxSpeed,

                                   Double minPower,
                                   Double avgPower,
                                   Double maxPower
                                   ) {

        this.mId = (localId != null) ? localId : null;

        if (workoutId != null) {
            mWorkoutId = workoutId;
            // The "self" link carries the workout id so getWorkoutId can recover it after a JSON
            // round trip, since mWorkoutId itself has no SerializedName.
            replaceLinks("self", new Link(null, mWorkoutId.toString()));
        }

        if (userId != null) {
            replaceLinks(LINK_USER, new Link(null, userId.toString()));
        }

        if (privacy != null) {
            // Enum-like values are sent as the numeric id text and read back with fromId.
            replaceLinks(LINK_PRIVACY, new Link(null, Integer.toString(privacy.getId())));
        }

        if (activityTypeId != null) {
            replaceLinks(LINK_ACTIVITY, new Link(null, activityTypeId.toString()));
        }

        if (routeId != null) {
            replaceLinks(LINK_ROUTE, new Link(null, routeId.toString()));
        }

        if (effortLevel != null) {
            replaceLinks(LINK_EFFORT, new Link(null, Integer.toString(effortLevel.getId())));
        }

        if (qualityLevel != null) {
            replaceLinks(LINK_QUALITY, new Link(null, Integer.toString(qualityLevel.getId())));
        }

        this.mWorkoutKey = workoutKey;
        this.mName = workoutName;
        // Dates are copied so later changes to the caller's Date do not reach this object.
        this.mCreatedDate = (createDate != null) ? new Date(createDate.getTime()) : null;
        // Server stores the reverse flag: manual true gives is_verified false, and null stays
        // null.
        this.mVerified = (manual != null) ? !manual : null;
        this.mStartDate = (startTime != null) ? new Date(startTime.getTime()) : null;
        this.mEndDate = (endTime != null) ? new Date(endTime.getTime()) : null;
        // Duration is tagged "second", matching the seconds documented by getDuration; the tag is
        // sent exactly as written.
        this.mDuration = (timeTaken != null) ? new UnitValue("second", timeTaken) : null;
        this.mDistance = (distance != null) ? new UnitValue("meter", distance) : null;
        this.mCalories = (caloriesBurned != null) ? new UnitValue("kCal", caloriesBurned) : null;

        this.mHeartRateMin = (minHr != null) ? new UnitValue("beat/minute", minHr) : null;
        this.mHeartRateAvg = (avgHr != null) ? new UnitValue("beat/minute", avgHr) : null;
        this.mHeartRateMax = (maxHr != null) ? new UnitValue("beat/minute", maxHr) : null;

        // Pace goes out in second/meter; toEntity converts server values with
        // secPerMeterToMinPerMeter when reading back.
        this.mPaceMin = (minPace != null) ? new UnitValue("second/meter", minPace) : null;
        this.mPaceAvg = (avgPace != null) ? new UnitValue("second/meter", avgPace) : null;
        this.mPaceMax = (maxPace != null) ? new UnitValue("second/meter", maxPace) : null;
        // Speed is tagged meter/second here and becomes meter/hour through
        // meterPerSecToMeterPerHour in toEntity.
        this.mSpeedMin = (minSpeed != null) ? new UnitValue("meter/second", minSpeed) : null;
        this.mSpeedAvg = (avgSpeed != null) ? new UnitValue("meter/second", avgSpeed) : null;
        this.mSpeedMax = (maxSpeed != null) ? new UnitValue("meter/second", maxSpeed) : null;
        this.mPowerMin = (minPower != null) ? new UnitValue("watt", minPower) : null;
        this.mPowerAvg = (avgPower != null) ? new UnitValue("watt", avgPower) : null;
        this.mPowerMax = (maxPower != null) ? new UnitValue("watt", maxPower) : null;
    }

    private static final String LINK_USER = "user";
    private static final String LINK_PRIVACY = "privacy";
    private static final String LINK_ACTIVITY = "activity_type";
    private static final String LINK_ROUTE = "route";
    private static final String LINK_EFFORT = "effort";
    private static final String LINK_QUALITY = "quality";

    @SerializedName("name")
    private String mName;

    @SerializedName("start_datetime")
    private Date mStartDate;

    @SerializedName("end_datetime")
    private Date mEndDate;

    @SerializedName("duration")
    private UnitValue mDuration;

    @SerializedName("distance")
    private UnitValue mDistance;

    @SerializedName("calories_burned")
    private UnitValue mCalories;

    @SerializedName("weight")
    private UnitValue mWeight;

    @SerializedName("number_of_repetitions")
    private Long mReps;

    @SerializedName("number_of_steps")
    private Long mSteps;

    @SerializedName("min_heartrate")
    private UnitValue mHeartRateMin;
    @SerializedName("avg_heartrate")
    private UnitValue mHeartRateAvg;
    @SerializedName("max_heartrate")
    private UnitValue mHeartRateMax;

    @SerializedName("min_pace")
    private UnitValue mPaceMin;
    @SerializedName("avg_pace")
    private UnitValue mPaceAvg;
    @SerializedName("max_pace")
    private UnitValue mPaceMax;

    @SerializedName("min_speed")
    private UnitValue mSpeedMin;
    @SerializedName("avg_speed")
    private UnitValue mSpeedAvg;
    @SerializedName("max_speed")
    private UnitValue mSpeedMax;

    @SerializedName("min_power")
    private UnitValue mPowerMin;
    @SerializedName("avg_power")
    private UnitValue mPowerAvg;
    @SerializedName("max_power")
    private UnitValue mPowerMax;

    @SerializedName("min_cadence")
    private UnitValue mCadenceMin;
    @SerializedName("avg_cadence")
    private UnitValue mCadenceAvg;
    @SerializedName("max_cadence")
    private UnitValue mCadenceMax;

    @SerializedName("workout_key")
    private String mWorkoutKey;

    @SerializedName("notes")
    private String mNotes;

    /**
     * Not serialized; filled from the "self" link on first read.
     */
    private Long mWorkoutId;
    /**
     * Local id is never serialized and stays null for objects parsed from JSON.
     */
    private Long mId;

    @SerializedName("created_datetime")
    private Date mCreatedDate;

    @SerializedName("is_verified")
    private Boolean mVerified;


    /**
     * Retrieves the local ID field for the entity.
     *
     * @return The ID assigned to the entity, null if not yet committed to disk.
     */
    public Long getId() {
        // Returns a boxed copy, never the stored instance.
        return mId != null ? new Long(mId) : null;
    }

    /**
     * Retrieves the ID of the user that owns this workout.
     * @return The user ID.
     */
    public Long getUserId() {
        Link link = getLink(LINK_USER);
        // Link ids are text; a link whose id does not parse gives whatever strToLong returns for
        // bad input.
        return link != null ? Utility.strToLong(link.getId()) : null;
    }

    /**
     * Retrieves the workout ID for the workout
     * @return Workout ID
     */
    public Long getWorkoutId() {
        // The first call caches the id parsed from the "self" link; later calls reuse it even if
        // links change.
        if (mWorkoutId == null) {
            // "self" is special link to self-reference of the object
            Link link = getLink("self");
            if (link != null) {
                mWorkoutId = Utility.strToLong(link.getId());
            }
        }
        return mWorkoutId != null ? new Long(mWorkoutId) : null;
    }

    /**
     * Retrieves the workout key for the workout
     * @return Workout key
     */
    public String getWorkoutKey() {
        return mWorkoutKey;
    }

    /**
     * Retrieves the name of the workout
     * @return The workout name
     */
    public String getName() {
        return mName;
    }

    /**
     * The privacy setting object of the workout.
     * @return The privacy object.
     */
    public Privacy getPrivacy() {
        Link link = getLink(LINK_PRIVACY);
        if (link != null) {
            Integer id = Utility.strToInteger(link.getId());
            if (id != null) {
                // Only a parsed integer id is mapped; a missing link or bad text gives null.
                return Privacy.fromId(id);
            }
        }
        return null;
    }

    /**
     * Retrieves date that the workout was created.
     * @return The workout create date.
     */
    public Date getCreateDate() {
        return mCreatedDate != null ? new Date(mCreatedDate.getTime()) : null;
    }

    /**
     * Retrieves the activity ID for the workout
     * @return The activity ID
     */
    public Long getActivityId() {
        Link link = getLink(LINK_ACTIVITY);
        return link != null ? Utility.strToLong(link.getId()) : null;
    }

    /**
     * Returns true if this is a manually entered workout
     * @return true - The workout is manually entered
     *         false - The workout was recorded
     */
    public boolean getManual() {
        Boolean verified = getVerified();
        // An unknown verified state counts as manual, so null and false both give true.
        return verified == null || !verified;
    }

    /**
     * Returns true if this workout is verified
     * @return true - The workout is verified
     *         false - The workout is not verified
     */
    public Boolean getVerified() {
        return mVerified != null ? new Boolean(mVerified) : null;
    }

    /**
     * Returns the route id for the workout.
     * @return The route id, null if no route.
     */
    public Long getRouteId() {
        Link link = getLink(LINK_ROUTE);
        return link != null ? Utility.strToLong(link.getId()) : null;
    }

    /**
     * The start time of the workout
     * @return The start time
     */
    public Date getStartDateTime() {
        return mStartDate != null ? new Date(mStartDate.getTime()) : null;
    }

    /**
     * The end time of the workout
     * @return The end time
     */
    public Date getEndDateTime() {
        return mEndDate != null ? new Date(mEndDate.getTime()) : null;
    }

    /**
     * The duration of the workout.
     * @return The duration in seconds, null if not recorded.
     */
    public Long getDuration() {
        // Read as a whole number; any fractional part is left to UnitValue.getLong.
        return mDuration != null ? mDuration.getLong() : null;
    }


    /**
     * The total linear distance covered during the workout.
     * @return The distance in meters, null if not recorded or not applicable.
     */
    public Double getDistance() {
        return mDistance != null ? mDistance.getDouble() : null;
    }


    /**
     * The total number of calories burned during the workout.
     * @return The number of calories burned in kCal, null if not recorded.
     */
    public Integer getCalories() {
        return mCalories != null ? mCalories.getInteger() : null;
    }

    /**
     * This represents the number of reps performed during the workout portion.
     * @return The number of repetitions, null if not recorded.
     */
    public Integer getNumberOfRepetitions() {
        // Steps, weight, cadence and notes are parsed but no getter exposes them, and toEntity
        // does not pass them.
        return mReps != null ? mReps.intValue() : null;
    }

    public Effort getEffort() {
        Link link = getLink(LINK_EFFORT);
        if (link != null) {
            Integer id = Utility.strToInteger(link.getId());
            if (id != null) {
                return Effort.fromId(id);
            }
        }
        return null;
    }

    public Quality getQuality() {
        Link link = getLink(LINK_QUALITY);
        if (link != null) {
            Integer id = Utility.strToInteger(link.getId());
            if (id != null) {
                return Quality.fromId(id);
            }
        }
        return null;
    }

    /**
     * Retrieves the minimum heart rate during the workout
     * @return The minimum heart rate in beats per minute, null if not recorded.
     */
    public Integer getHeartRateMin() {
        return mHeartRateMin != null ? mHeartRateMin.getInteger() : null;
    }
    /**
     * Retrieves the average heart rate during the workout
     * @return The average heart rate in beats per minute, null if not recorded.
     */
    public Integer getHeartRateAvg() {
        return mHeartRateAvg != null ? mHeartRateAvg.getInteger() : null;
    }
    /**
     * Retrieves the maximum heart rate during the workout
     * @return The maximum heart rate in beats per minute, null if not recorded.
     */
    public Integer getHeartRateMax() {
        return mHeartRateMax != null ? mHeartRateMax.getInteger() : null;
    }

    public Double getPaceMin() {
        // Raw server value in second/meter, before any conversion.
        return mPaceMin != null ? mPaceMin.getDouble() : null;
    }
    public Double getPaceAvg() {
        return mPaceAvg != null ? mPaceAvg.getDouble() : null;
    }
    public Double getPaceMax() {
        return mPaceMax != null ? mPaceMax.getDouble() : null;
    }

    public Double getSpeedMin() {
        // Raw server value in meter/second; toEntity converts it to per-hour.
        return mSpeedMin != null ? mSpeedMin.getDouble() : null;
    }
    public Double getSpeedAvg() {
        return mSpeedAvg != null ? mSpeedAvg.getDouble() : null;
    }
    public Double getSpeedMax() {
        return mSpeedMax != null ? mSpeedMax.getDouble() : null;
    }

    public Double getPowerMin() {
        return mPowerMin != null ? mPowerMin.getDouble() : null;
    }
    public Double getPowerAvg() {
        return mPowerAvg != null ? mPowerAvg.getDouble() : null;
    }
    public Double getPowerMax() {
        return mPowerMax != null ? mPowerMax.getDouble() : null;
    }
}
