/*
 * Alarm-driven broadcast receiver that replays saved retrievals. schedule arms a one-shot wake-up
 * alarm 30 seconds out, unless a matching pending intent already exists. When the alarm fires,
 * onReceive hands the work to a ProcessPendingTask, whose onExecute runs processPending. That
 * method retries every record whose next-retry time has passed by rebuilding its retriever through
 * the app factory and calling retry. It then re-reads the table and arms another alarm while any
 * records remain.
 */
package com.velvadex.mmdk.request;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.MmdkFactory;
import com.velvadex.mmdk.utils.Log;

import java.util.List;

public class Retry extends BroadcastReceiver {

    private static final long ALARM_PERIOD = 30000;

    public static void schedule(Context c) {
        if (!isAlarmScheduled(c)) {
            scheduleRetry(c);
        }
    }

    private static Intent createIntent(Context c) {
        return new Intent(c, Retry.class);
    }

    private static PendingIntent getPendingIntent(Context c) {
        Intent retryIntent = createIntent(c);

        // The same explicit intent and request code 0 are used here and in isAlarmScheduled, so
        // both refer to the same pending intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 0, retryIntent, 0);
        return pendingIntent;
    }

    private static void scheduleRetry(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(c);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_PERIOD, pendingIntent);

        Log.log("Retry class scheduled");
    }

    private static boolean isAlarmScheduled(Context c) {
        Intent retryIntent = createIntent(c);
        // FLAG_NO_CREATE makes this a lookup only: it returns null instead of creating a pending
        // intent when none matches.
        PendingIntent exists = PendingIntent.getBroadcast(c, 0, retryIntent, PendingIntent.FLAG_NO_CREATE);
        return exists != null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.log(this.getClass().getSimpleName() + " onReceive recieved");
        new
                ProcessPendingTask(context, intent).execute();
    }

    protected void processPending(Context context, Intent intent) {
        List<RetrieverRetryRecord> retryList = getPendingList(context);

        if ((retryList != null) && (retryList.size() > 0)) {
            for (RetrieverRetryRecord rrr : retryList) {
                if (System.currentTimeMillis() >= rrr.getRetryTime().getTime()) {
                    processRecord(rrr);
                }
            }
        }

        // Reloaded because the retries just run may have deleted or rescheduled rows. Paused
        // records still count, so their presence alone keeps the alarm re-arming every 30 seconds.
        retryList = getPendingList(context);

        if ((retryList != null) && (retryList.size() > 0)) {
            scheduleRetry(context);
        }
    }

    protected List<RetrieverRetryRecord> getPendingList(Context context) {
        List<RetrieverRetryRecord> retryList = RetrieverRetryRecord.getList(context);
        return retryList;
    }

    /**
     * Returns null when the factory lookup throws IllegalArgumentException. The record is then
     * skipped and stays in the table for the next pass.
     */
    protected RetrieverRetriable<?, ?, ?> getRetriable(String factory, String retriever) {
        RetrieverRetriable<?, ?, ?> retriable = null;

        MmdkFactory appFactory = Mmdk.getFactory();
        try {
            RetrieverFactory retrieverFactory = appFactory.getRetrieverFactory(factory);
            retriable = (RetrieverRetriable<?, ?, ?>) retrieverFactory.getRetrieverRetriable(retriever);
        } catch (IllegalArgumentException e) {
            Log.exception(e);
        }

        return retriable;
    }

    protected void processRecord(RetrieverRetryRecord rrr) {
        Log.log("Processing record (" + rrr.getId() + ") " + rrr.getFactory() + "-" + rrr.getRetriever() + "-" + rrr.getState());

        RetrieverRetriable<?, ?, ?> retriable = getRetriable(rrr.getFactory(), rrr.getRetriever());

        if (retriable != null) {
            // Passing the record id makes the retriever update or delete this same row rather than
            // insert a new one.
            retriable.retry(rrr.getId(), rrr.getState());
        }
    }

    @SuppressWarnings("unused")
    class ProcessPendingTask extends Request<Void, Void, Void> {

        private Context mContext;
        private Intent mIntent;

        ProcessPendingTask(Context c, Intent intent) {
            mContext = c;
            mIntent = intent;
        }

        @Override
        protected Void onExecute(Void... params) {
            processPending(mContext, mIntent);
            return null;
        }
    }

}
