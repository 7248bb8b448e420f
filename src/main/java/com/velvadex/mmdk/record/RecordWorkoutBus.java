/*
 * Process-wide singleton around an Otto Bus with ThreadEnforcer.ANY, so the timer thread, the main
 * thread and loaders can all post and register. Each register, unregister and post call catches
 * RuntimeException and logs it. Otto throws, for example, when an object is unregistered that was
 * never registered, or when a second producer is registered for the same event type. The register
 * and unregister methods return false in those cases instead of throwing.
 */
package com.velvadex.mmdk.record;

import com.velvadex.mmdk.utils.Log;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * 
 * Bus for producing and consuming events associated with a workout.
 *
 */
class RecordWorkoutBus {
	
	private static RecordWorkoutBus sInstance;
	private Bus mBus = new Bus(ThreadEnforcer.ANY);
	
	private RecordWorkoutBus() {
	}
	
	protected synchronized static RecordWorkoutBus getInstance() {		
		if(sInstance == null) {
			sInstance = new RecordWorkoutBus();
		}
		return sInstance;
	}
	
	/**
	 * registerProducer and registerReceiver make the same register call; only the name differs.
	 */
	protected boolean registerProducer(Object producer) {
		boolean result = true;
		try {
			mBus.register(producer);
		} catch (RuntimeException e) {
			Log.log(e);
			result = false;
		}
		return result;
	}
	
	protected boolean registerReceiver(Object receiver) {
		boolean result = true;
		
		try {
			mBus.register(receiver);
		} catch (RuntimeException e) {
			Log.log(e);
			result = false;
		}
		return result;
	}
		
	protected boolean unregisterProducer(Object producer) {
		boolean result = true;
		try {
			mBus.unregister(producer);
		} catch (RuntimeException e) {
			Log.log(e);
			result = false;
		}
		return result;
	}
	
	protected boolean unregisterReceiver(Object receiver) {
		boolean result = true;
		try {
			mBus.unregister(receiver);
		} catch (RuntimeException e) {
			Log.log(e);
			result = false;
		}
		return result;
	}
	
	/**
	 * An exception thrown by a subscriber is logged here, and post returns normally.
	 */
	protected void post(Object event) {
		try {
			mBus.post(event);
		} catch (RuntimeException e) {
			Log.log(e);
		}
		
	}
}
