/*
 * Plain in-memory MmdkWorkout that stores every value in a field and returns it unchanged from the
 * matching getter. The copy constructor reads each getter of another workout and passes the values
 * to the full constructor, so the mock is a snapshot of that workout at the time of the call.
 * Setters cover only part of the fields; the minimum and maximum heart rate, pace, speed and
 * power, as well as the ids, user and create date, can be set only through a constructor.
 * getEndTime is the one derived value, computed from start time and time taken.
 */
package com.velvadex.mmdk.workout;

import com.velvadex.mmdk.data.Effort;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Quality;
import com.velvadex.mmdk.route.MmdkRoute;

import java.util.Date;

class WorkoutMock implements MmdkWorkout {
    private static final long serialVersionUID = 1L;

    private Long mWorkoutId;
    private String mWorkoutKey;
    /**
     * Returned by getId, kept apart from the server-side workout id and key.
     */
    private Long mLocalId;
    private Long mUserId;
    private Date mCreateDate;
    private String mName;
    private Long mActivityTypeId;
    private Boolean mManual;
    private Long mRouteId;			// route can be null
    private String mRouteName;		// route can be null
    private Date mStartTime;
    /**
     * Treated as seconds: getEndTime multiplies it by 1000 before adding it to the start time in
     * milliseconds.
     */
    private Long mTimeTaken;
    private Double mDistanceMeters;
    private Integer mCaloriesBurned;
    private Effort mEffortLevel;
    private Quality mQualityLevel;
    private Integer mMinHr;
    private Integer mAvgHr;
    private Integer mMaxHr;
    private Double mMinPace;
    private Double mAvgPace;
    private Double mMaxPace;
    private Double mMinSpeed;
    private Double mAvgSpeed;
    private Double mMaxSpeed;
    private Double mMinPower;
    private Double mAvgPower;
    private Double mMaxPower;
    private Double mAvgCadence;
    private Privacy mWorkoutPrivacy;
    /**
     * Neither constructor sets this, so it stays null until setNumberOfRepetitions is called,
     * including in a copy made from another workout.
     */
    private Integer mRepetitions;

    /**
     * Leaves every field null, including the values used by getEndTime.
     */
    public WorkoutMock() {}

    /**
     * The workout must be non-null. Arguments must follow the full constructor's parameter order
     * exactly, because many neighbours share a type (three Integers for heart rate, twelve
     * Doubles) and a swap would still compile.
     */
    public WorkoutMock(MmdkWorkout workout) {
        this(workout.getWorkoutId(),
                workout.getWorkoutKey(),
                workout.getId(),
                workout.getUserId(),
                workout.getCreateDate(),
                workout.getWorkoutName(),
                workout.getActivityTypeId(),
                workout.getManual(),
                workout.getRouteId(),
                workout.getRouteName(),
                workout.getStartTime(),
                workout.getTimeTaken(),
                workout.getDistance(),
                workout.getCaloriesBurned(),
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
                workout.getMaxPower(),
                workout.getAvgCadence(),
                workout.getPrivacy());
    }

    /**
     * Takes each value as given with no checks, so any argument may be null.
     */
    public WorkoutMock(Long workoutId, String workoutKey, Long localId,
                       Long userId, Date createDate, String workoutName, Long activityTypeId,
                       Boolean manual, Long routeId, String routeName, Date startTime,
                       Long timeTaken, Double distanceMeters, Integer caloriesBurned,
                       Effort effortLevel, Quality qualityLevel, Integer minHr, Integer avgHr,
                       Integer maxHr, Double minPace, Double avgPace, Double maxPace,
                       Double minSpeed, Double avgSpeed, Double maxSpeed, Double minPower,
                       Double avgPower, Double maxPower, Double avgCadence, Privacy privacy) {
        mWorkoutId = workoutId;
        mWorkoutKey = workoutKey;
        mLocalId = localId;
        mUserId = userId;
        mCreateDate = createDate;
        mName = workoutName;
        mActivityTypeId = activityTypeId;
        mManual = manual;
        mRouteId = routeId;
        mRouteName = routeName;
        mStartTime = startTime;
        mTimeTaken = timeTaken;
        mDistanceMeters = distanceMeters;
        mCaloriesBurned = caloriesBurned;
        mEffortLevel = effortLevel;
        mQualityLevel = qualityLevel;
        mMinHr = minHr;
        mAvgHr = avgHr;
        mMaxHr = maxHr;
        mMinPace = minPace;
        mAvgPace = avgPace;
        mMaxPace = maxPace;
        mMinSpeed = minSpeed;
        mAvgSpeed = avgSpeed;
        mMaxSpeed = maxSpeed;
        mMinPower = minPower;
        mAvgPower = avgPower;
        mMaxPower = maxPower;
        mAvgCadence = avgCadence;
        mWorkoutPrivacy = privacy;
    }

    @Override
    public Long getWorkoutId() {
        return mWorkoutId;
    }

    @Override
    public String getWorkoutKey() {
        return mWorkoutKey;
    }

    /**
     * Returns the local id, which can differ from getWorkoutId.
     */
    @Override
    public Long getId() {
        return mLocalId;
    }

    @Override
    public Long getUserId() {
        return mUserId;
    }

    @Override
    public Date getCreateDate() {
        return mCreateDate;
    }

    @Override
    public String getWorkoutName() {
        return mName;
    }

    @Override
    public Long getActivityTypeId() {
        return mActivityTypeId;
    }

    @Override
    public Boolean getManual() {
        return mManual;
    }

    @Override
    public Long getRouteId() {
        return mRouteId;
    }

    @Override
    public String getRouteName() {
        return mRouteName;
    }

    @Override
    public Date getStartTime() {
        return mStartTime;
    }

    @Override
    public Date getEndTime() {
        // Null unless both values are present; for example a 10:00:00 start with time taken 90
        // gives 10:01:30.
        return mStartTime != null && mTimeTaken != null ? new Date(mStartTime.getTime() + mTimeTaken * 1000) : null;
    }

    @Override
    public Long getTimeTaken() {
        return mTimeTaken;
    }

    @Override
    public Double getDistance() {
        return mDistanceMeters;
    }

    @Override
    public Integer getCaloriesBurned() {
        return mCaloriesBurned;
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
        return mMinHr;
    }

    @Override
    public Integer getAvgHr() {
        return mAvgHr;
    }

    @Override
    public Integer getMaxHr() {
        return mMaxHr;
    }

    @Override
    public Double getMinPace() {
        return mMinPace;
    }

    @Override
    public Double getAvgPace() {
        return mAvgPace;
    }

    @Override
    public Double getMaxPace() {
        return mMaxPace;
    }

    @Override
    public Double getMinSpeed() {
        return mMinSpeed;
    }

    @Override
    public Double getAvgSpeed() {
        return mAvgSpeed;
    }

    @Override
    public Double getMaxSpeed() {
        return mMaxSpeed;
    }

    @Override
    public Double getMinPower() {
        return mMinPower;
    }

    @Override
    public Double getAvgPower() {
        return mAvgPower;
    }

    @Override
    public Double getMaxPower() {
        return mMaxPower;
    }

    @Override
    public Double getAvgCadence() {
        return mAvgCadence;
    }

    @Override
    public Privacy getPrivacy() {
        return mWorkoutPrivacy;
    }

    @Override
    public Integer getNumberOfRepetitions() {
        return mRepetitions;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public void setActivityTypeId(Long activityTypeId) {
        mActivityTypeId = activityTypeId;
    }

    @Override
    public void setEffort(Effort effortLevel) {
        mEffortLevel = effortLevel;
    }

    @Override
    public void setQuality(Quality qualityLevel) {
        mQualityLevel = qualityLevel;
    }

    @Override
    public void setManual(Boolean manual) {
        mManual = manual;
    }

    /**
     * Changes only the id, so a route name set earlier stays in place.
     */
    @Override
    public void setRoute(Long routeId) {
        mRouteId = routeId;
    }

    @Override
    public void setRoute(MmdkRoute route) {
        // route must be non-null; the id goes through setRoute(Long) and the name is then set
        // here.
        setRoute(route.getRouteId());
        mRouteName = route.getRouteName();
    }

    @Override
    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    @Override
    public void setTimeTaken(Long timeTaken) {
        mTimeTaken = timeTaken;
    }

    @Override
    public void setDistance(Double distance) {
        mDistanceMeters = distance;
    }

    @Override
    public void setCaloriesBurned(Integer caloriesBurned) {
        mCaloriesBurned = caloriesBurned;
    }

    /**
     * Only the average values have setters; minimums and maximums keep their constructor values.
     */
    @Override
    public void setAvgHr(Integer averageHeartRate) {
        mAvgHr = averageHeartRate;
    }

    @Override
    public void setAvgPace(Double averagePace) {
        mAvgPace = averagePace;
    }

    @Override
    public void setAvgSpeed(Double averageSpeed) {
        mAvgSpeed = averageSpeed;
    }

    @Override
    public void setAvgPower(Double averagePower) {
        mAvgPower = averagePower;
    }

    @Override
    public void setAvgCadence(Double averageCadence) {
        mAvgCadence = averageCadence;
    }

    @Override
    public void setPrivacy(Privacy privacy) {
        mWorkoutPrivacy = privacy;
    }

    @Override
    public void setNumberOfRepetitions(Integer repetitions) {
        mRepetitions = repetitions;
    }
}
