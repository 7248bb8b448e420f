package com.velvadex.mmdk.record.event;

import com.velvadex.mmdk.data.AbstractEvent;

/**
 * The event class for any change in the total distance.
 */
public class DistanceEvent extends AbstractEvent {

	// The meters change that caused this event.
	private Double mMetersChanged;
	
	// The meters total.
	private Double mMetersTotal;
	
	// Ctor.
	public DistanceEvent(long time, Double metersChanged, Double metersTotal) {
		// Both values are kept as given, so either may be null and the getters pass null straight
		// back.
		super(time);
		mMetersChanged = metersChanged;
		mMetersTotal = metersTotal;
	}

	@Override
	public String getEventName() {
		return "DistanceEvent";
	}

	/**
	 * @return The distance in meters that triggered this event.
	 */
	public Double getMetersChanged() {
		return mMetersChanged;
	}
	
	/**
	 * @return The total distance in meters.
	 */
	public Double getMetersTotal(){
		return mMetersTotal;
	}

	@Override
	public String toString() {
		// Null values print as "null"; the output is only the class name, change and total.
		return getClass().getSimpleName() + ": " + mMetersChanged + ", " + mMetersTotal;
	}
}
