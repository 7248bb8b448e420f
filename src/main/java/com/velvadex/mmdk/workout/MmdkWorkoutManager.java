package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.request.RetrieverRetriable;

/**
 * Class that exposed public APIs to access request methods for accessing workout data.  These 
 * request methods all perform asynchronous requests.
 */
public class MmdkWorkoutManager extends MmdkActivityManager {

    /**
     * Default number of items to retrieve in each request.
     */
    static int DEFAULT_PAGE_SIZE = 50;
    
    /**
     * Variable used for access to retrievers for the workout class.
     */
    private WorkoutRetrieverFactory mWorkoutFactory;
    
    /**
     * Public constructor for this class.
     */
    public MmdkWorkoutManager(Context context, MmdkSignature signature, int flags) {
        super(context, signature, flags);
        // Built alongside the superclass from the same context, signature and flags, so workout
        // requests and activity requests share one configuration.
        mWorkoutFactory = new WorkoutRetrieverFactory(context, signature, flags);
    }
    
    /**
     * Callback for getting results from a create workout request.
     */
    public interface MmdkWorkoutCallback extends MmdkCallback<MmdkWorkout> { /* marker */ }


    /**
     * Base for retrievers that create a workout. Input and output are both MmdkWorkout, and the
     * result reaches an MmdkWorkoutCallback.
     */
    public abstract static class AbstractWorkoutCreateRetriever extends Retriever<MmdkWorkout, MmdkWorkout, MmdkWorkoutCallback> {
        public AbstractWorkoutCreateRetriever(int flags) {
            super(flags);
        }
    }
    /**
     * Retriable form of the create retriever. It needs a Context, which the plain retriever does
     * not.
     */
    public abstract static class AbstractWorkoutCreateRetriable extends RetrieverRetriable <MmdkWorkout, MmdkWorkout, MmdkWorkoutCallback> { 
        public AbstractWorkoutCreateRetriable(Context context, int flags) {
            super(context, flags);
        }
    }
    
    /**
     * Create a new workout on the server.
     * 
     * @param workout Workout to be created on the server.
     * @param callback Callback for information on success or failure.
     * @return Request control object allowing caller to cancel the request if they wish.
     */
    public MmdkRequest createWorkout(MmdkWorkout workout, MmdkWorkoutCallback callback) {
        // Key 1 selects the create retriever. The cast assumes the factory returns the retriable
        // subclass for this key, and a ClassCastException is thrown if it does not.
        AbstractWorkoutCreateRetriable request = (AbstractWorkoutCreateRetriable) 
                mWorkoutFactory.getRetriever(1L);
        request.setCallback(callback);
        // Execution is asynchronous, so the result arrives through the callback and not through
        // the return value.
        request.execute(workout);
        
        // if we are not running, just return null
        return (request.isRunning())
                ? new MmdkRequest(request)
                : null;
    }
    

    public abstract static class AbstractWorkoutDeleteRetriever extends Retriever<MmdkWorkout, MmdkWorkout, MmdkWorkoutCallback> {
        public AbstractWorkoutDeleteRetriever(int flags) {
            super(flags);
        }
    }
    public abstract static class AbstractWorkoutDeleteRetriable extends RetrieverRetriable <MmdkWorkout, MmdkWorkout, MmdkWorkoutCallback> { 
        public AbstractWorkoutDeleteRetriable(Context context, int flags) {
            super(context, flags);
        }
    }

    /**
     * Delete an existing workout from the server.
     * <p>
     * <b>Warning:</b> This is a destructive operation so take care when deleting data.
     * 
     * @param workout Workout to be deleted on the server.
     * @param callback Callback for information on success or failure.
     * @return Request control object allowing caller to cancel the request if they wish.
     */
    public MmdkRequest deleteWorkout(MmdkWorkout workout, MmdkWorkoutCallback callback) {
        // Key 2 selects the delete retriever. The cast to the retriable type has to match what the
        // factory builds for this key.
        AbstractWorkoutDeleteRetriable request = (AbstractWorkoutDeleteRetriable)
                mWorkoutFactory.getRetriever(2L);
        request.setCallback(callback);
        request.execute(workout);
        
        // if we are not running, just return null
        return (request.isRunning())
                ? new MmdkRequest(request)
                : null;
    }


    /**
     * Get takes a workout id instead of a workout object, and there is no retriable variant.
     */
    public abstract static class AbstractWorkoutGetRetriever extends Retriever<Long, MmdkWorkout, MmdkWorkoutCallback> {
        public AbstractWorkoutGetRetriever(int flags) {
            super(flags);
        }
    }

    /**
     * Retrieve full details about a single workout.  Workout can be retrieved from server or local cache, 
     * this is controlled during object creation.
     * 
     * @param workoutId ID of workout to retrieve.
     * @param callback Callback with results.  Result will contain instance of MmdkWorkout.
     * @return Request control object allowing caller to cancel the request if they wish.
     */
    public MmdkRequest getWorkout(long workoutId, MmdkWorkoutCallback callback) {
        // Key 3 selects the get retriever. Keys 1, 2, 3, 4 and 6 must stay in step with the
        // factory.
        AbstractWorkoutGetRetriever request = (AbstractWorkoutGetRetriever) 
                mWorkoutFactory.getRetriever(3L);
        request.setCallback(callback);
        // The primitive long id is boxed to Long to match the retriever's input type.
        request.execute(workoutId);
        
        // if we are not running, just return null
        return (request.isRunning())
                ? new MmdkRequest(request)
                : null;
    }

    
    public abstract static class AbstractWorkoutUpdateRetriever extends Retriever<MmdkWorkout, MmdkWorkout, MmdkWorkoutCallback> {
        public AbstractWorkoutUpdateRetriever(int flags) {
            super(flags);
        }
    }
    public abstract static class AbstractWorkoutUpdateRetriable extends RetrieverRetriable <MmdkWorkout, MmdkWorkout, MmdkWorkoutCallback> { 
        public AbstractWorkoutUpdateRetriable(Context context, int flags) {
            super(context, flags);
        }
    }
    
    /**
     * Modify the details of a workout and update those details on the server.
     * 
     * @param workout Workout to be updated on the server.
     * @param callback Callback for information on success or failure.
     * @return Request control object allowing caller to cancel the request if they wish.
     */
    public MmdkRequest updateWorkout(MmdkWorkout workout, MmdkWorkoutCallback callback) {
        // Key 6 selects the update retriever. Key 5 is not used by this manager.
        AbstractWorkoutUpdateRetriable request = (AbstractWorkoutUpdateRetriable)
                mWorkoutFactory.getRetriever(6L);
        request.setCallback(callback);
        request.execute(workout);
        
        // if we are not running, just return null
        return (request.isRunning())
                ? new MmdkRequest(request)
                : null;
    }


    // ========================================================================
    //  WORKOUT LIST METHODS
    // ========================================================================
    
    /**
     * Callback for getting results from a workout list request.
     */
    public interface MmdkWorkoutListCallback extends MmdkCallback<MmdkWorkoutList> { /* marker */ }


    /**
     * Takes the search filter as input and delivers an MmdkWorkoutList to the list callback.
     */
    public abstract static class AbstractWorkoutListRetriever extends Retriever<MmdkWorkoutSearch, MmdkWorkoutList, MmdkWorkoutListCallback> {
        public AbstractWorkoutListRetriever(int flags) {
            super(flags);
        }
    }

    /**
     * Retrieve a list of workouts for the current user.
     * 
     * @param search Object used for controlling various filters on which data is returned.
     * @param callback Callback with results.  Result will contain instance of MmdkWorkoutList.
     * @return Request control object allowing caller to cancel the request if they wish.
     */
    public MmdkRequest getWorkoutList(MmdkWorkoutSearch search, MmdkWorkoutListCallback callback) {
        // Key 4 selects the list retriever.
        AbstractWorkoutListRetriever request = (AbstractWorkoutListRetriever)
                mWorkoutFactory.getRetriever(4L);
        request.setCallback(callback);
        request.execute(search);
        
        // if we are not running, just return null
        return (request.isRunning())
                ? new MmdkRequest(request) 
                : null;
    }
    
    
    
    // ========================================================================
    //  HELPER METHODS FOR CREATING INSTANCES OF THE VARIOUS DATA OBJECTS
    // ========================================================================
    
    /**
     * Get filter for turning workout searches into data requests.
     * 
     * @return Empty search object prepped with default values.
     */
    public MmdkWorkoutSearch getWorkoutSearch() {
        // Each call returns a fresh filter, so callers do not share search state.
        return new MmdkWorkoutSearchImpl();
    }
    
    /**
     * Retrieve a workout data builder for creating new workout objects.
     * 
     * @return Empty builder object for creating a new workout data objects.
     */
    public MmdkWorkoutBuilder getWorkoutBuilder() {
        return new WorkoutEntityBuilder();
    }

}
