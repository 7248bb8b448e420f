/*
 * Single entry point for recording workouts, giving clients one shared instance. Recording
 * commands go as message ids to RecordWorkout.RecordWorkoutThread. Delete, route, workout and save
 * requests are built by MmdkRecordRetrieverFactory, executed with a record id, and returned as an
 * MmdkRequest only while they are still running. State is not read from the service directly: a
 * RecordStateReceiver caches the latest ServiceEvent and TimeEvent values from the
 * RecordWorkoutBus, and every getter reads that cache. The receiver only sees events between
 * startRecordingService and stopRecordingService, since those two calls register and unregister it
 * on the bus.
 */
package com.velvadex.mmdk.record;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.record.event.ServiceEvent;
import com.velvadex.mmdk.record.event.TimeEvent;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * MmdkRecordManagerImpl:
 * <p/>
 * This manager handles all the record workout, save workout, and
 * delete a workout tasks
 *
 */

public class MmdkRecordManagerImpl implements MmdkRecordManager {

    /**
     * Shared instance, created lazily by getInstance and guarded by the class lock of that
     * synchronized method.
     */
    private static MmdkRecordManagerImpl sInstance = null;

    protected Context mAppContext;
    protected int mFlags;
    private MmdkRecordRetrieverFactory mRecordFactory;
    protected RecordWorkoutBus mBus;
    protected RecordStateReceiver mState;

    /**
     * Only the first call's signature and flags are used; every later call returns the same
     * instance whatever arguments it passes.
     */
    public static synchronized MmdkRecordManagerImpl getInstance(Context c,
                                                                 MmdkSignature signature, int flags) {
        if (sInstance == null)
            sInstance = new MmdkRecordManagerImpl(c, signature, flags);
        return sInstance;
    }

    protected MmdkRecordManagerImpl(Context c, MmdkSignature signature,
                                    int flags) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an activity or another short-lived context.
        mAppContext = c.getApplicationContext();
        mFlags = flags;
        mRecordFactory = new MmdkRecordRetrieverFactory(mAppContext,
                signature, flags);
        // Both collaborators come from protected methods, so a subclass can supply its own bus or
        // state receiver.
        mBus = getRecordWorkoutBus();
        mState = getRecordStateReceiver();
    }

    @Override
    public MmdkRequest deleteRecordedData(long recordId,
                                          MmdkDeleteLocalCallback callback) {
        // Create request object
        MmdkRecordRequestDelete request = getRecordRequestForDelete();
        request.setCallback(callback);
        // Execute request
        request.execute(recordId);
        // Execute may finish or fail at once; only a request still running when execute returns is
        // wrapped, otherwise null is returned.
        if (request.isRunning())
            return new MmdkRequest(request);
        return null;
    }

    @Override
    public boolean getIsRecordingWorkout() {
        RecordState state = mState.getRecordState();
        // PAUSED counts as recording, so a paused workout still reports true here and still gives
        // getSaveId an id.
        return state == RecordState.RECORDING || state == RecordState.PAUSED;
    }

    @Override
    public boolean getIsServiceRunning() {
        ServiceEvent.ServiceState state = mState.getServiceState();
        // Reflects the last ServiceEvent seen by the receiver; startRecordingService and
        // stopRecordingService both reset it to SERVICE_STOPPED.
        return state == ServiceEvent.ServiceState.SERVICE_STARTED;
    }

    @Override
    public Location getLastKnownLocation() {
        // Compare across all the providers and return the most recent
        // known location.
        Location bestLocation = null;
        // Returns null when the location service is missing or no provider has a cached fix;
        // otherwise the newest fix by time wins, e.g. a GPS fix at 1000 ms and a network fix at
        // 5000 ms yields the network fix.
        LocationManager l = (LocationManager) mAppContext.getSystemService(Context.LOCATION_SERVICE);
        if (l != null) {
            List<String> providers = l.getAllProviders();
            for (String provider : providers) {
                Location tempLocation = l.getLastKnownLocation(provider);
                if (tempLocation != null) {
                    if (bestLocation == null
                            || tempLocation.getTime() > bestLocation.getTime())
                        bestLocation = tempLocation;
                }
            }
        }
        return bestLocation;
    }


    protected RecordWorkoutBus getRecordWorkoutBus() {
        return RecordWorkoutBus.getInstance();
    }

    @Override
    public RecordState getRecordState() {
        return mState.getRecordState();
    }

    protected RecordStateReceiver getRecordStateReceiver() {
        return new RecordStateReceiver();
    }

    @Override
    public MmdkRequest getRoute(long recordId,
                                MmdkRouteManager.MmdkRouteDataCallback callback) {
        // Create request object
        MmdkRecordRequestGetRoute request = getRecordRequestForGetRoute();
        request.setCallback(callback);
        // Execute request
        request.execute(recordId);
        // Same pattern as deleteRecordedData: null when the request is no longer running after
        // execute.
        if (request.isRunning())
            return new MmdkRequest(request);
        return null;
    }

    @Override
    public Long getSaveId() {
        // Outside RECORDING and PAUSED any cached id is ignored, so a stopped workout yields null
        // even if its last TimeEvent carried an id.
        if (!getIsRecordingWorkout())
            return null;
        // A recording id of 0 means no id is known yet
        long recordingId = mState.getRecordingId();
        return recordingId != 0L ? recordingId : null;
    }

    @Override
    public MmdkRequest getWorkout(long recordId,
                                  MmdkWorkoutManager.MmdkWorkoutCallback callback) {
        // Create request object
        MmdkRecordRequestGetWorkout request = getRecordRequestForGetWorkout();
        request.setCallback(callback);
        // Execute request
        request.execute(recordId);
        if (request.isRunning())
            return new MmdkRequest(request);
        return null;
    }

    @Override
    public long pauseRecordingWorkout() {
        // Send the PAUSE command to the record workout thread.
        RecordWorkout.RecordWorkoutThread.sendMessage(RecordWorkout.RecordingCommand.PAUSE_RECORDING
                .getId());
        // The id comes from the receiver's cache of the last TimeEvent, not from the outcome of
        // the PAUSE command just sent, and is 0 when no id has been seen.
        return mState.getRecordingId();
    }

    @Override
    public boolean registerForRecordingData(Object objectForApp) {
        // Register the object
        return mBus.registerReceiver(objectForApp);
    }

    @Override
    public long resumeRecordingWorkout() {
        // Send the RESUME command to the record workout thread.
        RecordWorkout.RecordWorkoutThread.sendMessage(RecordWorkout.RecordingCommand.RESUME_RECORDING
                .getId());
        // As with pause, the returned id is the cached value from the last TimeEvent.
        return mState.getRecordingId();
    }

    @Override
    public MmdkRequest saveRecordedData(long recordId, String name,
                                        MmdkActivity activity, MmdkSaveInfoCallback callback) {
        // Delegates with null privacy and a null route-run id, leaving their handling to the save
        // request.
        return saveRecordedData(recordId, name, activity, null, null,
                callback);
    }

    @Override
    public MmdkRequest saveRecordedData(long recordId, String name,
                                        MmdkActivity activity, Privacy privacy, Long routeRunId,
                                        MmdkSaveInfoCallback callback) {
        // Create request object
        MmdkRecordRequestSaveRetry request = getRecordRequestForSave();
        request.setActivity(activity);
        request.setName(name);
        request.setPrivacy(privacy);
        request.setRouteRunId(routeRunId);
        request.setCallback(callback);
        // Execute request
        request.execute(recordId);
        if (request.isRunning())
            return new MmdkRequest(request);
        return null;
    }

    @Override
    public void startRecordingService() {
        // The receiver is subscribed and reset to SERVICE_STOPPED before the service is asked to
        // start, so the first ServiceEvent it receives is what marks the service as started.
        mBus.registerReceiver(mState);
        mState.setServiceState(ServiceEvent.ServiceState.SERVICE_STOPPED);
        // Start the service after we have set the state
        mAppContext
                .startService(new Intent(mAppContext, RecordWorkout.class));
    }

    @Override
    public void startRecordingWorkout() {
        // Start the recording of the workout
        RecordWorkout.RecordWorkoutThread.sendMessage(RecordWorkout.RecordingCommand.START_RECORDING
                .getId());
    }

    @Override
    public void stopRecordingService() {
        mAppContext.stopService(new Intent(mAppContext, RecordWorkout.class));
        // After unregistering no more events arrive, so the service state is forced to
        // SERVICE_STOPPED here; the record state and id keep their last values.
        mBus.unregisterReceiver(mState);
        mState.setServiceState(ServiceEvent.ServiceState.SERVICE_STOPPED);
    }

    @Override
    public long stopRecordingWorkout() {
        // Stop recording the workout
        // Returns the recording id
        RecordWorkout.RecordWorkoutThread.sendMessage(RecordWorkout.RecordingCommand.STOP_RECORDING
                .getId());
        // Returns the cached id from before the STOP command takes effect, 0 if none was seen.
        return mState.getRecordingId();
    }

    @Override
    public boolean unregisterForRecordingData(Object objectFromApp) {
        // Unregister the object
        return mBus.unregisterReceiver(objectFromApp);
    }

    protected MmdkRecordRequestDelete getRecordRequestForDelete() {
        return (MmdkRecordRequestDelete) mRecordFactory
                .getRetriever(MmdkRecordRetrieverFactory.DELETE_RECORDING_DATA);
    }

    protected MmdkRecordRequestGetRoute getRecordRequestForGetRoute() {
        return (MmdkRecordRequestGetRoute) mRecordFactory
                .getRetriever(MmdkRecordRetrieverFactory.GET_ROUTE_FROM_RECORDING);
    }

    protected MmdkRecordRequestGetWorkout getRecordRequestForGetWorkout() {
        return (MmdkRecordRequestGetWorkout) mRecordFactory
                .getRetriever(MmdkRecordRetrieverFactory.GET_WORKOUT_FROM_RECORDING);
    }

    protected MmdkRecordRequestSaveRetry getRecordRequestForSave() {
        return (MmdkRecordRequestSaveRetry) mRecordFactory
                .getRetriever(MmdkRecordRetrieverFactory.SAVE_WORKOUT_TO_SERVER);
    }

    /**
     * Class for receiving status events.
     */
    public static class RecordStateReceiver {

        /**
         * A fresh receiver reports not recording, service stopped and a recording id of 0.
         */
        RecordState mRecordState = RecordState.STOPPED;
        ServiceEvent.ServiceState mServiceState = ServiceEvent.ServiceState.SERVICE_STOPPED;
        Long mId = null;

        /**
         * Updates arrive only while this receiver is registered on the bus.
         */
        @Subscribe
        public void getServiceEvent(ServiceEvent e) {
            setServiceState(e.getServiceState());
        }

        @Subscribe
        public void getTimeEvent(TimeEvent e) {
            // Each TimeEvent overwrites both the record state and the id, so an event with a null
            // save id clears the cached id.
            setRecordState(e.getRecordState());
            setId(e.getSaveId());
        }

        public long getRecordingId() {
            // Maps a missing id to 0, which getSaveId treats as no id.
            return mId != null ? mId : 0;
        }

        public RecordState getRecordState() {
            return mRecordState;
        }

        public ServiceEvent.ServiceState getServiceState() {
            return mServiceState;
        }

        public void setId(Long id) {
            mId = id != null ? id.longValue() : null;
        }

        public void setRecordState(RecordState newRecordState) {
            mRecordState = newRecordState;
        }

        public void setServiceState(ServiceEvent.ServiceState serviceState) {
            mServiceState = serviceState;
        }
    }
}
