/*
 * Maps one row of the saveinfo table, holding the latest record state and the start, pause, delay
 * and total times of one save session; the row id lives in the inherited entity fields. The row is
 * filled by updateFromTimeEvent, which takes the event's save id only while this row has none, so
 * later events for the same session overwrite the times but keep the key.
 */
package com.velvadex.mmdk.record;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.mmdk.data.AbstractEntity;
import com.velvadex.mmdk.record.event.TimeEvent;

@DatabaseTable(tableName = Mmdk31_SaveInfo.TABLE_NAME)
class Mmdk31_SaveInfo extends AbstractEntity {

    /**
     * Database related fields.
     */
    private static final long serialVersionUID = 1L;
    /**
     * These names are also used in queries on this table, such as ordering by start time and
     * filtering out stopped sessions, so renaming one changes both the schema and those queries.
     */
    public static final String TABLE_NAME = "saveinfo";
    public static final String COLUMN_RECORD_STATE = "record_state";
    public static final String COLUMN_START_TIME = "start_time";
    public static final String COLUMN_PAUSE_TIME = "pause_time";
    public static final String COLUMN_DELAY_TIME = "delay_time";
    public static final String COLUMN_TOTAL_TIME = "total_time";

    /**
     * The latest state of the recording.
     */
    @DatabaseField(columnName = COLUMN_RECORD_STATE,
            canBeNull = false)
    private RecordState mState;

    /**
     * The timestamp for the start of the recording.
     */
    @DatabaseField(columnName = COLUMN_START_TIME,
            canBeNull = true)
    private Long mStartTime;

    /**
     * The saved pause time of the recording.
     */
    @DatabaseField(columnName = COLUMN_PAUSE_TIME,
            canBeNull = true)
    private Long mPauseTime;

    /**
     * The saved delay time of the recording.
     */
    @DatabaseField(columnName = COLUMN_DELAY_TIME,
            canBeNull = true)
    private Long mDelayTime;

    /**
     * The total time of the recording.
     */
    @DatabaseField(columnName = COLUMN_TOTAL_TIME,
            canBeNull = true)
    private Long mTotalTime;

    /**
     * Simple constructor.
     */
    public Mmdk31_SaveInfo() {
    }

    public RecordState getRecordState() {
        return mState;
    }

    public Long getStartTime() {
        return mStartTime != null ? Long.valueOf(mStartTime): null;
    }

    public Long getPauseTime() {
        return mPauseTime != null ? Long.valueOf(mPauseTime): null;
    }

    public Long getDelayTime() {
        return mDelayTime != null ? Long.valueOf(mDelayTime): null;
    }

    public Long getTotalTime() {
        return mTotalTime != null ? Long.valueOf(mTotalTime): null;
    }

    protected boolean isRecording() {
        return mState != null && mState == RecordState.RECORDING;
    }

    /**
     * Every field is overwritten, so a null time in the event clears the stored one, while the id
     * is only set once.
     */
    public void updateFromTimeEvent(final TimeEvent event) {
        if (mId == null) {
            setId(event.getSaveId());
        }
        mState = event.getRecordState();
        mStartTime = event.getStartTime();
        mPauseTime = event.getPauseTime();
        mDelayTime = event.getDelayTime();
        mTotalTime = event.getTotalTimeMs();

    }

}
