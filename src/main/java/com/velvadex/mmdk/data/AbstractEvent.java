package com.velvadex.mmdk.data;

/**
 * An abstract event triggered by the VelvaDex SDK
 */
public abstract class AbstractEvent {
	
	/** Time stamp of when event occurred */
	protected long mTimeStamp;
	
	/**
	 * Key constructor
	 * @param timeStamp
	 */
	protected AbstractEvent(long timeStamp) {
		// Fixed at construction. This class has no setter, though subclasses can write the
		// protected field.
		mTimeStamp = timeStamp;
	}
	
	/**
	 * @return event name
	 */
	public abstract String getEventName();
	
	/**
	 * @return timestamp
	 */
	public long getTimeStamp() {
		return mTimeStamp;
	}
	
}
