package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkManager;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.DataState;
import com.velvadex.mmdk.error.MmdkExceptionDataExpired;
import com.velvadex.mmdk.error.MmdkExceptionDataMissing;
import com.velvadex.mmdk.request.Retriever;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MmdkActivityManager implements MmdkManager
{
	
	// These magic numbers describe how long a list of activities is considered new, old and expired.
	// After OLD the data is still returned, but is reported as old.
	// After EXPIRED no data will be returned.
	private static final long ACTIVITIES_MARKED_OLD = 1000L * 60L * 60L * 24L * 7L;
	/**
	 * 14 days in milliseconds (1000*60*60*24*14 = 1,209,600,000); the OLD mark above is 7 days, or
	 * 604,800,000.
	 */
	private static final long ACTIVITIES_MARKED_EXPIRED = 1000L * 60L * 60L * 24L * 14L;
	
	/**
	 * Guards sActivityMap, which is static and shared by every manager instance.
	 */
	private static final Object LOCK_MAP = new Object();
	
	/**
	 * Null until a full list has been set, so until then the state comes from the database.
	 */
	private static DataState sActivityDataState = null;
	private static Map<Long, MmdkActivity> sActivityMap = null;
	
	private Context mAppContext;
	private ActivityRetrieverFactory mActivityFactory;
	
	public MmdkActivityManager(Context appContext, MmdkSignature signature, int flags)
	{
		mAppContext = appContext;
		mActivityFactory = new ActivityRetrieverFactory(appContext, signature, flags);
	}

    /**
     * Get an activity based on its activity Id. Activities are cached in memory once loaded into memory.
     * They can also be loaded from a database. A Database DataState can be found in {@link #getActivityDataState()}.
     * @param activityId
     * @return
     */
    public MmdkActivity getActivity(Long activityId) throws MmdkExceptionDataMissing, MmdkExceptionDataExpired
    {
    	// Only the state decides whether to throw; OLD data is still returned.
    	DataState dataState = this.getActivityDataState();
    	if(dataState == DataState.MISSING)
    	{
    		throw new MmdkExceptionDataMissing();
    	}
    	else if(dataState == DataState.EXPIRED)
    	{
    		throw new MmdkExceptionDataExpired();
    	}
    	
    	MmdkActivity activity = null;
    	
    	// The current version of the data is loaded into memory
    	// This helps speed up access to the activities themselves
    	activity = MmdkActivityManager.getActivityFromMap(activityId);
    	if(activity == null)
    	{
    		// The activities are not loaded into memory
    		// Attempt to retrieve the activity based on the database data
    		ActivityEntityDao dao = new ActivityEntityDao(mAppContext);
    		// May still be null when the id is not in the database, and then null is returned.
    		activity = dao.get(activityId);
    		
    		if(activity != null)
    		{
    			// The data has been found and now should be put into memory
    			MmdkActivityManager.addActivityToMap(activity);
    		}
    	}

    	return activity;
	}
	
	/**
	 * Get the DataState based on the current status of the activity data in memory and in the database.
	 * @return
	 */
	public DataState getActivityDataState()
	{
		DataState state = null;
		
		if(MmdkActivityManager.sActivityDataState != null)
		{
			// The activity data has been fetched in the past and is currently in persistent memory
			// Return the currently in memory DataState
			state = MmdkActivityManager.sActivityDataState;
		}
		else
		{
			// Data has not currently been fetched into memory
			// Attempt to determine the status of the database data
			state = this.getActivityDatabaseDataState();
		}
		
		return state;
	}
	
	/**
	 * Get the DataState of the activity data in the database.
	 * @return
	 */
	protected DataState getActivityDatabaseDataState()
	{
		DataState dataState = null;
    	
    	// Get the settings entity which keeps track of when the list of activities have been updated
    	SettingsEntityDao settingsDao = new SettingsEntityDao(mAppContext);
    	SettingsEntity settings = settingsDao.get();
    	
    	if(settings == null)
    	{
    		// Immediately handle no settings found
    		// This really means that the DataState is missing
    		dataState = DataState.MISSING;
    	}
    	else
    	{
    		// Get the current time and the time of the last update
    		Date now = new Date();
        	// Last time the activity list was saved; the age of the data is measured from it.
        	Date lastUpdate = settings.getDateActivyUpdated();
        	
        	if(lastUpdate == null)
        	{
        		// No last update time is found
        		// This also really means that the DataState is missing
        		dataState = DataState.MISSING;
        	}
        	else
        	{
        		// Checked before OLD because any data that is expired is also past the OLD mark.
        		if(lastUpdate.getTime() + ACTIVITIES_MARKED_EXPIRED < now.getTime())
        		{
        			// If the delta time between now and the last update is longer than the time considered to be expired
        			dataState = DataState.EXPIRED;
        		}
        		else if(lastUpdate.getTime() + ACTIVITIES_MARKED_OLD < now.getTime())
        		{
        			// If the delta time between now and the last update is longer than the time considered to be old
        			dataState = DataState.OLD;
        		}
        		else
        		{
        			// The delta time does not fall within the time considered old
        			dataState = DataState.CURRENT;
        		}
        	}

    	}
    	
    	return dataState;
	}
	
	/**
	 * Get the MMDK Activity Search Builder
	 * @return The search builder.
	 */
	public MmdkActivitySearch getActivitySerach()
	{
		MmdkActivitySearch search = new MmdkActivitySearchImpl();
		return search;
	}
	
	/**
	 * Fetches the list of activities matching the search
	 * @param search The search criteria
	 * @param callback The callback that will handle the activity list data
	 * @return The request, or null if it is not running
	 */
	public MmdkRequest getActivityList(MmdkActivitySearch search, MmdkActivityListCallback callback)
	{
		// The factory returns null for an unknown id; GET_LIST always maps to a retriever here.
		AbstractActivityListRetriever retriever = (AbstractActivityListRetriever) mActivityFactory.getRetriever(ActivityRetrieverFactory.GET_LIST);
		retriever.setCallback(callback);
		retriever.execute(search);
		
		// A request that finishes or fails inside execute yields null, not an MmdkRequest.
		return retriever.isRunning() ? new MmdkRequest(retriever) : null;
	}
	
	/**
	 * Updates the access time of an activity. Uses the current time for the access time
	 * @param activityId The Id of the activity
	 * @param callback The callback for this session
	 * @return Ths request for updating the set accessed time 
	 */
	public MmdkRequest setActivityAccessed(Long activityId, MmdkActivitySetAccessedCallback callback)
	{
		AbstractActivitySetAccessed retriever = (AbstractActivitySetAccessed) mActivityFactory.getRetriever(ActivityRetrieverFactory.SET_ACCESSED_DATE);
		retriever.setCallback(callback);
		retriever.execute(activityId);
		
		return retriever.isRunning() ? new MmdkRequest(retriever) : null;
	}
	
	/**
	 * Updates the access time of an activity
	 * @param activityId The Id of the activity
	 * @param date The date to use for the last accessed date
	 * @param callback The callback for this session
	 * @return Ths request for updating the set accessed time 
	 */
	public MmdkRequest setActivityAccessed(Long activityId, Date date, MmdkActivitySetAccessedCallback callback)
	{
		// The date has to be set before execute runs.
		AbstractActivitySetAccessed retriever = (AbstractActivitySetAccessed) mActivityFactory.getRetriever(ActivityRetrieverFactory.SET_ACCESSED_DATE);
		retriever.setDate(date);
		retriever.setCallback(callback);
		retriever.execute(activityId);
		
		return retriever.isRunning() ? new MmdkRequest(retriever) : null;
	}
	
	/**
	 * Updates the activities from the server. The new list will be returned via the callback.
	 * @param callback The callback that will be triggered upon success or failure of the update
	 * @return The request that handles the updating process.
	 */
	public MmdkRequest updatActivities(MmdkActivityMapCallback callback)
	{
		AbstractActivityUpdateRetriever retriever = (AbstractActivityUpdateRetriever) mActivityFactory.getRetriever(ActivityRetrieverFactory.UPDATE);
		retriever.setCallback(callback);
		retriever.execute();
		
		return retriever.isRunning() ? new MmdkRequest(retriever) : null;
	}
	
	/**
	 * Add an MmdkActivity to the map of activities in memory.
	 * @param activity The MmdkActivity to add.
	 */
	private static void addActivityToMap(MmdkActivity activity)
	{
		synchronized(LOCK_MAP)
		{
			if(MmdkActivityManager.sActivityMap == null)
			{
				// Created on first use, so a single lookup can fill the cache before a full list
				// is loaded.
				MmdkActivityManager.sActivityMap = new HashMap<Long, MmdkActivity>();
			}
			MmdkActivityManager.sActivityMap.put(activity.getActivityId(), activity);
		}
	}
	
	/**
	 * Get an MmdkActivity from the map of activities in memory.
	 * @param activityId The Id of the activity.
	 * @return The activity for the Id. Null if the activity is not in memory.
	 */
	private static MmdkActivity getActivityFromMap(Long activityId)
	{
		MmdkActivity activity = null;
		
		synchronized(LOCK_MAP)
		{
			if(MmdkActivityManager.sActivityMap != null)
			{
				activity = MmdkActivityManager.sActivityMap.get(activityId);
			}
		}

		return activity;
	}
	
	/**
	 * Get an unmodifiable collection of the current MmdkActivities that are in memory.
	 * @return An unmodifiable collection of MmdkActivities.
	 */
	protected static Collection<MmdkActivity> getUnmodifiableCache()
	{
		Collection<MmdkActivity> map = null;
		
		synchronized(LOCK_MAP)
		{
			if(MmdkActivityManager.sActivityMap != null)
			{
				// A live view of the map's values; it follows later puts and isn't guarded by
				// LOCK_MAP once it has been returned.
				map = Collections.unmodifiableCollection(MmdkActivityManager.sActivityMap.values());
			}
		}
		
		return map;
	}
	
	/**
	 * Set the map of MmdkActivities in memory.
	 * @param activityMap The new map of activities to place in memory.
	 */
	protected static void setActivityMap(Map<Long, MmdkActivity> activityMap)
	{
		synchronized(LOCK_MAP)
		{
			MmdkActivityManager.sActivityMap = activityMap;

			// Putting in a map marks the cache CURRENT, whatever the age of its data; putting in
			// null falls back to the database state.
			if(activityMap != null)
			{
				// Set the activity DataState for the module.
				MmdkActivityManager.sActivityDataState = DataState.CURRENT;
			}
			else
			{
				// No activity map, not an activity DataState.
				MmdkActivityManager.sActivityDataState = null;
			}
		}
	}
	
	/**
	 * Convenience method to use for setting the activities map with a List
	 * @param activityList The List of activities to place in memory.
	 */
	protected static void updateActivityList(List<ActivityEntity> activityList)
	{
		// When two entries share an id, the later one in the list wins.
		HashMap<Long, MmdkActivity> map = new HashMap<Long, MmdkActivity>();
		for(MmdkActivity activity : activityList)
		{
			map.put(activity.getActivityId(), activity);
		}
		
		MmdkActivityManager.setActivityMap(map);
	}
	
	// INTERFACES
    /**
     * Handles the callbacks with a list of activities
     *
     */
    public interface MmdkActivityListCallback extends MmdkCallback<List<MmdkActivity>> {}
    
    /**
     * Handles the callback of updating the activity map
     *
     */
    public interface MmdkActivityMapCallback extends MmdkCallback<Boolean> {}
    
    /**
     * Handles the callback of setting the accessed date of an activity
     *
     */
    public interface MmdkActivitySetAccessedCallback extends MmdkCallback<Boolean> {}
    
    // RETRIEVERS
	public abstract static class AbstractActivityListRetriever extends Retriever<MmdkActivitySearch, List<MmdkActivity>, MmdkActivityListCallback>
	{
		public AbstractActivityListRetriever(int flags)
		{
			super(flags);
		}
		
	}
	
	public abstract static class AbstractActivityUpdateRetriever extends Retriever<Void, Boolean, MmdkActivityMapCallback>
	{
		public AbstractActivityUpdateRetriever(int flags)
		{
			super(flags);
		}
		
	}

	/**
	 * Sets the accessed date of an activity
	 */
	public abstract static class AbstractActivitySetAccessed extends Retriever<Long, Boolean, MmdkActivitySetAccessedCallback>
	{
		public AbstractActivitySetAccessed(int flags)
		{
			super(flags);
		}
		
		public abstract void setDate(Date date);
	}
}
