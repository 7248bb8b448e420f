/*
 * Replays recorded locations through an Android test location provider that takes the GPS
 * provider's name, so code that listens for GPS fixes receives them as if they were live.
 * startLocationUpdates launches a background loader that reads comma-separated rows from an http
 * URL or a content URI into Location objects. When loading finishes, startThread creates a
 * MockLocationDispatch that pushes one fix at a time to the test provider and posts each fix as a
 * LocationEvent on the workout bus. Each next fix is scheduled on a Timer using the gap between
 * the original timestamps, shifted onto the current clock. Enable and disable events for the
 * provider pause and resume the replay.
 */
package com.velvadex.mmdk.record;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.velvadex.mmdk.record.event.LocationEvent;
import com.velvadex.mmdk.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

/**
 * 
 * Support for mocking GPS data.
 *
 */
public class RecordObjectGpsMock extends RecordObjectGps {
	
	/**
	 * Because the test provider takes the GPS provider name, listeners registered for GPS get the
	 * replayed fixes instead of real ones.
	 */
	private static final String MOCK_LOCATION_PROVIDER = LocationManager.GPS_PROVIDER;
	
	private String mDataUrl;
	
	private List<Location> data;
	private MockLocationDispatch mockLocationDispatch = null;
	
	/**
	 * Set in startThread and cleared when the dispatcher runs out of rows or is stopped while
	 * paused; while true, startThread will not create a second dispatcher.
	 */
	private boolean mockLocationRunning = false;
	/**
	 * Set when a loader is launched and cleared in onPostExecute, so repeated startLocationUpdates
	 * calls during one load launch only one loader.
	 */
	private boolean dataIsLoading = false;
	
	/**
	 * 
	 * Public constructor. Pass in a URL for the mock location data.
	 * 
	 * @param appContext Application context.
	 * @param url URL for the mock location data.
	 */
    public RecordObjectGpsMock(Context appContext, String url) {
		super(appContext);
		mDataUrl = url;
	}
	
	@Override
	protected StatusListener createLocationListener(Context context) {
		return new MockStatusListener();
	}
	
	@Override
	protected LocationManager createLocationManager(Context context) {
		
		// On Android, addTestProvider throws SecurityException unless the app is allowed to
		// provide mock locations.
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Positional flags: no network, satellite or cell needed, no monetary cost, supports
        // altitude, speed and bearing, low power requirement.
        locationManager.addTestProvider(MOCK_LOCATION_PROVIDER,
                false, false, false, false, true,
                true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
        locationManager.setTestProviderEnabled(MOCK_LOCATION_PROVIDER, true);
        return locationManager;
	}
	
	@Override
	protected void startLocationUpdates() {
    	// A finished load clears the flag, so a later call downloads and parses the data again.
    	if(!dataIsLoading) {
    		new MyMockGpsLoader(mAppContext, mDataUrl).execute();
    		dataIsLoading = true;
    	}
	}
	
	@Override
	protected void stopLocationUpdates() {
		// stop clears run, so an already scheduled task still sends one more fix and then
		// ends the chain; a paused chain has already ended, so stop clears the running flag.
		if(mockLocationDispatch != null) {
			mockLocationDispatch.stop();
			mockLocationDispatch = null;
		}
	}
	
    protected class MockStatusListener extends MyStatusListener {
    	
        @SuppressWarnings("unused")
		protected MockStatusListener() {
			super();
		}

		@Override
        public void onProviderDisabled(String provider) {
            // Only the mock provider's state affects replay; events for any other provider go
            // straight to the parent listener.
            if (MOCK_LOCATION_PROVIDER.contentEquals(provider)) {
            	if(mockLocationDispatch != null) {
                    mockLocationDispatch.pause();
            	}
            }
            super.onProviderDisabled(provider);
        }
        
        @Override
        public void onProviderEnabled(String provider) {
            if (MOCK_LOCATION_PROVIDER.contentEquals(provider)) {
            	if(mockLocationDispatch != null) {
                    mockLocationDispatch.resume();
            	}
            }
            super.onProviderEnabled(provider);
        }
    }

	private class MockLocationDispatch {
		
		private boolean run = false;
		private int lineIndex = 0;
		private Timer timer;
		private Location currentLocation = null;
		/**
		 * Original file timestamp of currentLocation; 0 means no row has been taken yet, so
		 * updateLocation stamps the first row with the current time.
		 */
		private long currentOriginalTime = 0;
		private boolean pause = false;
		/**
		 * The most recently scheduled task, kept so resume can cancel it and leave only one active
		 * chain of dispatches.
		 */
		private TimerTask pendingTask = null;
		
		public void begin(){
			run = true;
			timer = new Timer();
			// With empty data no fix is sent and the running flag drops, so a later startThread
			// can create a new dispatcher.
			if(lineIndex < data.size()){
				updateLocation();
				dispatchCurrentLocation();
			} else {
				mockLocationRunning = false;
			}
		}
		
		public void pause(){
			pause = true;
		}
		
		public void resume(){
			pause = false;
			if(pendingTask != null) {
				// Cancelling the pending task leaves the immediate dispatch below as the only
				// continuation; if the task has already run, cancel has no effect.
				pendingTask.cancel();
			}
			if(currentLocation != null) {
				// Send the current location again right away, stamped with the current time.
				currentLocation.setTime(System.currentTimeMillis());
				dispatchCurrentLocation();				
			}
		}
		
		public void stop(){
			run = false;
			if(pause) {
				mockLocationRunning = false;
			}
		}
		
		public void dispatchCurrentLocation(){
			// While paused nothing is sent and nothing is scheduled, so the chain ends here until
			// resume sends the current fix again.
			if(!pause){
				Log.log("MOCK DATA PROVIDED: " + lineIndex + " of " + data.size());
				// Update mockLocationManager location.
				currentLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				mLocationManager.setTestProviderLocation(MOCK_LOCATION_PROVIDER, currentLocation);
				// The current fix is sent before the next row is read, so the last row is still
				// delivered; after it, or once stop clears run, the running flag drops.
				if(lineIndex < data.size() && run == true){
					updateLocation();
					TimerTask task = new TimerTask(){
						@Override
						public void run() {
							dispatchCurrentLocation();
						}
					};
					pendingTask = task;
					// updateLocation has already restamped the next fix as now plus the original
					// gap. With rows at 1000 and 4000 original ms, the second fix is stamped
					// now+3000 and fires about 3 s later.
					timer.schedule(task, new Date(currentLocation.getTime()));
				} else {
					mockLocationRunning = false;
				}
			}
		}
		
		/**
		 * The LocationEvent is posted when a row is read, which for scheduled rows happens before
		 * the provider receives that fix.
		 */
		private void updateLocation() {
			long timeStamp = System.currentTimeMillis();
			Location location = data.get(lineIndex++);
			
			long nextOriginalTime = location.getTime();
			if(currentOriginalTime != 0) {
				long delta = nextOriginalTime - currentOriginalTime;
				long newTime = timeStamp + delta;
				location.setTime(newTime);
			} else {
				location.setTime(timeStamp);
			}
			
			RecordWorkoutBus.getInstance().post(new LocationEvent(timeStamp, location));
			currentLocation = location;
			currentOriginalTime = nextOriginalTime;
		}		
	}
	
    private class MyMockGpsLoader extends AsyncTask<Void, Void, List<Location>> {
    	private ContentResolver cr;
    	private String dataUrl = null;
    	
		public MyMockGpsLoader(Context c, String dataUrl){
    		cr = c.getContentResolver();
    		this.dataUrl = dataUrl;
    	}

    	@Override
		protected List<Location> doInBackground(Void... arg0) {
    		
    		BufferedReader reader = null;
    		InputStream is = null;
    		URLConnection conn = null;
			
    		List<Location> result = new ArrayList<Location>();

    		try {
    			// Without a URL the loader returns whatever data already holds, which is null on a
    			// first load; startThread then logs that the data is null.
    			if(dataUrl == null) {
    				Log.log("Mock GPS URL is empty, aborting data mock data load.");
    				return data;
    			}
    			
    			Log.log("Importing mock data from URI " + dataUrl);
    			
    			// For files on the web.
    			if(dataUrl.startsWith("http")) {
    				URL url = new URL(dataUrl);
    				is = url.openConnection().getInputStream();
    			}
    			// Anything else is locally stored.
    			else {
    				Uri uri = Uri.parse(dataUrl);
    				is = cr.openInputStream(uri);
    			}
    			
    			reader = new BufferedReader(new InputStreamReader(is));
    			String line = reader.readLine();
    			
    			// Column positions depend on the file format.
    			int timeCol;
    			int latCol;
    			int lonCol;
    			int accCol;

    			// A "#Android" header selects lat,lon,time,acc order and is skipped. Otherwise the
    			// first line is already data in lon,lat,acc,time order, so "12.5,41.9,8,1000"
    			// gives longitude 12.5, latitude 41.9, accuracy 8 and time 1000.
    			if(line.startsWith("#Android")) {
        			latCol = 0;
        			lonCol = 1;
        			timeCol = 2;
        			accCol = 3;
        			line = reader.readLine(); 
    			} else {
        			lonCol = 0;
        			latCol = 1;
        			accCol = 2;
        			timeCol = 3;
    			}
    			
    			while(line != null) {
    				// A malformed row throws, the catch below stops reading, and the rows parsed
    				// before it are still returned.
    				String[] vals = line.split(",");
    				Double lon = Double.valueOf(vals[lonCol].trim());
    				Double lat = Double.valueOf(vals[latCol].trim());
    				float acc = Float.valueOf(vals[accCol].trim());
    				long time = Long.valueOf(vals[timeCol].trim());
    				
    				Location loc = new Location(LocationManager.GPS_PROVIDER);
    				loc.setLatitude(lat);
    				loc.setLongitude(lon);
    				loc.setAccuracy(acc);
    				loc.setTime(time);
    				
    				result.add(loc);
    				
    				line = reader.readLine();
    			}
    			
    		} catch(Exception e){
    			Log.exception("Exception during Mock GPS URL load.", e);
    		} finally {
    			if(is != null) {
    				try {
    					is.close();
    				} catch(IOException e) {
    				}
    			}
    			
    			if(conn instanceof HttpsURLConnection) {
    				((HttpsURLConnection)conn).disconnect();
    			}
    		}
    		return result;
		}

    	@Override
		protected void onPostExecute(List<Location> result) {
    		// AsyncTask runs onPostExecute on the main thread, so data and the flags are written
    		// there.
    		data = result;
    		startThread();
    		dataIsLoading = false;
    	}
    }

    /**
     * Creates a dispatcher only if none is running; null data is logged and nothing starts.
     */
    protected void startThread() {
    	if(data != null){
			if(!mockLocationRunning) {
				mockLocationRunning = true;
                mockLocationDispatch = new MockLocationDispatch();
                mockLocationDispatch.begin();
	        }
    	}else{
    		Log.exception("MOCK DATA IS NULL");
    	}
    }	
}
