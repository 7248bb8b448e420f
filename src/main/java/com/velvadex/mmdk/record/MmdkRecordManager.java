package com.velvadex.mmdk.record;

import android.content.Context;
import android.location.Location;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkManager;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.request.RetrieverRetriable;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkWorkout;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

/**
 * This class manages recording runs. Allows external controlling of recording
 * services. Assists with saving, deleting, and retrieving recorded data.
 */
public interface MmdkRecordManager extends MmdkManager {
	/**
	 * Gets whether the recording service is running.
	 * 
	 * @return
	 */
	public boolean getIsServiceRunning();

	/**
	 * Gets whether the recording service is currently recording a workout.
	 * 
	 * @return
	 */
	public boolean getIsRecordingWorkout();

	/**
	 * Gets the last known location instance.
	 * 
	 * @return The last known location; otherwise null.
	 */
	public Location getLastKnownLocation();

	/**
	 * Register a location listener.
	 * 
	 * @param listener
	 *            the listener.
	 * 
	 * @return true if success; otherwise false.
	 */
	public boolean registerForRecordingData(Object listener);

	/**
	 * Removes a location listener.
	 * 
	 * @param listener
	 *            the listener.
	 * 
	 * @return true if success; otherwise false.
	 */
	public boolean unregisterForRecordingData(Object listener);

	/**
	 * Gets the state of the "record service"
	 * 
	 * @return
	 */
	public RecordState getRecordState();

	/**
	 * Starts the service. Important: The start does not begin recording!
	 */
	public void startRecordingService();

	/**
	 * Stops the current service.
	 */
	public void stopRecordingService();

	/**
	 * Gets the id of the currently recording workout.
	 * 
	 * @return the current workout id.
	 */
	public Long getSaveId();

	/**
	 * Starts recording the data event, if the service is registered.
	 */
	public void startRecordingWorkout();

	/**
	 * Pauses the current workout.
	 * 
	 * @return the save id, if the pause occurs.
	 */
	public long pauseRecordingWorkout();

	/**
	 * Resumes the currently paused recording.
	 * 
	 * @return the save id, if the resume occurs.
	 */
	public long resumeRecordingWorkout();

	/**
	 * Stops recording the service and returns immediately with the save id.
	 * 
	 * @return the save id, if the save occurs.
	 */
	public long stopRecordingWorkout();

	/**
	 * Saves the recorded data immediately.
	 * 
	 * @param saveId
	 *            the id that was returned from stopRecordingWorkout()
	 * 
	 * @param name
	 *            the desired name of the workout, null will be set if not set.
	 * @param activity
	 *            the activity type.
	 * @param callback
	 *            the callback.
	 * @return the request to recording save data.
	 */
	public MmdkRequest saveRecordedData(long saveId, String name, MmdkActivity activity,
			MmdkSaveInfoCallback callback);

	/**
	 * Saves the recorded data immediately.
	 * 
	 * @param saveId
	 *            the id that was returned from stopRecordingWorkout()
	 * 
	 * @param name
	 *            the desired name of the workout, null will be set if not set.
	 * @param activity
	 *            the activity type.
	 * @param privacy
	 *            the workout privacy.
	 * @param routeRunId
	 *            the route we are saving this run for, null is ok.
	 * @param callback
	 *            the callback.
	 * @return the request to recording save data.
	 */
	public MmdkRequest saveRecordedData(long saveId, final String name, final MmdkActivity activity,
			final Privacy privacy, final Long routeRunId, final MmdkSaveInfoCallback callback);

	/**
	 * Deletes the local data represented by the local id.
	 * 
	 * @param localId
	 *            the id that was returned from saveRecordedData
	 *            (MmdkRecordManager.MmdkSaveInfoCallback
	 *            .MmdkRecordResultSave.getId)
	 */
	public MmdkRequest deleteRecordedData(long localId, MmdkRecordManager.MmdkDeleteLocalCallback callback);

	/**
	 * Gets a route from the database.
	 * 
	 * @param routeId the route run id.
	 * @param callback the callback.
	 */
	public MmdkRequest getRoute(long routeId, MmdkRouteManager.MmdkRouteDataCallback callback);

	/**
	 * Gets a workout from the database.
	 * 
	 * @param workoutId the workout id.
	 * @param callback the callback.
	 */
	public MmdkRequest getWorkout(long workoutId, MmdkWorkoutManager.MmdkWorkoutCallback callback);

	/**
	 * Callback for when a workout has been deleted locally.
	 */
	public interface MmdkDeleteLocalCallback extends MmdkCallback<MmdkRecordResultDelete> {
	}

	/**
	 * Callback for when recorded data has been saved locally.
	 */
	public interface MmdkSaveInfoCallback extends MmdkCallback<MmdkRecordResultSave> {
	}

	/**
	 * Client save routine.
	 */
	public abstract class MmdkRecordRequestSave extends Retriever<Long, MmdkRecordResultSave, MmdkSaveInfoCallback> {
		/**
		 * Flags are passed through to Retriever unchanged.
		 */
		public MmdkRecordRequestSave(int flags) {
			super(flags);
		}

		/**
		 * Implementations receive the workout name before the save runs; the interface allows
		 * null.
		 */
		public abstract void setName(String name);

		public abstract void setActivity(MmdkActivity activity);
	}

	/**
	 * Client save routine.
	 */
	public abstract class MmdkRecordRequestSaveRetry extends RetrieverRetriable<Long, MmdkRecordResultSave, MmdkSaveInfoCallback> {
		/**
		 * Unlike the plain save request, the retriable form needs a Context as well as flags.
		 */
		public MmdkRecordRequestSaveRetry(Context ctx, int flags) {
			super(ctx, flags);
		}
		
		public abstract void setName(String name);

		public abstract void setActivity(MmdkActivity activity);
		
		/**
		 * Privacy and route run id are only available on the retriable save; saveRecordedData's
		 * overload without them cannot set them.
		 */
		public abstract void setPrivacy(Privacy privacy);
		
		/**
		 * A null route run id is allowed and means the run is not saved for any route.
		 */
		public abstract void setRouteRunId(Long routeRunId);
	}

	/**
	 * Client delete routine.
	 */
	public abstract class MmdkRecordRequestDelete extends Retriever<Long, MmdkRecordResultDelete, MmdkDeleteLocalCallback> {
		/**
		 * The delete result carries the local id that was given to deleteRecordedData.
		 */
		public MmdkRecordRequestDelete(int flags) {
			super(flags);
		}
	}

	/**
	 * Looks up a route by its route run id and reports it through the route manager's callback
	 * type.
	 */
	public abstract class MmdkRecordRequestGetRoute extends
			Retriever<Long, MmdkRouteData, MmdkRouteManager.MmdkRouteDataCallback> {

		public MmdkRecordRequestGetRoute(int flags) {
			super(flags);
		}

	}

	/**
	 * Looks up a workout by its id and reports it through the workout manager's callback type.
	 */
	public abstract class MmdkRecordRequestGetWorkout extends
			Retriever<Long, MmdkWorkout, MmdkWorkoutManager.MmdkWorkoutCallback> {

		public MmdkRecordRequestGetWorkout(int flags) {
			super(flags);
		}

	}
}
