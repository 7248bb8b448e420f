/*
 * Records that the user opened an activity by stamping its accessed date and saving the entity to
 * the database. This makes the activity appear in user-accessed searches and in recent ordering.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.error.MmdkExceptionDataExpired;
import com.velvadex.mmdk.error.MmdkExceptionDataMissing;

import java.util.Date;

public class ActivityEntitySetAccessedRetriever extends MmdkActivityManager.AbstractActivitySetAccessed {

    private MmdkWorkoutManager mManager;
    private ActivityEntityDao mDao;
    /**
     * Set once at construction, so every call on one instance stamps the same time unless setDate
     * changes it.
     */
    private Date mDate = new Date();

    public ActivityEntitySetAccessedRetriever(Context appContext, int flags) {
        super(flags);
        mManager = new MmdkWorkoutManager(appContext, null, flags);
        mDao = new ActivityEntityDao(appContext);
    }

    @Override
    protected Boolean retrieveData(Long key) {
        Boolean result = null;
        try {
            // A missing or expired activity cache is reported as an error, and the result stays
            // null.
            ActivityEntity entity = (ActivityEntity) mManager.getActivity(key);
            entity.setAccessedDate(mDate);
            entity.setUpdateDate(new Date());
            result = mDao.createOrUpdate(entity);
        } catch (MmdkExceptionDataMissing ex) {
            setError(MmdkErrorType.EXCEPTION_THROWN, new MmdkExceptionDataMissing());
        } catch (MmdkExceptionDataExpired ex) {
            setError(MmdkErrorType.EXCEPTION_THROWN, new MmdkExceptionDataExpired());
        }
        return result;
    }

    @Override
    public void setDate(Date date) {
        // A null date makes the next call clear the accessed date instead of setting one.
        this.mDate = (date != null) ? new Date(date.getTime()) : null;
    }
}
