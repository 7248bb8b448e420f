/*
 * Loads a running route from the Directions web service, a saved RouteFavorite or a route manager,
 * and stores it as path points with cumulative distance and bearing. Distance-run updates are then
 * turned into a runner position and a newly covered polyline segment for the listener. Elevation
 * samples fill mElevationPoints and the altitude view, which calcCurrentLoad reads to derive a
 * load from the current climb. Updates may also start a Street View image request, with at most
 * one running at a time. mPathPoints, mElevationPoints and mADAltitudeView are shared by all of
 * this, so a route must be loaded and the view attached before updateCurrentDistance,
 * setInclineDot, setUnit or the altitude getters run.
 */
package com.cynovia.irunningplus.iroute;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.cynovia.irunningplus.utils.RouteFavorite;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.route.MmdkRoute;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADMapUtility {
	/**
	 * Compared in updateCurrentDistance against distances in meters, so a new segment is emitted
	 * only after more than 0.3 m of progress.
	 */
	private static final double MIN_UPDATE_DISTANCE = 0.3f;
	
	/**
	 * Used to resolve string resources for toasts and the Street View key.
	 */
	Context mAppContext;
	
	// polygon data
	private ArrayList<ADPathPoint> mPathPoints = new ArrayList<ADPathPoint>();
	// altitude data
	private ArrayList<ADElevationPoint> mElevationPoints=new ArrayList<ADElevationPoint>();
	
	/**
	 * Attached by getDirection and applyFavoriteRoute only when a listener is set, and always by
	 * applyMmfRoute; every altitude, incline and unit method dereferences it.
	 */
	private ADAltitudeView mADAltitudeView;
	
	/**
	 * May be null; most callbacks check it, and route totals and the altitude view are only stored
	 * on the paths where it is set.
	 */
	private ADMapUtilityListener mListener = null;
	
	/**
	 * Held as a field only for the route-manager load, so handleMmfData can dismiss it from the
	 * callback.
	 */
	ProgressDialog mProgressDialog = null;
	
	// network
	AsyncHttpClient mAsyncHttpClinet = new AsyncHttpClient();
	/**
	 * Set by getStreetViewRequset and cleared by MyAsyncTask when its image has been handled or
	 * its fetch has failed.
	 */
	boolean bRequesting = false; // for lock
	boolean bShouldRequestStreetView = false;
	
	// distance related
	private double mTotalDistanceInMeter;
	/**
	 * Route length in kilometres or miles, following the metric preference, as reported to the
	 * listener and returned by getTotalDistance.
	 */
	private double mTotalDistanceInUserUnit;
	/**
	 * Route distance in meters at which the last segment was emitted; reset to 0 if a smaller
	 * distance arrives.
	 */
	double mLastUpdateDistance = 0f;
	double mLastUpdateLoadDistance = 0f;
	
	double distance_sum;
	
	// unit
	private String mUserUnit;
	
	/**
	 * Street View image size, with the longer side fixed at 640 pixels.
	 */
	private int mStreetViewWidth;
	private int mStreetViewHeight;
	
	/**
	 * Holds the most recently started image task.
	 */
	MyAsyncTask streetViewTask;
	
	/**
	 * Created in the constructor, so it uses the looper of the constructing thread and the
	 * elevation request runs there.
	 */
	MyHandler mHandler = null;
	
	/**
	 * Scales the given size so its longer side is 640 and the aspect ratio is kept. For example,
	 * 1080x1920 has max 1920 = height, giving 640 high and 640*1080/1920 = 360 wide; a square
	 * input takes the width branch and gives 640x640.
	 */
	public ADMapUtility(Context c, ADMapUtilityListener listener, int width, int height) {
		mAppContext = c;
		mListener = listener;
		mHandler = new MyHandler();
		
		int new_width, new_height;
		int max = Math.max(width, height);
		if(max == width)
		{
			new_width = 640;
			new_height = (int) ( (double)(640 * height) / width);
		}
		else
		{
			new_height = 640;
			new_width = (int) ( (double)(640 * width) / height);
		}
		mStreetViewWidth = new_width;
		mStreetViewHeight = new_height;
	}
	
	/**
	 * Repeats the constructor's scaling, so later Street View requests use the new aspect ratio.
	 * For example, 1920x1080 gives 640x360.
	 */
	public void setSize(int width, int height)
	{
		int new_width, new_height;
		int max = Math.max(width, height);
		if(max == width)
		{
			new_width = 640;
			new_height = (int) ( (double)(640 * height) / width);
		}
		else
		{
			new_height = 640;
			new_width = (int) ( (double)(640 * width) / height);
		}
		mStreetViewWidth = new_width;
		mStreetViewHeight = new_height;
	}
	
	/**
	 * Decodes the standard encoded-polyline format. Each character minus 63 is a chunk whose low 5
	 * bits are data and whose bit 0x20 means more chunks follow. Chunks are joined low bits first,
	 * then the zigzag sign is undone and the value is added to the running latitude or longitude.
	 * The input must hold complete latitude/longitude pairs, or charAt runs past the end.
	 */
	private List<ADPathPoint> decodePolylines(String poly) {
	    int len = poly.length();
	    int index = 0;
	    int lat = 0, lng = 0;
	    ArrayList<ADPathPoint> decoded_points = new ArrayList<ADPathPoint> ();

	    while (index < len) {
	        int shift = 0, result = 0;
	        for (;;) {
	            int b = poly.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	            if (b < 0x20)
	                break;
	        }
	        // Odd results are negative: 'A' (65) gives b = 2, so the delta is +1; '@' (64) gives b
	        // = 1, so the delta is ~0 = -1.
	        int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lat += dlat;

	        shift = 0;
	        result = 0;
	        for (;;) {
	            int b = poly.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	            if (b < 0x20) {
	                break;
	            }
	        }
	        int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lng += dlng;

	        // Coordinates are stored in units of 1e-5 degrees, so an accumulated 3712345 becomes
	        // 37.12345.
	        LatLng p = new LatLng((((double) lat / 1E5)),   (((double) lng / 1E5)));
	        ADPathPoint pathPoint = new ADPathPoint();
	        pathPoint.setLatLng(p);
	        
	        decoded_points.add(pathPoint);
	    }
	    return decoded_points;
	}

	public void getDirection(final Context context, final LatLng origin, final LatLng destination, final List<LatLng> waypoints, final ADAltitudeView view, double target_distance)
	{
		
		// Stores the caller's target distance; the fallback branch of drawchart only logs it.
		distance_sum = target_distance;
		final PreferenceHelper ph = PreferenceHelper.getInstance();
		
		// A straight-line check runs before any network call; the route distance is checked again
		// once it is known. For example, 161 km gives 100.04 miles and is rejected in imperial
		// units, while 160 km (99.4 miles) passes.
		double distance = calculateDistance(origin, destination);
		distance /= 1000;
		if(!ph.isMetric()) distance *= 0.621371192f;
		
		if(distance > 99.9)
		{
			String unit;
			if(ph.isMetric())
				unit = context.getString(R.string.kilometres);
			else
				unit = context.getString(R.string.miles);
			
			Toast.makeText(context, String.format(context.getString(R.string.the_distance_limit_is_99_with_unit), unit), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Dismissed in both onSuccess and onFailure once the directions reply ends.
		final ProgressDialog dialog = ProgressDialog.show(context, null, context.getString(R.string.loading_));
		dialog.show();

		// Only the path and totals are reset here; mElevationPoints is replaced later, when the
		// elevation reply reaches drawchart.
		mPathPoints.clear();
		mTotalDistanceInMeter = 0;
		mTotalDistanceInUserUnit = 0;
		
		// The first waypoint adds an "optimize:true" prefix, and each waypoint then appends
		// "|lat,lng" with six decimals. Two waypoints (1,2) and (3,4) give
		// "optimize:true|1.000000,2.000000|3.000000,4.000000"; an empty list leaves it null, so no
		// waypoints parameter is sent. Locale.ENGLISH keeps '.' as the decimal separator.
		String waypoint_s = null;
		for(LatLng coord : waypoints)
		{
			if(waypoint_s == null)
			{
				waypoint_s = "optimize:true";
			}
			waypoint_s = String.format(Locale.ENGLISH, "%s|%f,%f", waypoint_s, coord.latitude, coord.longitude);
		}
		
		RequestParams params = new RequestParams();
		params.put("origin", String.format(Locale.ENGLISH, "%f,%f", origin.latitude, origin.longitude));
		params.put("destination", String.format(Locale.ENGLISH, "%f,%f", destination.latitude, destination.longitude));
		params.put("mode", "walking");
		if(waypoint_s != null) params.put("waypoints", waypoint_s);
		params.put("sensor", "false");
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(ServerAddress.of("http://maps.googleapis.com/maps/api/directions/json"), params, new JsonHttpResponseHandler()
		{
		
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					String status = jsonObject.getString("status");
					if(status.equalsIgnoreCase("ok"))
					{
						JSONArray routes = jsonObject.getJSONArray("routes");
						if(routes.length() > 0)
						{
							// Only the first route returned is used.
							JSONObject route = routes.getJSONObject(0);
							JSONArray legs = route.getJSONArray("legs"); 
							
							if(legs.length() > 0)
							{
								// Collects the first decoded point of every step except the very
								// first one, as intermediate vertices for the elevation path
								// between origin and destination.
								ArrayList<LatLng> poly_lines = new ArrayList<LatLng>();
								
								// generate path points (to vertexs) in line snap to the route
								for(int leg_index = 0; leg_index < legs.length(); leg_index ++)
								{
									JSONObject leg = legs.getJSONObject(leg_index);
									JSONArray steps = leg.getJSONArray("steps");
									int stepLength = steps.length();
									for (int i = 0; i < stepLength; i++) 
									{
										JSONObject step = steps.getJSONObject(i);
										JSONObject polyline = step.getJSONObject("polyline");
										String polylineString = polyline.getString("points");

										List<ADPathPoint> points = decodePolylines(polylineString);
										mPathPoints.addAll(points);
										
										if(leg_index + i != 0)
										{
											poly_lines.add(points.get(0).getLatLng());
										}
									}
								}
								
								// Each point after the first gets the running sum of segment
								// lengths, and each point gets the bearing to the next one; the
								// last point reuses the bearing from its predecessor. Segments of
								// 100 m and 50 m give distances 0, 100 and 150. This loop needs at
								// least two points.
								double distance_sum_in_meter = 0;
								int path_point_size = mPathPoints.size();
								mPathPoints.get(0).setDistance(0);
								for(int i = 0; i < path_point_size; i++)
								{
									LatLng coordinate_curr = mPathPoints.get(i).getLatLng();
									
									if(i == path_point_size - 1)
									{
										LatLng coordinate_prev = mPathPoints.get(i - 1).getLatLng();
										double degree = calculateBearing(coordinate_prev, coordinate_curr);
										mPathPoints.get(i).setDegree(degree);
									}
									else
									{
										LatLng coordinate_next = mPathPoints.get(i + 1).getLatLng();
										double distance = calculateDistance(coordinate_curr, coordinate_next);
										distance_sum_in_meter += distance;
										mPathPoints.get(i + 1).setDistance(distance_sum_in_meter);
										double degree = calculateBearing(coordinate_curr, coordinate_next);
										mPathPoints.get(i).setDegree(degree);
									}
								}
								
								// distance
								double distance = distance_sum_in_meter / 1000.0;
								if(!ph.isMetric()) distance *= 0.621371192f;
								
								if(distance > 99.9)
								{
									String unit;
									if(ph.isMetric())
										unit = mAppContext.getString(R.string.kilometres);
									else
										unit = mAppContext.getString(R.string.miles);
									
									Toast.makeText(context, String.format(mAppContext.getString(R.string.the_distance_limit_is_99_with_unit), unit), Toast.LENGTH_SHORT).show();
								}
								else
								{
									if(mListener != null)
									{
										List<LatLng> points = new ArrayList<LatLng>();
										for(ADPathPoint pp : mPathPoints)
										{
											points.add(pp.getLatLng());
										}
										
										// Totals are only stored when a listener is present, so
										// without one getTotalDistance keeps returning 0.
										mTotalDistanceInMeter = distance_sum_in_meter;
										mTotalDistanceInUserUnit = distance;
										mListener.onMapUtilityGetDirectionPath(distance, points);
										mADAltitudeView = view;
										
										
										// The elevation URL is passed to MyHandler as a message,
										// so the request starts from the handler's thread after
										// this callback returns.
										Message msg = new Message();
										Bundle bundle = new Bundle();
										Log.e("SD","DDDD");
										
										
										// The sample count is ten per user unit, truncated: a 3.25
										// km route asks for 32 samples.
										bundle.putString("URL", makeElevationURL(origin,destination,poly_lines,(int)(mTotalDistanceInUserUnit*10)));
										msg.setData(bundle);
										mHandler.sendMessage(msg);
										
										
										
										Log.e("SD","DDD");
									}
								}
							}
						}
					}
					else
					{
						Toast.makeText(context, R.string.no_route_found, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Also runs after the toast branches and after a JSONException has been caught, so
				// the dialog closes whenever parsing ends without another exception.
				if(dialog != null && dialog.isShowing()) { dialog.dismiss(); }
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				e.printStackTrace();
				if(dialog != null && dialog.isShowing()) { dialog.dismiss(); }
			}
		});
	}
	
	public void shouldRequestStreetView(boolean should)
	{
		bShouldRequestStreetView = should;
	}
	
	public  void getStreetViewRequset(LatLng latlng, double degree)
	{	
		// Street View images are only fetched after shouldRequestStreetView(true).
		if(!bShouldRequestStreetView) return;
		
		// The lock is on the class object, so it is shared by every instance. bRequesting stays
		// set until the task finishes, and is cleared here only if the task could not be started.
		synchronized(ADMapUtility.class)
		{
			if(bRequesting == false)
			{
				bRequesting = true;
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Size comes from the constructor or setSize, for example "360x640"; heading is
				// the bearing of the path point the runner is on.
				params.add(new BasicNameValuePair("size", String.format(Locale.ENGLISH, "%dx%d", mStreetViewWidth, mStreetViewHeight)));
				params.add(new BasicNameValuePair("location", String.format(Locale.ENGLISH, "%f,%f", latlng.latitude, latlng.longitude)));
				params.add(new BasicNameValuePair("heading", String.format(Locale.ENGLISH, "%f", degree)));
				params.add(new BasicNameValuePair("sensor", "false"));
				params.add(new BasicNameValuePair("key",mAppContext.getResources().getString(R.string.google_map_appdevice_key)));
				// URL-encodes each parameter value, so the '|'-free values and the key are safe to
				// append after the '?'.
				final String paramString = URLEncodedUtils.format(params, "utf-8");
				try 
				{
					String streetview_url = ServerAddress.of("http://maps.googleapis.com/maps/api/streetview?");;
					streetview_url +=paramString;
					streetViewTask = new MyAsyncTask();
					streetViewTask.execute(streetview_url);
				} 
				catch (Exception e) 
				{	
					bRequesting = false;
				} 
			}
		}
	}
	
	/**
	 * Location.distanceTo gives the ellipsoidal distance in meters as a float, widened here to
	 * double.
	 */
	private static double calculateDistance(LatLng from, LatLng to)
	{
		Location loc1 = new Location("");
		loc1.setLatitude(from.latitude);
		loc1.setLongitude(from.longitude);
		
		Location loc2 = new Location("");
		loc2.setLatitude(to.latitude);
		loc2.setLongitude(to.longitude);
		
		return loc1.distanceTo(loc2);//default unit is meter
	}
	
	/**
	 * Location.bearingTo gives the initial bearing in degrees east of true north.
	 */
	private static double calculateBearing(LatLng from, LatLng to)
	{
		Location loc1 = new Location("");
		loc1.setLatitude(from.latitude);
		loc1.setLongitude(from.longitude);
		
		Location loc2 = new Location("");
		loc2.setLatitude(to.latitude);
		loc2.setLongitude(to.longitude);
		
		return loc1.bearingTo(loc2);
	}
	
	// index of the path point whose segment contains the given distance (in meters)
	private int getBasePathPointIndex(double distance)
	{
		int size = mPathPoints.size();
		for(int i = 0; i < size; i++)
		{
			// Linear scan. With distances 0, 100 and 150, a distance of 120 gives 1, and 150 or
			// more gives the last index 2. A negative distance also falls through to the last
			// index, and -1 is returned only for an empty list.
			if(i == size - 1 || (mPathPoints.get(i).getDistance() <= distance && mPathPoints.get(i + 1).getDistance() > distance))
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Interpolates linearly in latitude and longitude within the segment starting at index. With
	 * the index from getBasePathPointIndex for the same distance, one of the first two branches
	 * always applies, so the result is not null.
	 */
	private LatLng getRunnerLocation(int index, double distance)
	{
		LatLng target;
		int size = mPathPoints.size();
		if(index == size - 1)
		{
			target = mPathPoints.get(index).getLatLng();
		}
		else if(mPathPoints.get(index).getDistance() <= distance && mPathPoints.get(index + 1).getDistance() > distance)
		{
			double distance_start = mPathPoints.get(index).getDistance();
			double distance_end = mPathPoints.get(index + 1).getDistance();
			
			LatLng latlng_one = mPathPoints.get(index).getLatLng();
			LatLng latlng_two = mPathPoints.get(index + 1).getLatLng();
			
			// The divisor is positive here, because end > distance >= start. For example, start
			// 100, end 150 and distance 120 give a fraction of 0.4 of the way from one vertex to
			// the next.
			double lat = latlng_one.latitude + (distance - distance_start) * (latlng_two.latitude - latlng_one.latitude) / (distance_end - distance_start);
			double lng = latlng_one.longitude + (distance - distance_start) * (latlng_two.longitude - latlng_one.longitude) / (distance_end - distance_start);
			target = new LatLng(lat, lng);
		}
		else
		{
			target = null;
		}
		
		return target;
	}
	
	public void updateCurrentDistance(double distance)
	{
		PreferenceHelper ph = PreferenceHelper.getInstance();
		// The run distance arrives in the user's unit; PreferenceHelper's conversion followed by
		// the scaling by 1000 puts it in meters, the unit of the path point distances.
		distance = ph.getMetricDistance(distance);
		distance *= 1000;
		
		int index = getBasePathPointIndex(distance);
		
		LatLng runner_loc = getRunnerLocation(index, distance);
		// Called on every update; it returns at once when Street View is disabled or an image is
		// still being fetched.
		getStreetViewRequset(runner_loc, mPathPoints.get(index).getDegree());
		
		// A smaller distance than last time, such as a new run starting, restarts the segment from
		// the route start.
		if(mLastUpdateDistance > distance)
		{
			mLastUpdateDistance = 0;
		}
		
		ADPathPoint final_point = mPathPoints.get(mPathPoints.size() - 1);
		
		List<LatLng> points = new ArrayList<LatLng>();
		
		// check min update distance
		if(distance - mLastUpdateDistance > MIN_UPDATE_DISTANCE || distance >= final_point.getDistance() - 1.0f)
		{
			// The segment starts at the vertex at or before the last emitted distance, then adds
			// every vertex passed, then the runner. For example, last 90 m and now 120 m over
			// distances 0, 100 and 150 give [p0, p1, runner].
			int index_start = getBasePathPointIndex(mLastUpdateDistance);
			ADPathPoint start_point = mPathPoints.get(index_start);
			LatLng start_loc = start_point.getLatLng();
			points.add(start_loc);

			for (int i = index_start + 1; i <= index; i++)
			{
				ADPathPoint pp = mPathPoints.get(i);
				points.add(pp.getLatLng());
			}
			
			points.add(runner_loc);
			// Advances only when a segment is emitted, so small steps add up until they pass the
			// threshold.
			mLastUpdateDistance = distance;
		}
		if(mListener != null)
		{
			mListener.onMapUtilityGetLocation(runner_loc, points);
		}
	}
	
	public double getTotalDistance()
	{
		return mTotalDistanceInUserUnit;
	}
	
	/**
	 * Uses the same conversion to meters as updateCurrentDistance before moving the marker on the
	 * altitude view.
	 */
	public void setInclineDot(double distance)
	{
		PreferenceHelper ph = PreferenceHelper.getInstance();
		distance = ph.getMetricDistance(distance);
		distance *= 1000;
		mADAltitudeView.setCurrentDistance(distance);
	
		
	}
	
	public int getAltitude()
	{
		return mADAltitudeView.getAltitude();
	}
	
	public int getPrevAltitude()
	{
		return mADAltitudeView.getPrevAltitude();
	}
	
	public int calcCurrentLoad()
	{
		// Caps the load at three quarters of the device maximum, truncated; with a MaxIncline of
		// 15, for instance, the cap is 11.
		int max_simulator_incline = (int)(ADSportData.MaxIncline * 0.75);
		
		int load;
		if(getAltitudeListSize() > 0)
		{
			int curr_altitude  = getAltitude();
			int prev_altitide  = getPrevAltitude();

			// Flat or falling ground gives a load of 0.
			if(curr_altitude <= prev_altitide)
			{
				load = 0;
			}
			else
			{
				// Height above the route minimum is used as is when the elevation range is below
				// the cap; otherwise it is scaled into 0..cap. For example, range 200, minimum 50
				// and current 150 give 100/200*11 = 5.5, truncated to 5.
				double curr_diff = curr_altitude - getMinValue();
				if(getRange() < max_simulator_incline)
				{
					load = (int) (curr_diff );
				}
				else
				{
					load = (int) (curr_diff / (double)getRange() * max_simulator_incline);
				}
			}
		}
		else
		{
			// Without elevation data the load is fixed at 1.
			load = 1;
		}
		return load;
	}

	public int getRange()
	{
		return mADAltitudeView.getRange();
	}
	
	public int getMinValue()
	{
		return mADAltitudeView.getMinValue();
	}
		
	public int getAltitudeListSize()
	{
		return mADAltitudeView.getListSize();
	}
	
	
	/**
	 * Only the display text goes to the altitude view; the view must already be attached.
	 */
	public void setUnit(String unittext, String unit) {
		mUserUnit = unit;	
		mADAltitudeView.setUnit(unittext);
	}
	
	/**
	 * Stores the total in meters, and applyFavoriteRoute converts it back to the user's unit. The
	 * path and elevation lists are handed over by reference.
	 */
	public RouteFavorite packCurrentPath()
	{
		RouteFavorite fav = new RouteFavorite();
		fav.setTotalDistance(mTotalDistanceInMeter);
		fav.setMaxElevation(mADAltitudeView.getMaxElevation());
		fav.setMinElevation(mADAltitudeView.getMinElevation());
		fav.setPathPoints(mPathPoints);
		fav.setElevationPoints(mElevationPoints);
		
		return fav;
	}
	
	/**
	 * Restores the saved points together with their stored distances and bearings, so nothing is
	 * recomputed. The total is converted as meters/1000, then multiplied by 0.621371192 for miles:
	 * 5000 m gives 5 km or about 3.107 miles.
	 */
	public void applyFavoriteRoute(RouteFavorite fav, ADAltitudeView view)
	{
		PreferenceHelper ph = PreferenceHelper.getInstance();
		
		mPathPoints.clear();
		mElevationPoints.clear();
		
		mPathPoints.addAll(fav.getPathPoints());
		mElevationPoints.addAll(fav.getElevationPoints());
		mTotalDistanceInMeter = fav.getTotalDistance();
		mTotalDistanceInUserUnit = mTotalDistanceInMeter / 1000.0f;
		if(!ph.isMetric()) mTotalDistanceInUserUnit *= 0.621371192;
		
		LatLng lastLocation = new LatLng(0,0);
		LatLng previousLocation = new LatLng(0, 0);
		
		// Start and stop markers need at least two points.
		if(mPathPoints.size() >= 2)
		{
			ADPathPoint point_start = mPathPoints.get(0);
			ADPathPoint point_stop = mPathPoints.get(mPathPoints.size() - 1);
			
			LatLng start = point_start.getLatLng();
			LatLng stop = point_stop.getLatLng();
			
			if(mListener != null)
			{
				mListener.onMaputilityApplyStartStopLocation(start, stop);
			}
			
		}
		
		if(mListener != null)
		{
			List<LatLng> points = new ArrayList<LatLng>();
			for(ADPathPoint pp : mPathPoints)
			{
				points.add(pp.getLatLng());
			}
			mListener.onMapUtilityGetDirectionPath(mTotalDistanceInUserUnit, points);
			// The view is attached only when a listener exists, so later altitude calls depend on
			// one being set.
			mADAltitudeView = view;
			mADAltitudeView.setAltitudeList(mElevationPoints);
		}
	}
	
	/**
	 * Clears both lists and attaches the view before the asynchronous fetch, so both are ready
	 * when handleMmfData fills them.
	 */
	public void applyMmfRoute(Activity activity, MmdkRoute route, ADAltitudeView view)
	{
		mProgressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading_));
		mPathPoints.clear();
		mElevationPoints.clear();
		mADAltitudeView = view;
		MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();
		routeManager.getRoute(route.getRouteId(), new MmdkRouteManager.MmdkRouteDataCallback() {
            @Override
            public void onCallback(MmdkRouteData mmdkRouteData, MmdkError mmdkError) {
                handleMmfData(mmdkRouteData, mmdkError);
            }
        });
	}
	
	/**
	 * Runs from the route-manager callback. If data is null, the error is logged and the progress
	 * dialog is dismissed.
	 */
	private void handleMmfData(MmdkRouteData data, MmdkError error)
	{
		if(data != null)
		{
			// Each location becomes a path point; distances and bearings are filled in by the loop
			// below, which needs at least two points.
			List<Location> locations = data.getLocationPoints();
			for(Location loc : locations)
			{
				LatLng latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
				
				ADPathPoint pathPoint = new ADPathPoint();
				pathPoint.setLatLng(latlng);
				
				mPathPoints.add(pathPoint);
			}
			
			// generate distance and bearing
			double distance_sum_in_meter = 0;
			int path_point_size = mPathPoints.size();
			mPathPoints.get(0).setDistance(0);
			for(int i = 0; i < path_point_size; i++)
			{
				LatLng coordinate_curr = mPathPoints.get(i).getLatLng();
				
				if(i == path_point_size - 1)
				{
					LatLng coordinate_prev = mPathPoints.get(i - 1).getLatLng();
					double degree = calculateBearing(coordinate_prev, coordinate_curr);
					mPathPoints.get(i).setDegree(degree);
				}
				else
				{
					LatLng coordinate_next = mPathPoints.get(i + 1).getLatLng();
					double distance = calculateDistance(coordinate_curr, coordinate_next);
					distance_sum_in_meter += distance;
					mPathPoints.get(i + 1).setDistance(distance_sum_in_meter);
					double degree = calculateBearing(coordinate_curr, coordinate_next);
					mPathPoints.get(i).setDegree(degree);
				}
			}
			
			mTotalDistanceInMeter = distance_sum_in_meter;
			PreferenceHelper ph = PreferenceHelper.getInstance();
			// PreferenceHelper converts the kilometre total into the user's unit for the listener.
			mTotalDistanceInUserUnit = ph.getDistance(  mTotalDistanceInMeter / 1000.0);
			
			LatLng lastLocation = new LatLng(0,0);
			LatLng previousLocation = new LatLng(0, 0);
			
			if(mPathPoints.size() >= 2)
			{
				ADPathPoint point_start = mPathPoints.get(0);
				ADPathPoint point_stop = mPathPoints.get(mPathPoints.size() - 1);
				
				LatLng start = point_start.getLatLng();
				LatLng stop = point_stop.getLatLng();
				
				if(mListener != null)
				{
					mListener.onMaputilityApplyStartStopLocation(start, stop);
				}
				
			}
			
			// convert to map vertexs, pick up some vertexs
			List<LatLng> poly_lines = new ArrayList<LatLng>();
			int to_take = 7;
			if(mPathPoints.size() < 9)
			{
				to_take = mPathPoints.size() - 2;
			}
			int gap = mPathPoints.size() / (to_take + 2);
			for(int i = 1; i <= to_take; i++)
			{
				int pos = gap * i;
				LatLng latlng = mPathPoints.get(pos).getLatLng();
				poly_lines.add(latlng);
			}
			
			if(mListener != null)
			{
				List<LatLng> points = new ArrayList<LatLng>();
				for(ADPathPoint pp : mPathPoints)
				{
					points.add(pp.getLatLng());
				}
				mListener.onMapUtilityGetDirectionPath(mTotalDistanceInUserUnit, points);
				// Elevations come from the route's own location altitudes here, not from the
				// elevation service.
				drawchartMmf(data);
				
			}
			
			

		}
		else if(error != null)
		{
			Log.e("ADMapUtility", error.toString());
		}
		// Runs whether or not data arrived; nulling the field keeps a later load from touching a
		// closed dialog.
		if(mProgressDialog != null)
		{
			if(mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}


	//http://maps.googleapis.com/maps/api/elevation/json?path=36.578581,-118.291994|36.23998,-116.83171&samples=3&sensor=true_or_false
	private String makeElevationURL (LatLng origin, LatLng destination,List<LatLng> PolyPoint,int point){
		StringBuilder urlString = new StringBuilder();
		urlString.append(ServerAddress.of("http://maps.googleapis.com/maps/api/elevation/json"));
		urlString.append("?path=");
		urlString.append(Double.toString(origin.latitude));
		urlString.append(",");
		urlString.append(Double.toString( origin.longitude ));
		for(LatLng latlng : PolyPoint)
		{
			urlString.append("%7C");
			urlString.append(Double.toString(latlng.latitude));
			urlString.append(",");
			urlString.append(Double.toString( latlng.longitude ));
		} 
		urlString.append("%7C");
		urlString.append(Double.toString( destination.latitude));
		urlString.append(",");
		urlString.append(Double.toString(destination.longitude));
		urlString.append("&samples="+String.valueOf(point));
		urlString.append("&sensor=false");
		System.out.println(urlString.toString());
		return urlString.toString();
	}
	
	class MyHandler extends Handler{
		
		
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			
			// Falls back to "  " when the message carries no "URL" entry.
			String url = msg.getData().getString("URL", "  ");
			JSONParser jParser = new JSONParser();
			String json = jParser.getJSONFromUrl(url);
			Log.e("FFG", json);
					
		}
	}
	
	
	public class JSONParser {

	    InputStream is = null;
	    JSONObject jObj = null;
	    String json = "";


	    /**
	     * Starts an asynchronous GET and returns the json field as it stands at return time. The
	     * response is handled later in onSuccess, which stores the text and passes it to
	     * drawchart.
	     */
	    public String getJSONFromUrl(String url) {
	    	
	    	AsyncHttpClient client =new AsyncHttpClient();
	    	
	    	client.get(url,null, new JsonHttpResponseHandler(){  
 			   
	    		@Override
	    		public void onSuccess(JSONObject jSON) {
 			     // called when response HTTP status is "200 OK"
	    			json= jSON.toString();
	    			Log.e("json", "json:"+json);
	    			drawchart (json);
	    			
	    			
	    		}

	    	});
	        

	    	return json;

	    	}
	}
	
	public class MyAsyncTask extends AsyncTask<String, Integer, byte[]>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected byte[] doInBackground(String... params) 
		{
		    // Connections time out after 10 s and reads after 6 s, so a stalled request ends and
		    // releases the request gate.
		    HttpParams httpParameters = new BasicHttpParams();
		    int timeoutConnection = 10000;
		    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		    int timeoutSocket = 6000;
		    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		    HttpClient httpClient = new DefaultHttpClient(httpParameters);
		    HttpGet httpGet = new HttpGet(params[0]);
		    byte[] image = new byte[0];
		    
			try 
			{
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				// Only a 200 response with a body yields bytes; anything else returns an empty
				// array.
				if(httpEntity!=null){
					if(httpResponse.getStatusLine().getStatusCode() == 200)
					{
						image =EntityUtils.toByteArray(httpEntity);
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				bRequesting = false;
			}
			
			finally
			{
				// Shuts down the per-request client, whether the request succeeded or failed.
				httpClient.getConnectionManager().shutdown();
			}
			
			return image;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}

		/**
		 * Runs on the UI thread. An empty array decodes to a null bitmap, which is still passed to
		 * the listener, and bRequesting is cleared afterwards in every case.
		 */
		@Override
		protected void onPostExecute(byte[] result) {

			super.onPostExecute(result);
			try
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
				mListener.onMapUtilityGetStreetView(bitmap);
			}
			catch(Exception ex)
			{
				bRequesting = false;
			}
			bRequesting = false;
		}
		
	}
	
	/**
	 * Parses an elevation reply. For status OK, each result becomes a point with its elevation,
	 * position and the cumulative straight-line distance in meters from the first sample: three
	 * samples 40 m apart give 0, 40 and 80.
	 */
	private void drawchart (String result){
		
		try {
			JSONObject json = new JSONObject(result);
			
			System.out.println("SATUS: "+json.getString("status").equals("OK"));
			if(json.getString("status").equals("OK") ){
				
				mADAltitudeView.clearList();
				mElevationPoints.clear();
				JSONArray routeArray = json.getJSONArray("results");
				double distance= 0;
				for ( int j=0; j<routeArray.length(); j++){
					JSONObject json_point = routeArray.getJSONObject(j);
					
					
					ADElevationPoint point =new ADElevationPoint();
					point.setElevation(json_point.getDouble("elevation"));
					
					JSONObject json_location = json_point.getJSONObject("location");
					
					point.setLat(json_location.getDouble("lat"));
					point.setLng(json_location.getDouble("lng"));
					mElevationPoints.add(point);
					
					if(j==0){
						point.setDistance(0);
					}
					else{
						
						ADElevationPoint prev = mElevationPoints.get(j-1);
						distance += calculateDistance(point.getLatLng(), prev.getLatLng()); 
						point.setDistance(distance );
						Log.e("distancedistance", distance+"..");
						
					}
					
					
				}
				mADAltitudeView.setAltitudeList(mElevationPoints);
		} else {
				
				
				mADAltitudeView.clearList();
				
				
				// On a non-OK status or a parse error, the list is cleared and 10 random elevations
				// are added instead, each as its own point object.
				mElevationPoints.clear();
				// Fallback distances start one user unit short of the total, scaled to meters, and
				// step by 100 m: a 5 km total gives 4000, 4100 up to 4900. Because i/100 is
				// integer division, every point gets 22 for both latitude and longitude.
				double fallback_distance = mTotalDistanceInUserUnit - 1;
				ADElevationPoint point;
				Log.e("mTotalDistanceInUserUnit", mTotalDistanceInUserUnit+"...");
				Log.e("distance_sum", distance_sum+"...");
				for(int i=0; i<10;i++){
					point =new ADElevationPoint();
				
				
				 	point.setElevation((int)(Math.random()*100));
					point.setLat(22+i/100);
					point.setLng(22+i/100);
					point.setDistance( fallback_distance*1000+i*100);
					mElevationPoints.add(point);
				
				}
				mADAltitudeView.setAltitudeList(mElevationPoints);
			}
		} catch (JSONException e) {
			// Repeats the non-OK fallback for a reply that fails to parse.
			double fallback_distance = mTotalDistanceInUserUnit - 1;
			mADAltitudeView.clearList();
			mElevationPoints.clear();
			ADElevationPoint point;
			Log.e("mTotalDistanceInUserUnit", mTotalDistanceInUserUnit+"...");
			Log.e("distance_sum", distance_sum+"...");
			for(int i=0; i<10;i++){
				point =new ADElevationPoint();
			
			
			 	point.setElevation((int)(Math.random()*100));
				point.setLat(22+i/100);
				point.setLng(22+i/100);
				point.setDistance( fallback_distance*1000+i*100);
				mElevationPoints.add(point);
			
			}
			mADAltitudeView.setAltitudeList(mElevationPoints);
		}
		
		
	}
	/**
	 * Builds the profile from the route's locations with the same cumulative-distance rule as
	 * drawchart. If any step throws, the trace is printed and the view is left cleared.
	 */
	private void drawchartMmf (MmdkRouteData data){
		
		mADAltitudeView.clearList();
		mElevationPoints.clear();
		try {
			
			double distance= 0;
		
			List<Location> locationswq = data.getLocationPoints();
			
			for ( int j=0; j<locationswq.size(); j++){
				
				ADElevationPoint point =new ADElevationPoint();
				
				// Location.getAltitude returns 0 when a location carries no altitude, so such
				// points plot at zero.
				point.setElevation(locationswq.get(j).getAltitude());
				
				point.setLat(locationswq.get(j).getLatitude());
				point.setLng(locationswq.get(j).getLongitude());
				mElevationPoints.add(point);
				
				if(j==0){
					point.setDistance(0);
				}
				else{
					
					ADElevationPoint prev = mElevationPoints.get(j-1);
					distance += calculateDistance(point.getLatLng(), prev.getLatLng()); 
					point.setDistance(distance );
					
				}			
				
			}
			mADAltitudeView.setAltitudeList(mElevationPoints);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
}
