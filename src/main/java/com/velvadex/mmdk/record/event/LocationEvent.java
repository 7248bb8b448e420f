/*
 * Wraps a location and its event time for delivery as an event, keeping the given Location
 * reference without copying it; toString prints the event name, then the location in brackets.
 */
package com.velvadex.mmdk.record.event;

import android.location.Location;

import com.velvadex.mmdk.data.AbstractEvent;

public class LocationEvent extends AbstractEvent {
	
	//the current location
	private Location mCurrentLocation;
	
	public LocationEvent(long time, Location currentLocation) {
		super(time);
		mCurrentLocation = currentLocation;
	}
	
	@Override
	public String getEventName() {
		return "LocationEvent";
	}
	
	public Location getCurrentLocation() {
		return mCurrentLocation;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getEventName());
		builder.append(": ");
		builder.append("[");
		// A null location prints as the text null here instead of throwing.
		builder.append(mCurrentLocation != null ? mCurrentLocation.toString() : "null");
		builder.append("]");

		return builder.toString();
	}

}
