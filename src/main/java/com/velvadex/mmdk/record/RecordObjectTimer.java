/*
 * Tracks a workout's active time, excluding paused spans, and posts a TimeEvent on the workout bus
 * at each state change and at each whole second of active time while recording. start, pause,
 * resume and stop move a RecordState machine. run reschedules itself on a background thread so
 * that ticks line up with whole seconds. The last stamp and total are cached so the @Produce
 * method can give current values to new subscribers.
 */
package com.velvadex.mmdk.record;

import com.velvadex.mmdk.data.BackgroundThread;
import com.velvadex.mmdk.record.event.TimeEvent;
import com.squareup.otto.Produce;

/**
 * 
 * Object that tracks a workouts timing information.
 *
 */
class RecordObjectTimer extends RecordObject implements Runnable {

	private BackgroundThread mTimerThread = new BackgroundThread();
	
	private Long mSaveId = null;
	// Offset returned by System.currentTimeMillis() when workout status changes occur.
	private RecordState mState = RecordState.STOPPED; 
	private long mStartTime = 0; 
	private long mPauseTime = 0; 
	/**
	 * Sum of all paused spans in ms, subtracted from elapsed wall time in getTotalTimeMs.
	 */
	private long mDelayTime = 0; 
	// Values from last update. These values are provided to new Otto bus
	// subscribers upon registration via @Produce to give current timer values.
	private long mLastStamp = 0;
	private long mLastTotal = 0;
	
	/**
	 * 
	 * Public constructor.
	 */
	public RecordObjectTimer() {
		mTimerThread.start();
	}
	
	@Override
	public void start() {
		if(mState == RecordState.STOPPED) {
			mStartTime = System.currentTimeMillis();
			mPauseTime = 0;
			mDelayTime = 0;
			mState = RecordState.RECORDING;
			mTimerThread.executTaskDelay(this, 1000);
			updateTimeEvent(mStartTime);
		}
	}
	
	@Override
	public void pause() {
		if(mState == RecordState.RECORDING) {
			mPauseTime = System.currentTimeMillis();
			mState = RecordState.PAUSED;
			mTimerThread.cancelPendingTask(this);
			updateTimeEvent(mPauseTime);
		}
	}
	
	@Override
	public void resume() {
		if(mState == RecordState.PAUSED) {
			long newStartTime = System.currentTimeMillis();
			mDelayTime += newStartTime - mPauseTime;
			mPauseTime = 0;
			mState = RecordState.RECORDING;
			long totalTime = getTotalTimeMs(newStartTime);
			// Delays the next tick to the next whole second of active time: a total of 2300 ms
			// gives a delay of 700 ms.
			mTimerThread.executTaskDelay(this, 1000 - (totalTime % 1000));
			updateTimeEvent(newStartTime);
		}
	}
	
	@Override
	public void stop() {
		mTimerThread.cancelPendingTask(this);
		mState = RecordState.STOPPED;
		// A stop while paused reports the total as of the pause, so the time spent paused before
		// stopping is not counted.
		if(mPauseTime != 0) {
			updateTimeEvent(mPauseTime);
		} else {
			updateTimeEvent(System.currentTimeMillis());
		}
	}
	
	@Override
	public void run() {
		long currentTime = System.currentTimeMillis();
		long totalTime = getTotalTimeMs(currentTime);
		// Cancelling first leaves exactly one pending tick even if run was triggered while another
		// was queued.
		mTimerThread.cancelPendingTask(this);
		mTimerThread.executTaskDelay(this, 1000 - (totalTime % 1000));
		updateTimeEvent(currentTime);
	}
	
	public void setSaveId(Long id) {
		mSaveId = id != null ? Long.valueOf(id) : null;
	}
	
	private long getTotalTimeMs(long currentTime) {
		return currentTime - mStartTime - mDelayTime;
	}
	
	public void updateTimeEvent(long stamp) {
		RecordWorkoutBus.getInstance().post(produceTimeEvent(stamp));
	}
	
	/**
	 * mLastStamp is the wall time of this update, while mLastTotal is computed from the given
	 * stamp, which may be an earlier pause time.
	 */
	public TimeEvent produceTimeEvent(long stamp) {
		mLastStamp = System.currentTimeMillis();
		mLastTotal = getTotalTimeMs(stamp);
		return produceTimeEvent();
	}
	
	@Produce
	public TimeEvent produceTimeEvent() {
		return new TimeEvent(mLastStamp, mState, mSaveId, mStartTime, mPauseTime, mDelayTime, mLastTotal); 
	}
}
