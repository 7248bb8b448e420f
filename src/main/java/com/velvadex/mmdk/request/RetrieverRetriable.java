/*
 * Base for retrievers whose work can be saved and resumed later. A fresh call goes through
 * retrieveData, which loads the key and runs retrieve(). A resumed call comes from Retry through
 * retry(), which restores the saved state string and remembers the record id. setRetry and
 * saveState write the factory name, retriever name and state into a RetrieverRetryRecord so that
 * Retry can rebuild an instance. setComplete deletes that record, and mRecordId ties all of these
 * calls on one instance to the same row.
 */
package com.velvadex.mmdk.request;

import android.content.Context;

import com.velvadex.mmdk.MmdkCallback;

@SuppressWarnings("unused")
public abstract class RetrieverRetriable<KEY, DATA, CALLBACK extends MmdkCallback<DATA>> extends Retriever<KEY, DATA, CALLBACK>  {

    /**
     * Null until a record is saved or retry() supplies one. While it is null, setComplete deletes
     * nothing and setRetry inserts a new row.
     */
    private Long mRecordId = null;
    protected Context mAppContext;

    public RetrieverRetriable(Context c, int cacheMode) {
        super(cacheMode);

        mAppContext = c.getApplicationContext();
    }

    public DATA retry(Long recordId, String state) {
        mRecordId = recordId;

        loadState(state);
        return retrieve();
    }

    @Override
    public DATA retrieveData(KEY key) {
        loadData(key);
        return retrieve();
    }

    protected void setComplete() {
        if (mRecordId != null) {
            RetrieverRetryRecordDao rrrDao = new RetrieverRetryRecordDao(mAppContext);
            rrrDao.delete(mRecordId);
        }
    }

    protected void setRetry() {
        RetrieverRetryRecordDao rrrDao = new RetrieverRetryRecordDao(mAppContext);
        RetrieverRetryRecord rrr;
        
        if (mRecordId != null) {
            rrr = rrrDao.get(mRecordId);
        } else {
            rrr = new RetrieverRetryRecord();
        }

        updateStateData(rrr);
        updateRetryData(rrr);

        // The id is kept and the alarm scheduled only when a row was actually written. A failed
        // save returns 0 and leaves both unchanged.
        if (rrrDao.createUpdate(rrr) > 0) {
            mRecordId = rrr.getId();
            Retry.schedule(mAppContext);
        }
    }

    /**
     * Unlike setRetry, this leaves the backoff alone. A newly created record therefore keeps its
     * next-retry time at Long.MAX_VALUE, and Retry never finds it due.
     */
    protected int saveState() {
        RetrieverRetryRecordDao rrrDao = new RetrieverRetryRecordDao(mAppContext);
        RetrieverRetryRecord rrr;

        if (mRecordId != null) {
            rrr = rrrDao.get(mRecordId);
        } else {
            rrr = new RetrieverRetryRecord();
        }
        
        updateStateData(rrr);
        int retValue = rrrDao.createUpdate(rrr);
        mRecordId = rrr.getId();
        
        return retValue;
    }

    private void updateStateData(RetrieverRetryRecord rrr) {
        rrr.setFactory(getFactory());
        rrr.setRetriever(getRetriever());
        rrr.setState(getState());
    }

    private void updateRetryData(RetrieverRetryRecord rrr) {
        rrr.updateRetryPeriod();
    }

    abstract protected DATA retrieve();

    abstract protected boolean loadState(String state);
    abstract protected boolean loadData(KEY key);

    /**
     * These names are stored with the record, and Retry later passes them to the app factory's
     * lookup, so they must name something that lookup resolves.
     */
    abstract protected String getFactory();
    abstract protected String getRetriever();
    abstract protected String getState();
}
