/*
 * Answers an activity search either from the local database or from the in-memory activity cache
 * held by MmdkWorkoutManager. retrieveData checks the state of both and reports an error when the
 * cache is missing or expired. It queries the database when both are current, or when the search
 * asks for user-accessed activities. In every other case it filters the cache in memory.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.data.DataState;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.error.MmdkExceptionDataExpired;
import com.velvadex.mmdk.error.MmdkExceptionDataMissing;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

class ActivityEntityListRetriever extends MmdkActivityManager.AbstractActivityListRetriever {

    private Context mAppContext;

    public ActivityEntityListRetriever(Context appContext, int flags) {
        super(flags);
        mAppContext = appContext;
    }

    @Override
    protected List<MmdkActivity> retrieveData(MmdkActivitySearch filter) {
        MmdkWorkoutManager manager = getWorkoutManager();

        //a missing or expired cache is an error;
        //a current cache and db, or a user-accessed filter, is served from the db;
        //otherwise the cache is filtered
        DataState cacheDS = manager.getActivityDataState();
        DataState dbDS = manager.getActivityDatabaseDataState();
        List<MmdkActivity> list = null;

        // With a missing or expired cache the result is null and only the error is set, even for a
        // user-accessed search.
        if (cacheDS == DataState.MISSING) {
            setError(MmdkErrorType.EXCEPTION_THROWN, new MmdkExceptionDataMissing());
        } else if (cacheDS == DataState.EXPIRED) {
            setError(MmdkErrorType.EXCEPTION_THROWN, new MmdkExceptionDataExpired());
        } else if (cacheDS == DataState.CURRENT && dbDS == DataState.CURRENT) {
            list = (List<MmdkActivity>) buildListFromDb(filter);
        } else if (MmdkActivitySearch.MmdkActivityType.USER_ACCESSED == filter.getActivityType()) {
            list = (List<MmdkActivity>) buildListFromDb(filter);
        } else {
            list = buildListFromCache(filter);
        }
        return list;
    }

    protected List<MmdkActivity> buildListFromCache(MmdkActivitySearch filter) {
        // A new list is returned, so callers may change it without touching the unmodifiable
        // cache.
        List<MmdkActivity> list = new LinkedList<MmdkActivity>();
        Collection<MmdkActivity> activities = MmdkWorkoutManager.getUnmodifiableCache();
        for (MmdkActivity activity : activities) {
            if (filter.doesActivityFit(activity)) {
                list.add(activity);
            }
        }
        return list;
    }

    protected List<?> buildListFromDb(MmdkActivitySearch filter) {
        ActivityEntityDao dao = new ActivityEntityDao(mAppContext);
        return dao.getList(filter);
    }

    protected Database getDatabase() {
        return Database.getInstance(mAppContext);
    }

    protected MmdkWorkoutManager getWorkoutManager() {
        // A new manager is built on each call, using this retriever's flags with the lowest bit
        // set.
        return new MmdkWorkoutManager(mAppContext, null, mFlags | 1);
    }

}
