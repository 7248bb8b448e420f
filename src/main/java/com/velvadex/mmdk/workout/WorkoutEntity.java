/*
 * Maps one workout to a row of the workouts table through ORMLite annotations and serves it
 * through the MmdkWorkout getters and setters. Pace and speed are held in one internal unit. The
 * constructor and the average setters pass incoming values through Convert, and each pace or speed
 * getter applies the opposite-named Convert call on the way out. A missing average pace or speed
 * is derived from time taken and distance, in the constructor and again lazily in the getters,
 * which keep the derived value. Dates are copied in and out, so callers never share the entity's
 * Date objects.
 */
package com.velvadex.mmdk.workout;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.mmdk.data.AbstractEntity;
import com.velvadex.mmdk.data.Effort;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Quality;
import com.velvadex.mmdk.route.MmdkRoute;
import com.velvadex.mmdk.utils.Convert;

import java.util.Date;

/**
 * Class to hold Workout data. All measurements should be SI unit standard.
 * 
 */

@DatabaseTable(tableName = WorkoutEntity.TABLE_NAME)
class WorkoutEntity extends AbstractEntity implements MmdkWorkout {
    protected static final String TABLE_NAME = "workouts";

    protected static final String COLUMN_CREATE_DATE = "server_create_date";
    protected static final String COLUMN_ROUTE_KEY = "route_key";
    protected static final String COLUMN_USER_ID = "user_id";
    protected static final String COLUMN_ROUTE_ID = "route_id";
    protected static final String COLUMN_WORKOUT_ID = "workout_id";
    protected static final String COLUMN_ROUTE_NAME = "route_name";
    protected static final String COLUMN_WORKOUT_KEY = "workout_key";
    protected static final String COLUMN_NAME = "name";
    protected static final String COLUMN_ACTIVITY_ID = "activity_id";
    protected static final String COLUMN_PRIVACY = "privacy";
    protected static final String COLUMN_IS_MANUAL = "manual";
    protected static final String COLUMN_EFFORT = "effort";
    protected static final String COLUMN_QUALITY = "quality";
    protected static final String COLUMN_WEIGHT = "weight";
    protected static final String COLUMN_NOTES = "notes";
    protected static final String COLUMN_SHOE_ID = "shoe_id";
    protected static final String COLUMN_START_TIME_RAW = "start_time_raw";
    protected static final String COLUMN_START_TIME = "start_time";
    protected static final String COLUMN_END_TIME_RAW = "end_time_raw";
    protected static final String COLUMN_END_TIME = "end_time";
    protected static final String COLUMN_TIME_SECONDS = "time_seconds";
    protected static final String COLUMN_DISTANCE_METERS = "distance";
    protected static final String COLUMN_CALORIES = "calories";
    protected static final String COLUMN_REPETITIONS = "repetitions";
    protected static final String COLUMN_STEPS = "steps";
    protected static final String COLUMN_HEARTRATE_MIN = "heart_rate_min";
    protected static final String COLUMN_HEARTRATE_AVG = "heart_rate_avg";
    protected static final String COLUMN_HEARTRATE_MAX = "heart_rate_max";
    protected static final String COLUMN_SPEED_MIN = "speed_min";
    protected static final String COLUMN_SPEED_AVG = "speed_avg";
    protected static final String COLUMN_SPEED_MAX = "speed_max";
    protected static final String COLUMN_PACE_MIN = "pace_min";
    protected static final String COLUMN_PACE_AVG = "pace_avg";
    protected static final String COLUMN_PACE_MAX = "pace_max";
    protected static final String COLUMN_CADENCE_MIN = "cadence_min";
    protected static final String COLUMN_CADENCE_AVG = "cadence_avg";
    protected static final String COLUMN_CADENCE_MAX = "cadence_max";
    protected static final String COLUMN_POWER_MIN = "power_min";
    protected static final String COLUMN_POWER_AVG = "power_avg";
    protected static final String COLUMN_POWER_MAX = "power_max";
    protected static final String COLUMN_METS = "mets";

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = COLUMN_USER_ID)
    private Long mUserId;

    @DatabaseField(columnName = COLUMN_WORKOUT_ID)
    private Long mWorkoutId;

    @DatabaseField(columnName = COLUMN_WORKOUT_KEY)
    private String mWorkoutKey;

    @DatabaseField(columnName = COLUMN_NAME)
    private String mName;

    /**
     * Stored as the enum constant's name, so renaming a Privacy constant leaves existing rows
     * holding names that no longer match any constant.
     */
    @DatabaseField(columnName = COLUMN_PRIVACY, dataType = DataType.ENUM_STRING)
    private Privacy mPrivacy;

    /**
     * Copied on assignment and on read, like the start and end times, so changing a Date that was
     * passed in or returned does not change the stored value.
     */
    @DatabaseField(columnName = COLUMN_CREATE_DATE)
    private Date mServerCreateDate;

    @DatabaseField(columnName = COLUMN_ACTIVITY_ID)
    private Long mActivityTypeId;

    @DatabaseField(columnName = COLUMN_IS_MANUAL)
    private Boolean mManual;

    @DatabaseField(columnName = COLUMN_ROUTE_ID)
    private Long mRouteId;

    @DatabaseField(columnName = COLUMN_ROUTE_NAME)
    private String mRouteName;

    @DatabaseField(columnName = COLUMN_START_TIME)
    private Date mServerStartTime;

    @DatabaseField(columnName = COLUMN_END_TIME)
    private Date mServerEndTime;

    /**
     * Duration in seconds, going by the column name; it is the numerator of the derived average
     * pace and the denominator of the derived average speed.
     */
    @DatabaseField(columnName = COLUMN_TIME_SECONDS)
    private Long mTimeTaken;

    /**
     * Meters, going by the column name and constructor parameter; a value of 0 blocks the pace
     * derivation but still lets average speed derive as 0.
     */
    @DatabaseField(columnName = COLUMN_DISTANCE_METERS)
    private Double mDistance;

    @DatabaseField(columnName = COLUMN_CALORIES)
    private Integer mCaloriesBurned;

    @DatabaseField(columnName = COLUMN_REPETITIONS)
    private Integer mRepetitions;

    @DatabaseField(columnName = COLUMN_EFFORT)
    private Effort mEffortLevel;

    @DatabaseField(columnName = COLUMN_QUALITY)
    private Quality mQualityLevel;

    @DatabaseField(columnName = COLUMN_HEARTRATE_MIN)
    private Integer mMinHr;
    @DatabaseField(columnName = COLUMN_HEARTRATE_AVG)
    private Integer mAvgHr;
    @DatabaseField(columnName = COLUMN_HEARTRATE_MAX)
    private Integer mMaxHr;

    /**
     * Pace fields hold the result of Convert.minPerMeterToSecPerMeter or, for the average, time
     * divided by distance; the getters convert back with Convert.secPerMeterToMinPerMeter, so
     * callers never see these raw values.
     */
    @DatabaseField(columnName = COLUMN_PACE_MIN)
    private Double mMinPace;
    @DatabaseField(columnName = COLUMN_PACE_AVG)
    private Double mAvgPace;
    @DatabaseField(columnName = COLUMN_PACE_MAX)
    private Double mMaxPace;

    /**
     * Speed fields hold the result of Convert.meterPerHourToMeterPerSecond or, for the average,
     * distance divided by time; the getters convert back with Convert.meterPerSecToMeterPerHour.
     */
    @DatabaseField(columnName = COLUMN_SPEED_MIN)
    private Double mMinSpeed;
    @DatabaseField(columnName = COLUMN_SPEED_AVG)
    private Double mAvgSpeed;
    @DatabaseField(columnName = COLUMN_SPEED_MAX)
    private Double mMaxSpeed;

    /**
     * Power values are stored and returned as given, with no unit conversion.
     */
    @DatabaseField(columnName = COLUMN_POWER_MIN)
    private Double mMinPower;
    @DatabaseField(columnName = COLUMN_POWER_AVG)
    private Double mAvgPower;
    @DatabaseField(columnName = COLUMN_POWER_MAX)
    private Double mMaxPower;

    /**
     * Only average cadence has a field, and neither constructor sets it; it changes only through
     * setAvgCadence or when ORMLite loads a row.
     */
    @DatabaseField(columnName = COLUMN_CADENCE_AVG)
    private Double mAvgCadence;

    /**
     * Leaves every field null; the builder starts from this state and fills fields through the
     * setters.
     */
    public WorkoutEntity() {
        // Needed by ORMLite
    }

    /**
     * Copies another workout by reading its public getters, which give pace and speed in their
     * outward units, and handing them to the full constructor, which converts them back; the
     * source's id is kept. Reading getAvgPace or getAvgSpeed on a WorkoutEntity source can derive
     * and store an average on that source as a side effect. Average cadence is not carried over.
     */
    public WorkoutEntity(MmdkWorkout wa) {
        this(
            wa.getId(),
            wa.getUserId(),
            wa.getWorkoutId(),
            wa.getWorkoutKey(),
            wa.getWorkoutName(),
            wa.getPrivacy(),
            wa.getCreateDate(),
            wa.getActivityTypeId(),
            wa.getManual(),
            wa.getRouteId(),
            wa.getRouteName(),
            wa.getStartTime(),
            wa.getEndTime(),
            wa.getTimeTaken(),
            wa.getDistance(),
            wa.getCaloriesBurned(),
            wa.getNumberOfRepetitions(),
            wa.getEffortLevel(),
            wa.getQualityLevel(),
            wa.getMinHr(),
            wa.getAvgHr(),
            wa.getMaxHr(),
            wa.getMinPace(),
            wa.getAvgPace(),
            wa.getMaxPace(),
            wa.getMinSpeed(),
            wa.getAvgSpeed(),
            wa.getMaxSpeed(),
            wa.getMinPower(),
            wa.getAvgPower(),
            wa.getMaxPower()
        );
    }

    /**
     * Parameter names give the outward units (minutes per meter, meters per hour) that the Convert
     * calls below turn into the stored units; power, heart rate and counts are stored unchanged.
     */
    public WorkoutEntity(
        Long id,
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

        setId(id);

        mUserId = userId;
        mWorkoutId = workoutId;
        mWorkoutKey = workoutKey;
        mName = name;
        mPrivacy = privacy;
        // Date arguments are copied so later changes to the caller's Date objects do not reach the
        // stored fields; null stays null.
        mServerCreateDate = (createDate != null) ? new Date(createDate.getTime()) : null;
        mActivityTypeId = (activityTypeId != null) ? activityTypeId : null;
        mManual = (manual != null) ? manual : null;
        mRouteId = (routeId != null) ? routeId : null;
        mRouteName = routeName;
        mServerStartTime = (serverStartTime != null) ? new Date(serverStartTime.getTime()) : null;
        mServerEndTime = (serverEndTime != null) ? new Date(serverEndTime.getTime()) : null;
        mTimeTaken = (timeTaken != null) ? timeTaken : null;
        mDistance = (distanceMeters != null) ? distanceMeters : null;

        mCaloriesBurned = (caloriesBurned != null) ? caloriesBurned : null;
        mRepetitions = (numOfRepetitions != null) ? numOfRepetitions : null;
        mEffortLevel = effortLevel;
        mQualityLevel = qualityLevel;

        mMinHr = (minHr != null) ? minHr : null;
        mAvgHr = (avgHr != null) ? avgHr : null;
        mMaxHr = (maxHr != null) ? maxHr : null;

        // Minimum and maximum pace and speed are only converted; unlike the averages, they are
        // never derived when absent.
        mMinPace = Convert.minPerMeterToSecPerMeter(minPaceMinPerMeter);

        mAvgPace = Convert.minPerMeterToSecPerMeter(avgPaceMinPerMeter);
        // When no average pace is supplied, it is derived from time and distance in stored units.
        // Example: 1800 s over 5000 m gives 0.36. Long divided by Double is done in double, and a
        // distance of 0 leaves it unset.
        if (mAvgPace == null) {
            if (distanceMeters != null && distanceMeters > 0 && timeTaken != null) {
                mAvgPace = timeTaken / distanceMeters;
            }
        }

        mMaxPace = Convert.minPerMeterToSecPerMeter(maxPaceMinPerMeter);

        mMinSpeed = Convert.meterPerHourToMeterPerSecond(minSpeedMeterPerHour);

        mAvgSpeed = Convert.meterPerHourToMeterPerSecond(avgSpeedMeterPerHour);
        // Falls back to distance over time only when Convert gave no value. The guard is on time >
        // 0, not on distance, so 5000 m over 1800 s gives about 2.78, and a distance of 0 gives
        // 0.0 rather than leaving the field unset.
        if (mAvgSpeed == null) {
            if (distanceMeters != null && timeTaken != null && timeTaken > 0) {
                mAvgSpeed = distanceMeters / timeTaken;
            }
        }

        mMaxSpeed = Convert.meterPerHourToMeterPerSecond(maxSpeedMeterPerHour);

        mMinPower = (minPower != null) ? minPower : null;

        mAvgPower = (avgPower != null) ? avgPower : null;

        mMaxPower = (maxPower != null) ? maxPower : null;
    }

    @Override
    public Long getUserId() {
        return (mUserId != null) ? mUserId : null;
    }

    @Override
    public Date getCreateDate() {
        // Returns a fresh copy on each call, so callers may change the result without affecting
        // the entity.
        return (mServerCreateDate != null) ? new Date(mServerCreateDate.getTime()) : null;
    }

    @Override
    public Long getWorkoutId() {
        return (mWorkoutId != null) ? mWorkoutId : null;
    }

    @Override
    public String getWorkoutKey() {
        return mWorkoutKey;
    }

    @Override
    public String getWorkoutName() {
        return mName;
    }

    @Override
    public Long getActivityTypeId() {
        return (mActivityTypeId != null) ? mActivityTypeId : null;
    }

    @Override
    public Boolean getManual() {
        return (mManual != null) ? mManual : null;
    }

    @Override
    public Long getRouteId() {
        return (mRouteId != null) ? mRouteId : null;
    }

    @Override
    public String getRouteName() {
        return mRouteName;
    }

    @Override
    public Date getStartTime() {
        return (mServerStartTime != null) ? new Date(mServerStartTime.getTime()) : null;
    }

    @Override
    public Date getEndTime() {
        return (mServerEndTime != null) ? new Date(mServerEndTime.getTime()) : null;
    }

    @Override
    public Long getTimeTaken() {
        return (mTimeTaken != null) ? mTimeTaken : null;
    }

    @Override
    public Double getDistance() {
        return (mDistance != null) ? mDistance : null;
    }

    @Override
    public Integer getCaloriesBurned() {
        return (mCaloriesBurned != null) ? mCaloriesBurned : null;
    }

    @Override
    public Integer getNumberOfRepetitions() {
        return (mRepetitions != null) ? mRepetitions : null;
    }

    @Override
    public Effort getEffortLevel() {
        return mEffortLevel;
    }

    @Override
    public Quality getQualityLevel() {
        return mQualityLevel;
    }

    @Override
    public Integer getMinHr() {
        return (mMinHr != null) ? mMinHr : null;
    }

    @Override
    public Integer getAvgHr() {
        return (mAvgHr != null) ? mAvgHr : null;
    }

    @Override
    public Integer getMaxHr() {
        return (mMaxHr != null) ? mMaxHr : null;
    }

    @Override
    public Double getMinPace() {
        return Convert.secPerMeterToMinPerMeter(mMinPace);
    }

    @Override
    public Double getAvgPace() {

        // Covers entities whose average pace was not set by the constructor, such as ones filled
        // by ORMLite or by the setters, and writes the result into mAvgPace. Once stored, later
        // calls to setTimeTaken or setDistance do not refresh it, because the derivation runs only
        // while the field is null.
        if (mAvgPace == null && mTimeTaken != null && mDistance != null && mDistance > 0) {
            mAvgPace = mTimeTaken / mDistance;
        }

        return Convert.secPerMeterToMinPerMeter(mAvgPace);
    }

    @Override
    public Double getMaxPace() {
        return Convert.secPerMeterToMinPerMeter(mMaxPace);
    }

    @Override
    public Double getMinSpeed() {
        return Convert.meterPerSecToMeterPerHour(mMinSpeed);
    }

    @Override
    public Double getAvgSpeed() {

        // Same lazy fallback as average pace: derived once as distance over time when time is
        // positive, stored in mAvgSpeed, then left alone by later time or distance changes.
        if (mAvgSpeed == null && mTimeTaken != null && mDistance != null && mTimeTaken > 0) {
            mAvgSpeed = mDistance / mTimeTaken;
        }

        return Convert.meterPerSecToMeterPerHour(mAvgSpeed);
    }

    @Override
    public Double getMaxSpeed() {
        return Convert.meterPerSecToMeterPerHour(mMaxSpeed);
    }

    @Override
    public Double getMinPower() {
        return (mMinPower != null) ? mMinPower : null;
    }

    @Override
    public Double getAvgPower() {
        return (mAvgPower != null) ? mAvgPower : null;
    }

    @Override
    public Double getMaxPower() {
        return (mMaxPower != null) ? mMaxPower : null;
    }

    @Override
    public Double getAvgCadence() {
        return (mAvgCadence != null) ? mAvgCadence : null;
    }

    @Override
    public Privacy getPrivacy() {
        return mPrivacy;
    }

    /**
     * Not declared on MmdkWorkout, so only this package and subclasses can assign the workout id;
     * the builder has no way to set it.
     */
    protected void setWorkoutId(Long id) {
        mWorkoutId = (id != null) ? id : null;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public void setActivityTypeId(Long id) {
        mActivityTypeId = (id != null) ? id : null;
    }

    @Override
    public void setEffort(Effort effort) {
        mEffortLevel = effort;
    }

    @Override
    public void setQuality(Quality quality) {
        mQualityLevel = quality;
    }

    @Override
    public void setManual(Boolean manual) {
        mManual = (manual != null) ? manual : null;
    }

    @Override
    public void setRoute(Long routeId) {
        mRouteId = (routeId != null) ? routeId : null;
    }

    @Override
    public void setRoute(MmdkRoute route) {
        // Takes both the id and the name from the route; a null route throws NullPointerException
        // at the first call.
        setRoute(route.getRouteId());

        mRouteName = route.getRouteName();
    }

    @Override
    public void setStartTime(Date time) {
        // Unlike the constructor, there is no null check, so a null time throws
        // NullPointerException; the argument is copied before storing.
        mServerStartTime = new Date(time.getTime());
    }

    @Override
    public void setTimeTaken(Long timeTaken) {
        // Does not touch mAvgPace or mAvgSpeed, so an average already derived from the old time
        // keeps its value.
        mTimeTaken = timeTaken;
    }

    @Override
    public void setDistance(Double meters) {
        // Both branches store the argument as is; no unit conversion happens on distance.
        if (meters != null) {
            mDistance = meters;
        } else {
            mDistance = null;
        }
    }

    @Override
    public void setCaloriesBurned(Integer caloriesBurned) {
        mCaloriesBurned = (caloriesBurned != null) ? caloriesBurned : null;
    }

    @Override
    public void setNumberOfRepetitions(Integer repetitions) {
        mRepetitions = (repetitions != null) ? repetitions : null;
    }

    @Override
    public void setAvgHr(Integer avgHr) {
        mAvgHr = (avgHr != null) ? avgHr : null;
    }

    @Override
    public void setAvgPace(Double minPerMeter) {
        // Stores the converted value, which getAvgPace converts back on read; a non-null value set
        // here is never replaced by the derived fallback.
        mAvgPace = Convert.minPerMeterToSecPerMeter(minPerMeter);
    }

    @Override
    public void setAvgSpeed(Double meterPerHour) {
        // Same for speed: converted on the way in and converted back by getAvgSpeed, and a
        // non-null value here stops the derivation.
        mAvgSpeed = Convert.meterPerHourToMeterPerSecond(meterPerHour);
    }

    @Override
    public void setAvgPower(Double avgPower) {
        mAvgPower = (avgPower != null) ? avgPower : null;
    }

    @Override
    public void setAvgCadence(Double avgCadence) {
        mAvgCadence = (avgCadence != null) ? avgCadence : null;
    }

    @Override
    public void setPrivacy(Privacy privacy) {
        mPrivacy = privacy;
    }

}
