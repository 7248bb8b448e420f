/*
 * Fetches one workout by id from the server through the retriever the factory maps to SERVER_GET,
 * then stores it in the local table through WorkoutEntityCreateUpdateRetriever. The cached copy is
 * returned when the save yields one, otherwise the server object. If the server returns nothing,
 * its error type and exception are copied onto this retriever.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;

class WorkoutGetRetriever extends MmdkWorkoutManager.AbstractWorkoutGetRetriever {

	private Context mAppContext;
	private MmdkSignature mSignature;
	
	public WorkoutGetRetriever(Context context, MmdkSignature signature, int flags) {
		super(flags);
		mAppContext = context;
		mSignature = signature;
	}

	@Override
	protected MmdkWorkout retrieveData(Long filter) {
		MmdkWorkout result = null;

		// Check if it exists on the server
		MmdkWorkoutManager.AbstractWorkoutGetRetriever getServer = getServerRequest();
		result = getServer.executeSync(filter);

		if (result != null) {
			// Save to the local cache
			MmdkWorkoutManager.AbstractWorkoutCreateRetriever saveEntity = getLocalSave();
			MmdkWorkout entity = saveEntity.executeSync(result);

			// A null from the save leaves the server result in place, so a failed local write
			// still returns data.
			if (entity != null) {
				result = entity;
			}
		}
		else {
			setError(getServer.getMmdkErrorType(), getServer.getException());
		}
		return result;
	}

	protected MmdkWorkoutManager.AbstractWorkoutGetRetriever getLocalRequest() {
		return new WorkoutEntityGetRetriever(mAppContext, mFlags);
	}

	protected MmdkWorkoutManager.AbstractWorkoutCreateRetriever getLocalSave() {
		return new WorkoutEntityCreateUpdateRetriever(mAppContext, mFlags);
	}

	protected MmdkWorkoutManager.AbstractWorkoutGetRetriever getServerRequest() {
		WorkoutRetrieverFactory factory = new WorkoutRetrieverFactory(mAppContext, mSignature, mFlags);
		return (MmdkWorkoutManager.AbstractWorkoutGetRetriever)factory.getRetriever(WorkoutRetrieverFactory.SERVER_GET);
	}

}
