/*
 * Picks where a workout list comes from by the search's source. LOCAL_CACHE reads the local table
 * through WorkoutEntityListRetriever, and WEB_REQUEST uses the server retriever the factory maps
 * to SERVER_GET_LIST. The chosen retriever then runs synchronously on the same filter.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.utils.Log;

class WorkoutListRetriever extends MmdkWorkoutManager.AbstractWorkoutListRetriever {
	
	private Context mAppContext;
	private MmdkSignature mSignature;
	
	public WorkoutListRetriever(Context context, MmdkSignature signature, int flags) {
		super(flags);
		mAppContext = context;
		mSignature = signature;
	}
	
	@Override
	protected MmdkWorkoutList retrieveData(MmdkWorkoutSearch filter) {
		MmdkWorkoutList result = null;
		MmdkWorkoutManager.AbstractWorkoutListRetriever retrieveMethod = null;
		MmdkWorkoutSearch.MmdkWorkoutSource source = filter.getSource();
		if (source == MmdkWorkoutSearch.MmdkWorkoutSource.LOCAL_CACHE) {
			retrieveMethod = getLocalRequest();
		}
		else if (source == MmdkWorkoutSearch.MmdkWorkoutSource.WEB_REQUEST) {
			retrieveMethod = getServerRequest();
		}
		else {
			// Any other source, including null, is logged and falls back to the server.
			Log.exception("Source method not present in retrieveData for " + getClass().getSimpleName());
			retrieveMethod = getServerRequest();
		}

		if (retrieveMethod != null) {
			result = retrieveMethod.executeSync(filter);
		}
		else {
			// Reached only if a getter returns null; the error is recorded and null is returned
			// without making a request.
			setError(MmdkErrorType.REQUEST_ERROR, new RuntimeException("retrieveMethod needs to be initialized"));
		}
		return result;
	}

	protected MmdkWorkoutManager.AbstractWorkoutListRetriever getLocalRequest() {
		return new WorkoutEntityListRetriever(mAppContext, mFlags);
	}

	protected MmdkWorkoutManager.AbstractWorkoutListRetriever getServerRequest() {
		// A new factory is built on each call from this retriever's context, signature and flags.
		WorkoutRetrieverFactory factory = new WorkoutRetrieverFactory(mAppContext, mSignature, mFlags);
		return (MmdkWorkoutManager.AbstractWorkoutListRetriever)factory.getRetriever(WorkoutRetrieverFactory.SERVER_GET_LIST);
	}

}
