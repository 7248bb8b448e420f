/*
 * Persisted row describing one pending retrieval: which factory and retriever to rebuild, the
 * state string to restore, and an exponential backoff schedule. updateRetryPeriod sets the next
 * attempt from the current period and then doubles the period up to a cap. pauseRetryPeriod and
 * unpauseRetryPeriod move the next attempt to never and back again.
 */
package com.velvadex.mmdk.request;

import android.content.Context;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.mmdk.data.AbstractEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
@DatabaseTable(tableName = RetrieverRetryRecord.TABLE_NAME)
public class RetrieverRetryRecord  extends AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    final public static long MIN_RETRY_PERIOD = 30 * 1000;
    private static final long MAX_RETRY_PERIOD = 16 * 60 * 1000;

    public static final String TABLE_NAME = "retriever_retry";
    public static final String COLUMN_NEXT_RETRY = "next_retry";
    public static final String COLUMN_RETRY_PERIOD = "retry_period";
    public static final String COLUMN_FACTORY = "factory";
    public static final String COLUMN_RETRIEVER = "retriever";
    public static final String COLUMN_STATE = "state";

    @DatabaseField(
        columnName = COLUMN_FACTORY,
        canBeNull = false
    )
    private String mFactoryId;

    @DatabaseField(
        columnName = COLUMN_RETRIEVER,
        canBeNull = false
    )
    private String mRetrieverId;

    @DatabaseField(
            columnName = COLUMN_STATE,
            canBeNull = false
        )
    private String mState;

    /**
     * Defaults to the far future, so a record saved without a backoff step is never due and sorts
     * last when the list is ordered by this column.
     */
    @DatabaseField(
            columnName = COLUMN_NEXT_RETRY,
            dataType = DataType.DATE_LONG,
            canBeNull = false
        )
    private Date mNextRetry = new Date(Long.MAX_VALUE);

    @DatabaseField(
            columnName = COLUMN_RETRY_PERIOD,
            canBeNull = false
        )
    private Long mRetryPeriod = MIN_RETRY_PERIOD;

    public static List<RetrieverRetryRecord> getList(Context context) {
        RetrieverRetryRecordDao rrrDao = new RetrieverRetryRecordDao(context);
        List<RetrieverRetryRecord> list = rrrDao.getList();
        return list;
    }

    /**
     * Returns a new Date so callers cannot change the stored one.
     */
    public Date getRetryTime() {
        return new Date(mNextRetry.getTime());
    }

    public String getFactory() {
        return mFactoryId;
    }

    public String getRetriever() {
        return mRetrieverId;
    }

    public String getState() {
        return mState;
    }
    
    public void setFactory(String value) {
        mFactoryId = value;
    }

    public void setRetriever(String value) {
        mRetrieverId = value;
    }
    
    public void setState(String value) {
        mState = value;
    }

    public void pauseRetryPeriod() {
        mNextRetry = new Date(Long.MAX_VALUE);
    }

    /**
     * Unlike updateRetryPeriod, this resumes with the current period without growing it.
     */
    public void unpauseRetryPeriod() {
        mNextRetry = new Date(System.currentTimeMillis() + mRetryPeriod);
    }

    /**
     * The next attempt uses the period before doubling. Starting from 30 s, the successive delays
     * are 30 s, 60 s, 120 s, 240 s and 480 s, then 960 s (16 minutes) for every later call. At
     * that point 480 doubled equals the cap, and the cap check stops any further growth.
     */
    public void updateRetryPeriod() {
        mNextRetry = new Date(System.currentTimeMillis() + mRetryPeriod);
        if (mRetryPeriod < MAX_RETRY_PERIOD) {
            mRetryPeriod = mRetryPeriod * 2;
            if (mRetryPeriod > MAX_RETRY_PERIOD) {
                mRetryPeriod = MAX_RETRY_PERIOD;
            }
        }
    }

}
