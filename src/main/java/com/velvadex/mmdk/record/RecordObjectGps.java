/*
 * Captures location for a workout: sums distance between successive fixes while recording and
 * publishes location, distance and GPS status events on the RecordWorkoutBus. start, pause, resume
 * and stop only toggle the recording flag and reset totals. Location delivery is set up separately
 * by startLocationUpdates, which registers one listener for GPS updates and, when
 * Device.shouldUseWifi allows, network updates on the GpsThread looper, and also registers it as a
 * bus producer; stopLocationUpdates undoes all three. The listener reads and updates the outer
 * fields mIsRecording, mMetersTotal and mLastLocation on each fix.
 */
package com.velvadex.mmdk.record;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.velvadex.mmdk.data.AbstractEvent;
import com.velvadex.mmdk.data.BackgroundThread;
import com.velvadex.mmdk.data.MovingAverage;
import com.velvadex.mmdk.record.event.DistanceEvent;
import com.velvadex.mmdk.record.event.GpsStatusEvent;
import com.velvadex.mmdk.record.event.LocationEvent;
import com.velvadex.mmdk.utils.Device;
import com.velvadex.mmdk.utils.Log;
import com.squareup.otto.Produce;

class RecordObjectGps extends RecordObject {

	/**
	 * Written by start, pause, resume and stop, and read by the listener's location callback.
	 */
	private boolean mIsRecording = false;
	private double mMetersTotal = 0.0;
	private Location mLastLocation = null;

	// Constants for GPS
	public static final long MINIMUM_TIME_BETWEEN_UPDATE_GPS = 1000;
	/**
	 * A minimum distance of 0 means updates are limited by time only: about one GPS fix per second
	 * and one network fix per 15 seconds.
	 */
	public static final float MINIMUM_DISTANCECHANGE_FOR_UPDATE_GPS = 0;

	public static final long MINIMUM_TIME_BETWEEN_UPDATE_NETWORK = 15000;
	public static final float MINIMUM_DISTANCECHANGE_FOR_UPDATE_NETWORK = 0;

	protected Context mAppContext;

	protected LocationManager mLocationManager;
	protected StatusListener mStatusListener;

	public RecordObjectGps(Context c) {
		// Copy the references
		mAppContext = c;

		// Initialize / create some of the objects we will need
		mLocationManager = createLocationManager(mAppContext);
		mStatusListener = createLocationListener(mAppContext);

	}

	@Override
	public void start() {
		// Starting zeroes the distance and drops the last fix, so the first fix after start is
		// only a baseline and adds no distance.
		mIsRecording = true;
		mMetersTotal = 0.0;
		mLastLocation = null;
	}

	@Override
	public void pause() {
		// Pausing keeps mLastLocation, so the first fix after resume is measured from the last fix
		// taken before the pause.
		mIsRecording = false;
	}

	@Override
	public void resume() {
		mIsRecording = true;
	}

	@Override
	public void stop() {
		mIsRecording = false;
	}

	protected StatusListener createLocationListener(Context c) {
		return new MyStatusListener();

	}

	protected LocationManager createLocationManager(Context c) {
		return (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Location callbacks run on the looper of the shared GpsThread, which getInstance creates and
	 * starts on first use.
	 */
	protected void startLocationUpdates() {
		// Start GPS -- use 1 second update for GPS
		// Switch to new handler thread
		Looper looper = GpsThread.getInstance().createHandler().getLooper();
		// Start GPS
		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER,
				MINIMUM_TIME_BETWEEN_UPDATE_GPS,
				MINIMUM_DISTANCECHANGE_FOR_UPDATE_GPS,
				mStatusListener, looper);
		mLocationManager.addGpsStatusListener(mStatusListener);
		// As a producer, the listener lets a new subscriber immediately receive its latest
		// distance, location and status events.
		RecordWorkoutBus.getInstance().registerProducer(mStatusListener);
		// Use the network if we can
		if (Device.shouldUseWifi())
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER,
					MINIMUM_TIME_BETWEEN_UPDATE_NETWORK,
					MINIMUM_DISTANCECHANGE_FOR_UPDATE_NETWORK,
					mStatusListener, looper);
	}

	protected void stopLocationUpdates() {
		// Stop GPS
		mLocationManager.removeGpsStatusListener(mStatusListener);
		// One call drops both the GPS and the network registrations, since they share this
		// listener.
		mLocationManager.removeUpdates(mStatusListener);
		RecordWorkoutBus.getInstance().unregisterProducer(mStatusListener);
		// Release our thread
		GpsThread.releaseInstance();
	}

	protected static class GpsThread extends BackgroundThread {
		private static GpsThread instance;

		/**
		 * Checked twice, once outside and once inside the class lock, so only one thread is
		 * created and started even when calls race.
		 */
		public static GpsThread getInstance() {
			if (instance == null) {
				synchronized (GpsThread.class) {
					if (instance == null) {
						instance = new GpsThread();
						instance.start();
					}
				}
			}
			return instance;
		}

		/**
		 * Only clears the shared reference, so the next startLocationUpdates creates and starts a
		 * new thread.
		 */
		public static void releaseInstance() {
			if (instance != null) {
				synchronized (GpsThread.class) {
					instance = null;
				}
			}
		}
	}

	protected interface StatusListener extends GpsStatus.Listener, LocationListener {}

	protected class MyStatusListener implements StatusListener {

		public static final int ACCURACY_MOVING_AVG_COUNT = 3;
		public static final long DURATION_TO_FIX_LOST_MS = 10 * 1000;

		/**
		 * elapsedRealtime of the last fix from any provider; 0 until the first fix arrives.
		 */
		private long mPreviousLocationRealtime = 0;
		private MovingAverage<Float> mAccuracyAccumulator = new MovingAverage<Float>(
						ACCURACY_MOVING_AVG_COUNT);

		private DistanceEvent mDistanceEvent = null;
		private LocationEvent mLocationEvent = null;
		private GpsStatusEvent mStatusEvent = null;

		public MyStatusListener() {
			// Starts with no permission, no lock and zero counts, so produceStatusEvent is never
			// null; the location and distance producers return null until their first events.
			mStatusEvent = new GpsStatusEvent(
							System.currentTimeMillis(),
							false, // mHasGpsPermission
							false, // mHasLock
							0, // mSatellitesTotal
							0, // mSatellitesUsed
							0.0); // mAccuracy
		}

		protected boolean isGpsProvider(String provider) {
			if (LocationManager.GPS_PROVIDER
					.equalsIgnoreCase(provider)) {
				return true;
			}
			return false;
		}

		@Override
		public void onLocationChanged(Location location) {
			long timeStamp = System.currentTimeMillis();

			// Location events are posted regardless of the provider
			mLocationEvent = new LocationEvent(timeStamp, location);
			postEvent(mLocationEvent);

			if (mIsRecording) {
				// Distance is added only between two fixes taken while recording; e.g. fixes 10 m
				// apart bring the total from 0 to 10 and then to 20, and each DistanceEvent
				// carries both the step and the running total.
				if (mLastLocation != null) {
					// Calculate the distance from last
					Double metersChange = (double) mLastLocation.distanceTo(location);
					mMetersTotal += metersChange;
					mDistanceEvent = new DistanceEvent(timeStamp, metersChange,
									mMetersTotal);
					postEvent(mDistanceEvent);
				}
				mLastLocation = location;
			}
			// Updated for every fix, recording or not and from either provider, so
			// SATELLITE_STATUS can count a network fix as a GPS fix.
			mPreviousLocationRealtime = SystemClock.elapsedRealtime();

			// Only fixes that report an accuracy feed the moving average over the last 3 values.
			if (location.hasAccuracy())
				mAccuracyAccumulator.addValue(location.getAccuracy());
		}

		/**
		 * Providers being switched on or off raise no event here; availability comes through
		 * onStatusChanged and onGpsStatusChanged instead.
		 */
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			// Only status changes of the GPS provider produce events; the network provider's
			// status is ignored.
			if (isGpsProvider(provider)) {
				switch (status) {

				// Both unavailable states report no permission and no lock, and carry the previous
				// event's satellite counts forward.
				case LocationProvider.OUT_OF_SERVICE:
					mStatusEvent = new GpsStatusEvent(
									System.currentTimeMillis(),
									false, // mHasGpsPermission
									false, // mHasLock
									mStatusEvent.getSatellitesTotal(),
									mStatusEvent.getSatellitesUsed(),
									mAccuracyAccumulator.getAverage());
					postEvent(mStatusEvent);
					break;

				case LocationProvider.TEMPORARILY_UNAVAILABLE:
					mStatusEvent = new GpsStatusEvent(
									System.currentTimeMillis(),
									false, // mHasGpsPermission
									false, // mHasLock
									mStatusEvent.getSatellitesTotal(),
									mStatusEvent.getSatellitesUsed(),
									mAccuracyAccumulator.getAverage());
					postEvent(mStatusEvent);
					break;

				// AVAILABLE sets permission but never lock; lock comes only from
				// onGpsStatusChanged.
				case LocationProvider.AVAILABLE:
					mStatusEvent = new GpsStatusEvent(
									System.currentTimeMillis(),
									true, // mHasGpsPermission
									false, // mHasLock
									mStatusEvent.getSatellitesTotal(),
									mStatusEvent.getSatellitesUsed(),
									mAccuracyAccumulator.getAverage());
					postEvent(mStatusEvent);
					break;

				default:
					Log.exception("onStatusChanged: Unexpected Status ID "
									+ status);
				}
			}
		}

		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {

			case GpsStatus.GPS_EVENT_STARTED:
				mStatusEvent = new GpsStatusEvent(
								System.currentTimeMillis(),
								true, // mHasGpsPermission
								false, // hasGPSFix
								mStatusEvent.getSatellitesTotal(),
								mStatusEvent.getSatellitesUsed(),
								mAccuracyAccumulator.getAverage());
				postEvent(mStatusEvent);
				break;

			case GpsStatus.GPS_EVENT_STOPPED:
				mStatusEvent = new GpsStatusEvent(
								System.currentTimeMillis(),
								false, // mHasGpsPermission
								false, // hasGPSFix
								mStatusEvent.getSatellitesTotal(),
								mStatusEvent.getSatellitesUsed(),
								mAccuracyAccumulator.getAverage());
				postEvent(mStatusEvent);
				break;

			case GpsStatus.GPS_EVENT_FIRST_FIX:
				// From here on the satellite data comes from the current GpsStatus instead of the
				// previous event.
				mStatusEvent = new GpsStatusEvent(
								System.currentTimeMillis(),
								true, // mHasGpsPermission
								true, // hasGPSFix
								mLocationManager.getGpsStatus(null),
								mAccuracyAccumulator.getAverage());
				postEvent(mStatusEvent);
				break;

			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				// The fix counts as lost when no location arrived recently
				boolean hasGPSFix = (SystemClock
								.elapsedRealtime() - mPreviousLocationRealtime < DURATION_TO_FIX_LOST_MS);
				mStatusEvent = new GpsStatusEvent(
								System.currentTimeMillis(),
								true, // mHasGpsPermission
								hasGPSFix, // hasGPSFix
								mLocationManager.getGpsStatus(null),
								mAccuracyAccumulator.getAverage());
				postEvent(mStatusEvent);
				break;

			default:
				Log.exception(
								"onGpsStatusChanged: Unexpected Event ID "
												+ event);
			}

		}

		@Produce
		public DistanceEvent produceDistanceEvent() {
			return mDistanceEvent;
		}

		@Produce
		public LocationEvent produceLocationEvent() {
			return mLocationEvent;
		}

		@Produce
		public GpsStatusEvent produceStatusEvent() {
			return mStatusEvent;
		}

		void postEvent(AbstractEvent event) {
			// Every event goes to the shared RecordWorkoutBus, where objects registered through
			// registerForRecordingData also subscribe.
			RecordWorkoutBus.getInstance().post(event);
		}

	}

}
