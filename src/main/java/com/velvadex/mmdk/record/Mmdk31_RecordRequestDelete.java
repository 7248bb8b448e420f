/*
 * Deletes a locally stored recording: first the save-info row for the key, then all of its
 * time-series rows. The outcome is reported through the request status of a delete result. A null
 * key returns null.
 */
package com.velvadex.mmdk.record;

import android.content.Context;

import com.velvadex.mmdk.request.RequestStatus;

/**
 * <p><b><i>Mmdk31_RecordRequestDelete</i></b></p>
 *
 */
class Mmdk31_RecordRequestDelete extends MmdkRecordManager.MmdkRecordRequestDelete {

    //--------------------------------------------------------------
    // Class Data

    private Context mAppContext;

    //--------------------------------------------------------------
    // Lifecycle

    /**
     * Constructor.
     */
    public Mmdk31_RecordRequestDelete(Context appContext, int flags) {
        super(flags);
        mAppContext = appContext;
    }


    //--------------------------------------------------------------
    // Retriever Methods

    @Override
    protected MmdkRecordResultDelete retrieveData(Long key) {

        Mmdk31_RecordResultDelete result = null;

        if (key != null) {

            result = new Mmdk31_RecordResultDelete(key);
            result.setRequestStatus(RequestStatus.IN_PROGRESS);

            // When no row is deleted, this counts as failure only if the save info still exists
            // afterwards, so deleting a record that is already gone still succeeds.
            if (result.getRequestStatus() == RequestStatus.IN_PROGRESS) {
                Mmdk31_SaveInfoDao saveDao = new Mmdk31_SaveInfoDao(mAppContext);
                int deleted = saveDao.delete(key);
                if (deleted <= 0) {
                    Mmdk31_SaveInfo info = saveDao.getSaveInfo(key);
                    if (info != null) {
                        result.setRequestStatus(RequestStatus.FAILED);
                    }
                }
            }

            // Time-series rows are removed only once the save info is gone, so a failed delete
            // leaves both the save info and its points in place.
            if (result.getRequestStatus() == RequestStatus.IN_PROGRESS) {
                Mmdk31_TimeSeriesDao timeSeriesDao = new Mmdk31_TimeSeriesDao(mAppContext);
                timeSeriesDao.deleteFromSaveId(key);
            }

            // Any result still in progress at this point has passed both steps and is marked
            // SUCCESS.
            if (result.getRequestStatus() == RequestStatus.IN_PROGRESS) {
                result.setRequestStatus(RequestStatus.SUCCESS);
            }
        }

        return result;
    }
}
