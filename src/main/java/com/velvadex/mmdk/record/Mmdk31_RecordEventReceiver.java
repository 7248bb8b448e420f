/*
 * Listens on an Otto bus for distance, location and timer events and stores them for the recording
 * session described by the current save info. Distance and location events each become one
 * time-series row, but only while that save info is recording and already has a database id. Timer
 * events move the session's record state forward and persist the save info. The receiver holds one
 * mutable Mmdk31_SaveInfo and replaces it with a new one when a session stops, so later events are
 * tied to the next session.
 */
package com.velvadex.mmdk.record;

import android.content.Context;

import com.velvadex.mmdk.record.event.DistanceEvent;
import com.velvadex.mmdk.record.event.LocationEvent;
import com.velvadex.mmdk.record.event.TimeEvent;
import com.squareup.otto.Subscribe;

/**
 * <p><b><i>Mmdk31_RecordEventReceiver</i></b></p>
 *
 */
class Mmdk31_RecordEventReceiver {


    //--------------------------------------------------------------
    // Class Data
    private Mmdk31_SaveInfoDao mSaveInfoDao;
    private Mmdk31_TimeSeriesDao mTimeSeriesDao;
    private Mmdk31_SaveInfo mInfo;


    //--------------------------------------------------------------
    // Lifecycle

    /**
     * Constructor.
     */
    public Mmdk31_RecordEventReceiver(Context context){
        this(context, null);
    }

    /**
     * Constructor.
     */
    public Mmdk31_RecordEventReceiver(Context context, Mmdk31_SaveInfo info){
        // A null info starts the receiver with a new, blank save info.
        mInfo = (info == null) ? new Mmdk31_SaveInfo() : info;
        mSaveInfoDao = new Mmdk31_SaveInfoDao(context);
        mTimeSeriesDao = new Mmdk31_TimeSeriesDao(context);
    }


    //--------------------------------------------------------------
    // Getters/Setters

    public Mmdk31_SaveInfo getSaveInfo() {
        return mInfo;
    }


    //--------------------------------------------------------------
    // Timer Events

    @Subscribe
    public void receiveDistanceEvent(DistanceEvent event) {

        if (mInfo.isRecording() && mInfo.getId() != null) {
            long saveId = mInfo.getId();
            long timeStamp = event.getTimeStamp();
            // The time offset is the event timestamp minus the start time and the delay time; for
            // example, timestamp 70000, start 10000 and delay 5000 give 55000. Only the two
            // distance columns are filled here, and the others stay null.
            Mmdk31_TimeSeries ts = new Mmdk31_TimeSeries(saveId,
                    timeStamp,
                    timeStamp - mInfo.getStartTime() - mInfo.getDelayTime(),
                    event.getMetersChanged(),
                    event.getMetersTotal(),
                    null, //speed
                    null, //hr
                    null, //power
                    null, //cadence
                    null); //location

            mTimeSeriesDao.add(ts);
        }
    }


    @Subscribe
    public void receiveLocationEvent(LocationEvent event) {

        if (mInfo.isRecording() && mInfo.getId() != null) {
            long saveId = mInfo.getId();
            long timeStamp = event.getTimeStamp();
            // Same as the distance case, except that only the location column is filled.
            Mmdk31_TimeSeries ts = new Mmdk31_TimeSeries(saveId,
                    timeStamp,
                    timeStamp - mInfo.getStartTime() - mInfo.getDelayTime(),
                    null, //distance
                    null, //total distance
                    null, //speed
                    null, //hr
                    null, //power
                    null, //cadence
                    event.getCurrentLocation());

            mTimeSeriesDao.add(ts);
        }
    }

    @Subscribe
    public void recieveTimerEvent(TimeEvent event) {

        // Only a change of record state is acted on, so repeated timer events with the same state
        // do not write to the database again.
        if (mInfo.getRecordState() != event.getRecordState()) {

            mInfo.updateFromTimeEvent(event);

            // update database
            mSaveInfoDao.createOrUpdate(mInfo);

            // Once the session has been saved as stopped, a new save info replaces it, so the next
            // recording does not reuse the stopped row.
            if (mInfo.getRecordState() == RecordState.STOPPED) {
                mInfo = new Mmdk31_SaveInfo();
            }
        }

    }

}
