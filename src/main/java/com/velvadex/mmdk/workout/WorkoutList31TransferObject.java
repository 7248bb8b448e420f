/*
 * Maps the 3.1 workout list JSON for Gson: the workouts array and the total count, plus a start
 * offset set by the caller. Static converters turn it into WorkoutEntityList and WorkoutEntity
 * objects through Workout31TransferObject.toEntity. The constructors go the other way, wrapping
 * each MmdkWorkout in the nested per-workout type, which stores dates as server-formatted strings.
 */
package com.velvadex.mmdk.workout;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.Effort;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.data.Quality;
import com.velvadex.mmdk.data.api31.FormatDay;
import com.velvadex.mmdk.data.api31.FormatTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class WorkoutList31TransferObject {
	@SerializedName("workouts") private List<WorkoutList31WorkoutTransferObject> mWorkouts;
	@SerializedName("count") private Integer mTotalCount;
	/**
	 * The start offset has no serialized name. WorkoutList31Retriever sets it after parsing.
	 */
	private Integer mStartRecord;
	
	/**
	 * Convert the transfer object into an entity list.
	 * @param transfer
	 */
	public static WorkoutEntityList toEntity(WorkoutList31TransferObject transfer) {
		List<WorkoutEntity> workouts = toEntityList(transfer.getWorkoutList());
		return new WorkoutEntityList(transfer.getTotalCount(), transfer.getStartRecord(), workouts);
	}
	
	/**
	 * A null input yields null, not an empty list; WorkoutEntityList then reports a count of 0.
	 */
	public static List<WorkoutEntity> toEntityList(List<WorkoutList31WorkoutTransferObject> transfer) {
		ArrayList<WorkoutEntity> workouts = null;
		if (transfer != null) {
			workouts = new ArrayList<WorkoutEntity>(transfer.size());
			for (WorkoutList31WorkoutTransferObject xfer : transfer) {
				WorkoutEntity entity = Workout31TransferObject.toEntity(xfer);
				workouts.add(entity);
			}
		}
		return workouts;
	}

	/**
	 * No-argument constructor, so Gson can create the object before filling its fields.
	 */
	public WorkoutList31TransferObject() {
		
	}

	// Transfer object constructor
	protected WorkoutList31TransferObject(Integer total, Integer startRecord, List<MmdkWorkout> workouts) {
		mTotalCount = total;
		mStartRecord = startRecord;
		if (workouts != null) {
			mWorkouts = new ArrayList<WorkoutList31WorkoutTransferObject>(workouts.size());
			for (MmdkWorkout workout : workouts) {
				mWorkouts.add(new WorkoutList31WorkoutTransferObject(workout));
			}
		}
	}

	// Copy constructor
	public WorkoutList31TransferObject(MmdkWorkoutList list) {
		this(list.getTotalCount(), list.getStartRecord(), list.getWorkoutsList());
	}
	
	/**
	 * Counts the workouts held in this page, or 0 when the array was absent. This differs from
	 * getTotalCount, which holds the response's count field.
	 */
	public Integer getCount() {
		return mWorkouts != null ? mWorkouts.size() : 0;
	}

	public Integer getTotalCount() {
		return mTotalCount;
	}

	public Integer getStartRecord() {
		return mStartRecord;
	}

	public MmdkWorkout getWorkout(int index) {
		MmdkWorkout workout = null;
		// Each call converts anew, so repeated calls return separate entities. An out-of-range
		// index gives null.
		if (mWorkouts != null && mWorkouts.size() > index) {
			workout = Workout31TransferObject.toEntity(mWorkouts.get(index));
		}
		return workout;
	}
	
	protected List<WorkoutList31WorkoutTransferObject> getWorkoutList() {
		return mWorkouts;
	}

	protected void setStartRecord(Integer startRecord) {
		mStartRecord = startRecord != null ? Integer.valueOf(startRecord) : null;
	}
	
	/**
	 * One workout as listed by the server. It extends Workout31TransferObject with a creation date
	 * and with the start day, start time and end time held as strings in server format.
	 */
	protected static class WorkoutList31WorkoutTransferObject extends Workout31TransferObject {
		@SerializedName("created_date") Date mCreateDate;
		@SerializedName("workout_date") String mStartDay;
		@SerializedName("workout_start_time") String mServerStartTime;
		@SerializedName("workout_end_time") String mServerEndTime;

		public WorkoutList31WorkoutTransferObject() {}
		
		public WorkoutList31WorkoutTransferObject(MmdkWorkout workout) {
			this(workout.getId(), workout.getUserId(), workout.getWorkoutId(), workout.getWorkoutKey(), workout.getWorkoutName(), workout.getPrivacy(), workout.getCreateDate(), workout.getActivityTypeId(), workout.getManual(), workout.getRouteId(), workout.getRouteName(), workout.getStartTime(), workout.getEndTime(), workout.getTimeTaken(), workout.getDistance(), workout.getCaloriesBurned(), workout.getNumberOfRepetitions(), workout.getEffortLevel(), workout.getQualityLevel(), workout.getMinHr(), workout.getAvgHr(), workout.getMaxHr(), workout.getMinPace(), workout.getAvgPace(), workout.getMaxPace(), workout.getMinSpeed(), workout.getAvgSpeed(), workout.getMaxSpeed(), workout.getMinPower(), workout.getAvgPower(), workout.getMaxPower());
		}
		
		public WorkoutList31WorkoutTransferObject(Long id, Long userId, Long workoutId, String workoutKey, String name, Privacy privacy, Date createDate, Long activityTypeId, Boolean manual, Long routeId, String routeName, Date startTime, Date endTime, Long timeTaken, Double distance, Integer calories, Integer reps, Effort effort, Quality quality, Integer minHr, Integer avgHr, Integer maxHr, Double minPace, Double avgPace, Double maxPace, Double minSpeed, Double avgSpeed, Double maxSpeed, Double minPower, Double avgPower, Double maxPower) {
			// Null start and end times are passed to the superclass. The times are kept instead as
			// formatted strings in this class's own fields, which its getters return.
			super(id, userId, workoutId, workoutKey, name, privacy, createDate, activityTypeId, manual, routeId, routeName, null, null, timeTaken, distance, calories, reps, effort, quality, minHr, avgHr, maxHr, minPace, avgPace, maxPace, minSpeed, avgSpeed, maxSpeed, minPower, avgPower, maxPower);
			FormatDay formatDay = new FormatDay();
			FormatTime formatTime = new FormatTime();
			// The creation date is copied here on the way in and again in getCreateDate, so
			// neither the source nor a caller shares a mutable Date with this object.
			mCreateDate = (createDate != null) ? new Date(createDate.getTime()) : null;
			// The day and both times are formatted only when present; a null start time leaves
			// both the day and the start time null.
			mStartDay = startTime != null ? formatDay.formatServer(startTime) : null;
			mServerStartTime = startTime != null ? formatTime.format(startTime) : null;
			mServerEndTime = endTime != null ? formatTime.format(endTime) : null;
		}
		
		@Override
		public Date getCreateDate() {
			return mCreateDate != null ? new Date(mCreateDate.getTime()) : null;
		}

		@Override
		public String getStartDay() {
			return mStartDay;
		}

		@Override
		public String getStartTime() {
			return mServerStartTime;
		}

		@Override
		public String getEndTime() {
			return mServerEndTime;
		}

	}
}
