/*
 * Singleton record manager for the mocks, built on MmdkRecordManagerImpl. Delete and save return
 * an MmdkRequest that wraps a mock retriever, which makes up its result with no stored data. Route
 * and workout lookups go to a real factory chosen from the flags.
 */
package com.velvadex.mmdk.record;

import android.content.Context;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.data.Privacy;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.workout.MmdkActivity;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;

/**
 * This class manages recording runs.  Allows external controlling of recording services.  Assists with
 * saving, deleting, and retrieving recorded data.
 *
 */
public class MmdkMock_RecordManager extends MmdkRecordManagerImpl
{
	private static MmdkMock_RecordManager sInstance = null;
	
	/**
	 * Gets a recording manager.
	 * @return
	 */
	public static synchronized MmdkMock_RecordManager getInstance(Context ctx, int factoryId)
	{
		// Only the first call creates the instance, so the ctx and factoryId of later calls have
		// no effect.
		if(sInstance == null)
		{
			sInstance = new MmdkMock_RecordManager(ctx, factoryId);
		}
		return sInstance;
	}
	
	
	/**
	 * Private constructor.
	 * @param context
	 */
	private MmdkMock_RecordManager(Context context, int factoryId)
	{
		super(context, null, factoryId);
	}
	
	
	@Override
	public MmdkRequest deleteRecordedData(final long localRunId, final MmdkRecordManager.MmdkDeleteLocalCallback callback) 
	{
		// The request is built with this manager's flags and gets the caller's callback before it
		// is wrapped.
		final MmdkMock_RecordRequestDelete request = new MmdkMock_RecordRequestDelete(localRunId, mFlags);
		request.setCallback(callback);
		request.equals(localRunId);
		
		return new MmdkRequest(request);
	}

	@Override
	public MmdkRequest getRoute(final long localRouteId, final MmdkRouteManager.MmdkRouteDataCallback callback) 
	{
		// Only bits 2 and 4 of mFlags pick the factory; flags of 7 select factory 6.
		return Mmdk.getFactory(mFlags & 6).getRouteManager().getRoute(localRouteId, callback);
	}

	@Override
	public MmdkRequest getWorkout(final long localWorkoutId, final MmdkWorkoutManager.MmdkWorkoutCallback callback) 
	{
		return Mmdk.getFactory(mFlags & 6).getWorkoutManager().getWorkout(localWorkoutId, callback);
	}
		
	@Override
	public MmdkRequest saveRecordedData(final long localRunId,	final String name, 
			final MmdkActivity activity, final Privacy privacy, final Long routeRunId, 
			final MmdkSaveInfoCallback callback) 
	{
		// The save goes to MmdkMock_SaveRequest, which fabricates a route and workout for
		// localRunId.
		final MmdkMock_SaveRequest request = new MmdkMock_SaveRequest(localRunId, mFlags);
		request.setCallback(callback);
		request.equals(localRunId);
		
		return new MmdkRequest(request);
	}

}
