package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.DataState;
import com.velvadex.mmdk.error.MmdkExceptionDataExpired;
import com.velvadex.mmdk.error.MmdkExceptionDataMissing;

import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**
 * Mock workout manager that answers requests with generated demo data.
 */
public class MmdkWorkoutManagerMock extends MmdkWorkoutManager {

    /**
     * Kept here because every mock retriever is built with the same flags that were passed to the
     * constructor.
     */
    private int mFlags;
    
    
    public MmdkWorkoutManagerMock(Context context, MmdkSignature signature, int flags) {
        super(context, signature, flags);
        mFlags = flags;
    }
    
    @Override
    public MmdkRequest createWorkout(MmdkWorkout workout, MmdkWorkoutCallback callback) {
        // The mock ignores the factory and echoes the given workout back through the callback
        // unchanged.
        WorkoutMockRetriever request = new WorkoutMockRetriever(workout, mFlags);
        request.setCallback(callback);
        // execute() takes no argument because the result is already set in the retriever's
        // constructor.
        request.execute();
        
        // if we are not running, just return null
        return (request.isRunning())
                ? new MmdkRequest(request) 
                : null;
    }
    
    @Override
    public MmdkRequest deleteWorkout(MmdkWorkout workout, MmdkWorkoutCallback callback) {
        // Delete behaves the same way as create in the mock: the workout is returned unchanged and
        // nothing is removed.
        WorkoutMockRetriever request = new WorkoutMockRetriever(workout, mFlags);
        request.setCallback(callback);
        request.execute();
        
        // if we are not running, just return null
        return (request.isRunning())
                ? new MmdkRequest(request) 
                : null;
    }

    @Override
    public MmdkRequest getWorkout(long workoutId, MmdkWorkoutCallback callback) {
        // Calls the static demo builder createWorkout(long), not the instance
        // createWorkout(MmdkWorkout, callback).
        MmdkWorkout workout = createWorkout(workoutId);
        WorkoutMockRetriever request = new WorkoutMockRetriever(workout, mFlags);
        request.setCallback(callback);
        request.execute();
        
        // if we are not running, just return null
        return (request.isRunning())
                ? new MmdkRequest(request) 
                : null;
    }

    
    // ========================================================================
    //  WORKOUT LIST METHODS
    // ========================================================================

    @Override
    public MmdkRequest getWorkoutList(MmdkWorkoutSearch search, MmdkWorkoutListCallback callback) {
        // The search is ignored. The result is always 5 generated workouts, passed to
        // WorkoutEntityList along with the values 5 and 0.
        MmdkWorkoutList workoutList = new WorkoutEntityList(5, 0, createWorkoutList(5));
        WorkoutMockListRetriever request = new WorkoutMockListRetriever(workoutList, mFlags);
        request.setCallback(callback);
        request.execute();
        
        // if we are not running, just return null
        return (request.isRunning())
                ? new MmdkRequest(request) 
                : null;
    }

    
    
    // ========================================================================
    //  HELPER METHODS FOR CREATING INSTANCES OF THE VARIOUS DATA OBJECTS
    // ========================================================================

    /**
     * Retrieve a workout data builder for creating new workout objects.
     * 
     * @return Empty builder object for creating a new workout data objects.
     */
    @Override
    public MmdkWorkoutBuilder getWorkoutBuilder() {
        return new WorkoutEntityBuilder();
    }

    /**
     * Get filter for turning workout searches into data requests.
     * 
     * @return Empty search object prepped with default values.
     */
    @Override
    public MmdkWorkoutSearch getWorkoutSearch() {
        return new MmdkWorkoutSearchImpl();
    }
    
    // ========================================================================
    //  HELPER METHODS FOR GENERATING TEST DATA
    // ========================================================================
    
    /**
     * Builds a demo workout with the given id.
     */
    protected static MmdkWorkout createWorkout(long workoutId) {
        // Every field is fixed demo data except the id. The id is also used in the name and the
        // route text, so each workout can be told apart.
        return new WorkoutMock(workoutId, // ID
                null, null, 
                1234l, new Date(), "Demo Workout " + workoutId,
                9l, null, null, "Demo Route 4321 for Workout " + workoutId,
                new Date(), 240l, 4d, 42,
                null, null, null,
                null,
                1, null, null, null, null, null, null, null, null, null, null, null);
    }
    
    /**
     * Builds a list of demo workouts with consecutive ids starting at a random value.
     */
    protected static ArrayList<WorkoutEntity> createWorkoutList(int size) {
        ArrayList<WorkoutEntity> workouts = new ArrayList<WorkoutEntity>(size);
        // Subtracting size leaves room for size consecutive ids. For example, with a random value
        // of 1003 and size 5, the ids are 998 to 1002. Math.abs(Long.MIN_VALUE) stays negative, so
        // a negative key is possible.
        Long key = Math.abs(new Random().nextLong()) - size;
        // Clamps the start id to 1 when the random value is smaller than size or negative, so
        // every generated id is at least 1.
        if (key < 1) {
            key = 1l;
        }
        for (int i = 0; i < size; i++) {
            workouts.add(new WorkoutEntity(createWorkout(key + i)));
        }
        return workouts;
    }

    
    // ========================================================================
    //  NOT IMPLEMENTED
    // ========================================================================

    @Override
    public MmdkActivity getActivity(Long activityId) throws MmdkExceptionDataMissing, MmdkExceptionDataExpired {
        // Activity lookups are not supported by the mock and return null. getActivitySerach below
        // is the one exception.
        return null;
    }

    @Override
    public DataState getActivityDataState() {
        return null;
    }

    @Override
    public MmdkRequest updatActivities(MmdkActivityMapCallback callback) {
        return null;
    }

    @Override
    public MmdkActivitySearch getActivitySerach() {
        // Returns a real search object, so callers that build a filter still work against the
        // mock.
        return new MmdkActivitySearchImpl();
    }

    @Override
    public MmdkRequest getActivityList(MmdkActivitySearch search, MmdkActivityListCallback callback) {
        return null;
    }


}
