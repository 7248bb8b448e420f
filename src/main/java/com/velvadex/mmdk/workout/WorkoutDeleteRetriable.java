/*
 * Deletes a workout in two synchronous stages: first on the server when it has a remote id, then
 * locally when it has a local id. The state is the whole entity serialized as JSON, so a retry
 * does not need the local row to still exist. A failure at either stage leaves data null and
 * schedules a retry, which starts again from the entity last held in mWorkout.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.google.gson.Gson;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.GsonFactory;
import com.velvadex.mmdk.workout.MmdkWorkoutManager.AbstractWorkoutDeleteRetriable;
import com.velvadex.mmdk.workout.MmdkWorkoutManager.AbstractWorkoutDeleteRetriever;

/**
 * Retriable that calls retrievers to delete a workout
 * works in two stages, server delete then local delete
 */
class WorkoutDeleteRetriable extends AbstractWorkoutDeleteRetriable {

	public static final String NAME = "Workout_RequestDelete";
	
	private WorkoutEntity mWorkout;
	private MmdkSignature mSignature;

	public WorkoutDeleteRetriable(Context appContext, MmdkSignature signature, int flags) {
		super(appContext, flags);		
		mSignature = signature;
	}

	@Override
	protected String getState() {
		Gson gson = GsonFactory.getInstance();
		// Both ids are serialized with the entity, so loadState can rebuild it without reading the
		// database.
		return gson.toJson( mWorkout );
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
		mWorkout = new WorkoutEntity( workout );
		return mWorkout != null;
	}

	@Override
	protected boolean loadState(String state) {
		Gson gson = GsonFactory.getInstance();
		mWorkout = gson.fromJson( state, WorkoutEntity.class );
		return mWorkout != null;
	}

	@Override
	protected MmdkWorkout retrieve() {
		WorkoutEntity data = mWorkout;
		
		// delete on server		
		if ((data != null)  && (data.getWorkoutId() != null)) {
			mWorkout = data;
			AbstractWorkoutDeleteRetriever server = getServerDelete();
			data = (WorkoutEntity)server.executeSync(mWorkout);
			
			// On a server failure data becomes null, which also skips the local delete, so the row
			// stays until the server delete succeeds.
			if( data == null ){
				setError( server.getMmdkErrorType(), server.getException() );
			}
		}
		
		// delete locally
		if ((data != null) && (data.getId() != null)) {			
			mWorkout = data;
			AbstractWorkoutDeleteRetriever local = getLocalDelete();
			data = (WorkoutEntity)local.executeSync(mWorkout);
			
			if( data == null ){
				setError( local.getMmdkErrorType(), local.getException() );
			}
		} 
		
		// The request completes only when every stage that ran returned an entity; a workout with
		// neither id skips both stages and completes at once.
		if (data != null) {
			mWorkout = data;			
			setComplete();
		} else {
			setRetry();
		}
		
		return mWorkout;
	}
	
	protected AbstractWorkoutDeleteRetriever getLocalDelete(){
		// A new retriever is built on each call, and getServerDelete likewise builds a new factory
		// each time.
		return new WorkoutEntityDeleteRetriever( mAppContext, mFlags );
	}
	
	protected AbstractWorkoutDeleteRetriever getServerDelete(){
		WorkoutRetrieverFactory factory = new WorkoutRetrieverFactory( mAppContext, mSignature, mFlags );
		return (AbstractWorkoutDeleteRetriever)factory.getRetriever( WorkoutRetrieverFactory.SERVER_DELETE );
	}
}
