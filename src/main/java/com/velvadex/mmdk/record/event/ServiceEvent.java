package com.velvadex.mmdk.record.event;

import com.velvadex.mmdk.data.AbstractEvent;

/**
 * The event class for an event which changes the state of the service.
 */
public class ServiceEvent extends AbstractEvent {
	
	// State of the service
	private ServiceState mServiceState;
	
	// The state of the service.
	public static enum ServiceState { 
		/**
		 * Only these two states exist, so code that switches on them has to handle both.
		 */
		SERVICE_STARTED, SERVICE_STOPPED 
	};
	
	/**
	 * Ctor.
	 * @param millis The event time in milliseconds since epoch.
	 * @param state The state of the service.
	 */
	public ServiceEvent(long millis, ServiceState state) {
		// The time is passed to the base class as milliseconds since epoch.
		super(millis);
		mServiceState = state;
	}

	/**
	 * Returns the current state of the service.
	 * @return The state of the service.
	 */
	public ServiceState getServiceState() {
		return mServiceState;
	}

	@Override
	public String getEventName() {
		return "ServiceEvent";
	}

}
