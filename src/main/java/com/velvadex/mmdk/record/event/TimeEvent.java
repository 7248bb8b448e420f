package com.velvadex.mmdk.record.event;

import com.velvadex.mmdk.data.AbstractEvent;
import com.velvadex.mmdk.record.RecordState;

/**
 * The event class for any update to the recorded and elapsed times.
 */
public class TimeEvent extends AbstractEvent {

	// The current record state.
	private RecordState mState;
	
	// The save id.
	private Long mSaveId;
	
	// The start time in milliseconds since epoch.
	private long mStartTime;
	
	// The pause time in milliseconds since epoch.
	private long mPauseTime;
	
	// The time in milliseconds that the recording has been delayed.
	private long mDelayTime;

	// The total time in milliseconds since start time.
	private long mTotalTime;

	/**
	 * Ctor.
	 * @param time The event time in milliseconds since epoch.
	 * @param saveState The current save state.
	 * @param saveId The save id.
	 * @param startTime The start time in milliseconds since epoch.
	 * @param pauseTime The pause time in milliseconds since epoch.
	 * @param delayTime The delayed time in milliseconds.
	 * @param totalTime The total time in milliseconds since start time.
	 */
	public TimeEvent(long time, RecordState saveState, Long saveId, long startTime, long pauseTime, 
			long delayTime, long totalTime) {
		super(time);
		// A null save id stays null; getSaveId turns it into 0.
		mSaveId = saveId != null ? new Long(saveId) : null;
		mState = saveState;
		mStartTime = startTime;
		mPauseTime = pauseTime;
		mDelayTime = delayTime;
		mTotalTime = totalTime;
	}

	@Override
	public String getEventName() {
		return "TimeEvent";
	}

	/**
	 * Returns the current record state.
	 * @return The state.
	 */
	public RecordState getRecordState() {
		return mState;
	}

	/**
	 * Returns the save id, or 0 if none is set.
	 * @return The save id.
	 */
	public long getSaveId() {
		// A missing id and an id of 0 look the same to callers, so 0 can't be used as a real id.
		return mSaveId != null ? mSaveId : 0;
	}

	/**
	 * Gets the start time.
	 * @return The start time in milliseconds since epoch.
	 */
	public long getStartTime() {
		return mStartTime;
	}
	
	/**
	 * Gets the pause time.
	 * @return The pause time in milliseconds since epoch.
	 */
	public long getPauseTime() {
		return mPauseTime;
	}
	
	/**
	 * Gets the delayed time.
	 * @return The delayed time in milliseconds.
	 */
	public long getDelayTime() {
		return mDelayTime;
	}

	/**
	 * Gets the total time in milliseconds.
	 * @return Total time in ms.
	 */
	public long getTotalTimeMs() {
		return mTotalTime;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getEventName());
		builder.append(": ");
		// Prints the raw field, so a missing id shows as "null" here even though getSaveId reports
		// 0.
		builder.append(mSaveId);
		builder.append(", ");
		builder.append(mState);
		builder.append(", ");
		builder.append(mTotalTime);
		return builder.toString();
	}
}
