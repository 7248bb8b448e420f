/*
 * Creates a workout through a chain of synchronous retrievers: a local create that yields the
 * primary key, a server create that yields the remote workout id, and a local update that stores
 * that remote id. The retriable starts from a workout passed to loadData or from a saved state
 * passed to loadState, and retrieve needs one of them to have run first. The state is the local id
 * from getState, and loadState reloads the row by that id. Each stage is skipped when its id is
 * already set, so a retry resumes after the last stage that succeeded. mWorkout carries the latest
 * entity between stages.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Utility;
import com.velvadex.mmdk.workout.MmdkActivityManager.AbstractActivitySetAccessed;
import com.velvadex.mmdk.workout.MmdkWorkoutManager.AbstractWorkoutCreateRetriable;
import com.velvadex.mmdk.workout.MmdkWorkoutManager.AbstractWorkoutCreateRetriever;

/**
 * Retriable that calls retrievers to create a workout
 * works in three stages, create locally > create remote id > update locally
 */
class WorkoutCreateRetriable extends AbstractWorkoutCreateRetriable {

	public static final String NAME = "Workout_ReqeustCreate";
	
	private WorkoutEntity mWorkout;	
	/**
	 * True only when the workout was restored from saved state; only then may retrieve go ahead
	 * for a workout that already has a remote id.
	 */
	private Boolean mLoadedState;
	private MmdkSignature mSignature;
	private WorkoutRetrieverFactory mFactory;
	private ActivityRetrieverFactory mActivityFactory;
	
	public WorkoutCreateRetriable(Context appContext, MmdkSignature signature, int flags) {
		super(appContext, flags);
		mSignature = signature;
		mFactory = new WorkoutRetrieverFactory(mAppContext, mSignature, mFlags);
		mActivityFactory = new ActivityRetrieverFactory(mAppContext, mSignature, mFlags);
	}
	
	
	@Override
	protected String getState() {
		// The state is just the local primary key, so a retry depends on the stored row; before
		// the local create succeeds, both the id and the state are null.
		Long id = mWorkout.getId();
		return id != null ? id.toString() : null;
	}


	@Override
	protected String getFactory() {
		return "MmdkWorkoutRetrieverFactory";
	}


	@Override
	protected String getRetriever() {
		return NAME;
	}
	
	@Override
	protected boolean loadData(MmdkWorkout workout) {
		mLoadedState = false;
		mWorkout = new WorkoutEntity( workout );
		return mWorkout != null;
	}
	

	@Override
	protected boolean loadState(String state) {
		mLoadedState = true;		
		// The id is parsed back and the row is read fresh from the database, so any ids stored by
		// earlier attempts are picked up.
		Long localId = Utility.strToLong(state);
		
		WorkoutEntityDao dao = new WorkoutEntityDao( mAppContext );
		mWorkout = dao.get( localId );
		
		return mWorkout != null;
	}


	@Override
	protected MmdkWorkout retrieve() {
		WorkoutEntity entity = null;
		WorkoutEntity data = mWorkout;
		
		// A fresh workout that already carries a remote id is completed with an error instead of
		// being created twice; a restored one falls through, and its finished stages are skipped.
		if( !mLoadedState && data.getWorkoutId() != null ){
			setError(MmdkErrorType.REQUEST_ERROR, new RuntimeException("Workout has already been created, use update."));
			setComplete();
		} else {			
			// create local row, get primary key
			if ((data != null) && (data.getId() == null)) {
				mWorkout = data;
			
				AbstractWorkoutCreateRetriever request = getLocalCreate();
				data = (WorkoutEntity)request.executeSync(mWorkout);
				
				// Without a local row there is no state to retry from, so the request completes
				// with the retriever's error.
				if( data == null ){
					setError( request.getMmdkErrorType(), request.getException() );
					setComplete();
					return data;
				}
				
				// mark the workout's activity type as accessed
				if( data.getActivityTypeId() != null ){
					// The result of this call is not checked, so it cannot fail the create.
					AbstractActivitySetAccessed accessed = (AbstractActivitySetAccessed)mActivityFactory.getRetriever( 6L );
					accessed.executeSync( data.getActivityTypeId() );			
				}
			}

			// create remote id
			if ((data != null) && (data.getWorkoutId() == null)) {	
				mWorkout = data;
				
				AbstractWorkoutCreateRetriever request = getServerCreate();
				data = (WorkoutEntity)request.executeSync(mWorkout);
				
				if( data == null ){
					// A failed server create leaves data null, which leads below to a retry keyed
					// on the local id kept in mWorkout.
					setError( request.getMmdkErrorType(), request.getException() );
				} else {
					// need to set local id
					data.setId( mWorkout.getId() );
					
					// set remote id locally
					AbstractWorkoutCreateRetriever update = getLocalUpdate();
					WorkoutEntity updated = (WorkoutEntity)update.executeSync(data);
					
					// If the local update returns null, the server result with the local id copied
					// in is kept, so the request still completes with the remote id.
					if( updated != null ){
						data = updated;
						mWorkout = updated;
					}
					
				}
			}
						
			if (data != null) {
				mWorkout = data;
				
				// Completion needs a remote id: for example, a local create giving id 12 followed
				// by a failed server create leaves no workout id, so a retry is scheduled.
				if( mWorkout.getWorkoutId() != null ){
					Log.log( "WorkoutCreateRetriable success. local id=" + mWorkout.getId() );
					setComplete();
				} else {
					Log.log( "WorkoutCreateRetriable retry scheduled. local id=" + mWorkout.getId() );
					setRetry();
				}
			} else if( mWorkout == null ){
				// only set if local id failed
				Log.log( "WorkoutCreateRetriable failed. abort." );
				this.setComplete();					
			} else {
				// we already have a local id
				Log.log( "WorkoutCreateRetriable retry scheduled. local id=" + mWorkout.getId() );
				setRetry();
			}
			entity = mWorkout;
		}
		
		return entity;
	}

	/**
	 * Each stage's retriever comes from these methods, so overriding them changes what runs at
	 * that stage.
	 */
	protected AbstractWorkoutCreateRetriever getLocalCreate(){
		return (AbstractWorkoutCreateRetriever)mFactory.getRetriever( 101L );
	}
	
	protected AbstractWorkoutCreateRetriever getLocalUpdate(){
		return (AbstractWorkoutCreateRetriever)mFactory.getRetriever( 106L );
	}
	
	protected AbstractWorkoutCreateRetriever getServerCreate(){
		return (AbstractWorkoutCreateRetriever)mFactory.getRetriever( WorkoutRetrieverFactory.SERVER_CREATE );
	}
		
}
