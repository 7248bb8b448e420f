/*
 * Plans a walking route, turns it into a list of path points with cumulative distance and bearing,
 * and follows a runner along that route. getDirection, applyFavoriteRoute and handleMmfData
 * (reached through applyMmfRoute) each refill the shared mPathPoints list and report the path to
 * the listener. getDirection and handleMmfData also compute per-point distances and bearings and
 * start an ElevationTask, whose drawchart fills mElevationPoints and the altitude view. Once a
 * route is loaded, updateCurrentDistance maps a distance run to a point on the route, reports the
 * covered path and asks MyAsyncTask for a street view image, with the static bRequesting flag
 * limiting this to one request at a time. The altitude getters, setUnit, setInclineDot and
 * packCurrentPath all rely on one of the loaders having set mADAltitudeView first.
 */
package com.cynovia.irunningplus.baidu;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.route.MmdkRoute;
import com.velvadex.mmdk.route.MmdkRouteData;
import com.velvadex.mmdk.route.MmdkRouteManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADMapUtility implements BaiduMap.OnMapClickListener, OnGetRoutePlanResultListener{
    /**
     * Shared by every instance. It is set under the class lock before a street view request and
     * cleared when the background download ends or the request fails, so a new image is only
     * fetched once the previous one has finished.
     */
    public static boolean bRequesting = false;
    /**
     * Minimum advance in metres before updateCurrentDistance sends a non-empty covered-path list
     * again.
     */
    private static final double MIN_UPDATE_DISTANCE = 33.3f; // metre
    /**
     * Each point carries its cumulative distance in metres from the first point and a bearing
     * towards the next point; the last point holds the bearing from its predecessor. The index
     * lookups assume these distances never decrease.
     */
    private List<ADPathPoint> mPathPoints = new ArrayList<ADPathPoint>();
    private ArrayList<ADElevationPoint> mElevationPoints = new ArrayList<ADElevationPoint> ();
	private double mTotalDistanceInMeter;
    private double mTotalDistanceInUserUnit;
    private ADAltitudeView mADAltitudeView;
    private LatLng mLatLngOrigin, mLatLngDestination;
    	private ADMapUtilityListener mListener = null;
    	ArrayList<Integer> mArrayList = new ArrayList<Integer>();
    	private String Unit;
    	private log logHelper = new log();
    private boolean mStreetViewEnable = false;
    private AsyncHttpClient mAsyncHttpClient = null;
    RoutePlanSearch mSearch = null;
    RouteLine route = null;
    OverlayManager routeOverlay = null;
    /**
     * Distance in metres at which the covered path was last reported; reset to 0 when the runner's
     * distance goes backwards.
     */
    double mLastUpdateDistance = 0;
    ProgressDialog mProgressDialog = null;
    /**
     * Street view size scaled so the longer side is 640, set in the constructor and in setSize.
     */
    private int mStreetViewWidth, mStreetViewHeight;
    private int mDistanceUnit;
    public synchronized boolean getStreetViewEnable() {
				return mStreetViewEnable;
    }
    public synchronized void setStreetViewEnable(boolean enable) {
				mStreetViewEnable = enable;
    }
    
    /**
     * Street view size example: a 1080x1920 view takes the else branch, giving height 640 and
     * width 640*1080/1920 = 360. Equal sides take the first branch and give 640x640.
     */
    public ADMapUtility(ADMapUtilityListener listener, int view_width, int view_height, int distance_unit) {
		mListener = listener;
		// Street view size is capped at 640 on the longer side, keeping the aspect ratio
		int uplimit = 640;
		int width, height;
		int max = Math.max(view_width, view_height);
		if(max == view_width) {
		    width = uplimit;
		    height = (int) (((float) (uplimit * view_height))/ ((float) view_width));
		}
		else {
		    height = uplimit;
		    width = (int) (((float) (uplimit * view_width))/ ((float) view_height));
		}
		mStreetViewWidth = width;
		mStreetViewHeight = height;
		// Set distance unit
		mDistanceUnit = distance_unit;
		// One async HTTP client serves every direction request; the route search is created and
		// bound to this object's empty route callbacks.
		mAsyncHttpClient = new AsyncHttpClient();
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
    }
    
    /**
     * Decode an encoded polyline string into path points
     */
    private List<ADPathPoint> decodePolylines(String poly) {
	// Each coordinate is a run of 5-bit groups, each stored as a character offset by 63. A group
	// value of 32 or more means another group follows. The low bit of the assembled value is the
	// sign: 4 gives +2 and 3 gives ~1 = -2. Values are deltas added to the running lat/lng, which
	// are scaled by 1e5. A string that ends in the middle of a coordinate makes charAt throw.
	int len = poly.length();
	int index = 0;
	int lat = 0;
	int lng = 0;
	ArrayList<ADPathPoint> decoded_points = new ArrayList<ADPathPoint>();
	while (index < len) {
	    int shift = 0;
	    int result = 0;
	    while (true) {
		// Subtracting 63 recovers the group value; bits above 0x1f act as the continuation flag
		// checked below.
		int b = poly.charAt(index++) - 63;
		result |= (b & 0x1f) << shift;
		shift += 5;
		if (b < 32)
		    break;
	    }
	    lat += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
	    
	    shift = 0;
	    result = 0;
	    while (true) {
		int b = poly.charAt(index++) - 63;
		result |= (b & 0x1f) << shift;
		shift += 5;
		if (b < 32)
		    break;
	    }
	    lng += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
	    
	    // The integer sums are in units of 1e-5 degrees, so a sum of 3952000 becomes 39.52
	    // degrees.
	    LatLng latLng = new LatLng((double)lat / 1E5, (double)lng / 1E5);
	    ADPathPoint pathPoint = new ADPathPoint();
	    pathPoint.setLatLng(latLng);
	    decoded_points.add(pathPoint);
	}
	
	return decoded_points;
   }

    /**
     * Request a walking direction between 2 coordinates and report the path through the listener
     */
    public void getDirection(final Context context, LatLng origin, LatLng destination, List<LatLng> waypoints,
	    ADAltitudeView altitude_view) {
	// Rough straight-line check before any request, in km or miles. Example: 170 km in a straight
	// line is about 105.6 mi, which is over 99.9, so the request is refused when the user works in
	// miles.
	double d = calculateDistance(origin, destination) / 1e3;
	if(mDistanceUnit != ADSettings.DistanceUnitKM)
	    d *= 0.621371192f;
	if(d > 99.9) {
	    String dUnitString;
	    if(mDistanceUnit == ADSettings.DistanceUnitKM)
		dUnitString = "kilometres";
	    else
		dUnitString = "miles";
	    Toast.makeText(context, String.format("The distance limit is 99 %s", dUnitString), Toast.LENGTH_SHORT).show();
	    return;
	}
	// The dialog is dismissed in both onSuccess and onFailure.
	final ProgressDialog dialog = ProgressDialog.show(context, null,"Loading...");
	dialog.show();
	
	// The old path is cleared before the request is sent, so a failed request leaves the path
	// empty.
	mPathPoints.clear();
	mTotalDistanceInUserUnit = 0;
        mTotalDistanceInMeter = 0;
	// Creating Waypoints String
	String waypoints_str = null;
	// The first waypoint adds the "optimize:true" prefix, then each waypoint appends "|lat,lng"
	// with six decimals. Locale.ENGLISH keeps the decimal point as a dot. An empty list sends no
	// waypoints parameter.
	for (final LatLng coord : waypoints) {
	    if(waypoints_str == null)
		waypoints_str = "optimize:true"; 
	    waypoints_str = String.format(Locale.ENGLISH, "%s|%f,%f", waypoints_str, coord.latitude, coord.longitude);
	}
	RequestParams params = new RequestParams();
	params.put("origin", String.format(Locale.ENGLISH, "%f,%f", origin.latitude, origin.longitude));
	params.put("destination", String.format(Locale.ENGLISH, "%f,%f", destination.latitude, destination.longitude));
	params.put("mode", "walking");
	if(waypoints_str != null)
	    params.put("waypoints", waypoints_str);
	params.put("sensor", "false");
	mAsyncHttpClient.get(ServerAddress.of("http://api.map.baidu.com/direction/v1"), params, new JsonHttpResponseHandler(){
	    @Override
	    public void onSuccess(JSONObject jsonObject) {
		try {
		    // The status is compared without regard to case, and only the first route is used; its
		    // legs and steps are concatenated in order.
		    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
			JSONArray routes = jsonObject.getJSONArray("routes");
			if (routes.length() > 0) {
			    JSONObject route = routes.getJSONObject(0);
			    JSONArray legs = route.getJSONArray("legs");
			    if (legs.length() > 0) {
				// Iterate through legs
				ArrayList<LatLng> poly_lines = new ArrayList<LatLng>();
				for (int leg_index = 0; leg_index < legs.length(); leg_index++) {
				    JSONObject leg = legs.getJSONObject(leg_index);
				    JSONArray steps = leg.getJSONArray("steps");
				    int stepLength = steps.length();
				    for (int i = 0; i < stepLength; i++) {
					JSONObject step = steps.getJSONObject(i);
					JSONObject polyline = step.getJSONObject("polyline");
					String polylineString = polyline.getString("points");
					List<ADPathPoint> points = decodePolylines(polylineString);
					// Every step's decoded points are appended, so mPathPoints becomes the whole
					// route from the origin onwards.
					mPathPoints.addAll(points);
					
					// Pick the first point of each step as intermediate point, except the very first step
					if(leg_index + i != 0) 
					    poly_lines.add(points.get(0).getLatLng());
				    }
				}
				// Calculate distance of whole path
				double distance_sum_in_meter = 0.0; // meter
			        // Point i+1 gets the running segment sum, and each point gets the bearing to
			        // the next point. This needs at least two points, because a single point would
			        // read index -1 in the last-point branch.
			        int path_point_size = mPathPoints.size();
			        mPathPoints.get(0).setDistance(0.0); // add for starting point
			        for (int i = 0; i < path_point_size; i++) {
				    LatLng coordinate_curr = mPathPoints.get(i).getLatLng();
				    if(i == path_point_size - 1) {
					LatLng coordinate_prev = mPathPoints.get(i - 1).getLatLng();
					double degree = calculateBearing(coordinate_prev, coordinate_curr);
					mPathPoints.get(i).setDegree(degree);
				    } else {
					LatLng coordinate_next = mPathPoints.get(i + 1).getLatLng();
				        double distance = calculateDistance(coordinate_curr, coordinate_next);
				        distance_sum_in_meter += distance;
				        // Add distance for each segment to use later for recalculating current point
						mPathPoints.get(i + 1).setDistance(distance_sum_in_meter);
						double degree = calculateBearing(coordinate_curr, coordinate_next);
						mPathPoints.get(i).setDegree(degree);
					}
				}
				// Example: 12,500 m gives 12.5 km, or about 7.77 mi when the unit is not km.
				double distance_sum_in_unit = distance_sum_in_meter / 1e3;                    //km
				mTotalDistanceInMeter = distance_sum_in_meter;                              //m
				if(mDistanceUnit != ADSettings.DistanceUnitKM)
					distance_sum_in_unit = distance_sum_in_unit*0.621371192f;           //mi
				
				//Limit Distance
				if(distance_sum_in_unit>99.9){
					String dUnitString;
					if(mDistanceUnit == ADSettings.DistanceUnitKM)
						dUnitString = "kilometres";
					else
						dUnitString = "miles";
					Toast.makeText(context, String.format("The distance limit is 99 %s", dUnitString), Toast.LENGTH_SHORT).show();
				} else {
					// The route is reported, and the view, origin and destination are stored, only
					// when a listener exists. Otherwise the path is built but nothing else
					// happens.
					if (mListener != null) {
						List<LatLng> points = new ArrayList<LatLng>();
						Iterator<ADPathPoint> iter = mPathPoints.iterator();
						while (iter.hasNext()) {
							ADPathPoint point = iter.next();
							points.add(point.getLatLng());
						}
						mTotalDistanceInUserUnit = distance_sum_in_unit;
						mListener.onMapUtilityGetDirectionPath(distance_sum_in_unit, points);
						mADAltitudeView = altitude_view;
						mLatLngOrigin = origin;
						mLatLngDestination = destination;
						//Get Altitude (off the main thread; drawchart runs back on it)
						new ElevationTask().execute(makeElevationURL(origin, destination, poly_lines, (int) (mTotalDistanceInUserUnit * 10))); //10 samples per distance unit
					}
				}
			    }
			}
		    } else {
					Toast.makeText(context, "No route found", Toast.LENGTH_SHORT).show();
			}
	        } catch (JSONException e) {
	    	    e.printStackTrace();
	        }

		// Reached after an OK route, a refused route or a caught JSONException, so the dialog is
		// closed in each of these cases.
		if (dialog != null && dialog.isShowing())
		    dialog.dismiss();
	}

	@Override
	public void onFailure(Throwable e, JSONObject errorResponse) {
		e.printStackTrace();
		if (dialog != null && dialog.isShowing())
		    dialog.dismiss();
		}
	    });
    }
    /**
     * Request a street view image for the location and heading, the image is
     * returned through the listener
     */
    public void getStreetViewRequset(LatLng latLng, double heading) {
    	// Nothing happens while street view is disabled. Locking on the class makes checking and
    	// setting the static flag one step across all instances.
    	if (mStreetViewEnable) {
			synchronized (ADMapUtility.class) {
				if (bRequesting == false) {
					bRequesting = true;
					RequestParams params = new RequestParams();
					String vurl = ServerAddress.of("http://api.map.baidu.com/panorama");
					// Location.bearingTo returns values from -180 to 180; the service takes 0 to
					// 360, so west (-90) is sent as 270.
					vurl += "?heading=" + (heading + 360) % 360;
					vurl += "&width=300";
					vurl += "&height=500";
					// The location is sent as longitude first, then latitude.
					vurl += "&location=" + String.format(Locale.ENGLISH, "%f,%f", latLng.longitude, latLng.latitude);
					vurl += "&fov=75&ak=BAIDU_API_KEY";
					String[] stringType = { "image/jpeg" };
					try {
						// A new task is needed for each request, since an AsyncTask instance can
						// only be executed once; the field keeps only the latest one.
						streetViewTask = new MyAsyncTask();
						streetViewTask.execute(vurl);
					} catch (Exception e) {
						// Clearing the flag here keeps a failed start from blocking every later
						// request.
						bRequesting = false;
					}
				}
			}
    	}
    }
    
    MyAsyncTask streetViewTask;
    public class MyAsyncTask extends AsyncTask<String, Integer, byte[]>{
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	}

	@Override
	protected byte[] doInBackground(String... params) {
	    // The connect timeout is 10 s and the read timeout 6 s. A non-200 reply or any exception
	    // leaves an empty array. The finally block clears the flag once the download ends, before
	    // the image reaches the listener.
	    HttpParams httpParameters = new BasicHttpParams();
	    int timeoutConnection = 10000;
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    int timeoutSocket = 6000;
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    HttpClient httpClient = new DefaultHttpClient(httpParameters);
	    HttpGet httpGet = new HttpGet(params[0]);
	    byte[] image = new byte[]{};
	    try {
		HttpResponse httpResponse = httpClient.execute(httpGet);
		HttpEntity httpEntity = httpResponse.getEntity();
		if (httpEntity != null && httpResponse.getStatusLine().getStatusCode() == 200) {
		    image = EntityUtils.toByteArray(httpEntity);
		}
	    } catch (Exception e) {
		e.printStackTrace();
	    } finally {
		httpClient.getConnectionManager().shutdown();
		bRequesting = false;
	    }
	    return image;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
	    super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(byte[] result) {
	    super.onPostExecute(result);
	    try {
		// An empty or undecodable array yields a null bitmap, and that null is still passed to the
		// listener.
		Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
		mListener.onMapUtilityGetStreetView(bitmap);
	    } catch (Exception e) {
		bRequesting = false;
	    }
	}
    } 
    /**
     * Calculate the distance of two points
     * @param latLng1
     * @param latLng2
     * @return distance in meter
     */
    private static double calculateDistance(LatLng latLng1, LatLng latLng2) {
        // The Location objects only carry coordinates; distanceTo gives metres along the ellipsoid
        // as a float.
        Location location1 = new Location("");
        location1.setLatitude(latLng1.latitude);
        location1.setLongitude(latLng1.longitude);
        
        Location location2 = new Location("");
        location2.setLatitude(latLng2.latitude);
        location2.setLongitude(latLng2.longitude);
        
        return location1.distanceTo(location2);
    }
    
	private static double calculateBearing(LatLng latLng1, LatLng latLng2) {
		Location location1 = new Location("");
		location1.setLatitude(latLng1.latitude);
		location1.setLongitude(latLng1.longitude);

		Location location2 = new Location("");
		location2.setLatitude(latLng2.latitude);
		location2.setLongitude(latLng2.longitude);
		// bearingTo gives degrees east of true north in the range -180 to 180.
		return location1.bearingTo(location2);
	}
    /**
     * Get base path point index for the given distance
     * @param distance in meter
     * @return point index
     */
    private int getBasePathPointIndex(double distance) {
		// Linear scan for the segment [d(i), d(i+1)) that contains the distance. Example with
		// point distances 0, 50, 120: 60 gives 1 and 200 gives 2. A negative value never matches a
		// segment, so it also reaches the last index, 2. An empty list returns -1.
		int size = mPathPoints.size();
		for (int i = 0; i < size; i++) {
		    if(i == size - 1) {
			return i;
		    } else {
				if (mPathPoints.get(i).getDistance() <= distance && mPathPoints.get(i + 1).getDistance() > distance)
				    return i;
		    }
		}
		return -1;
    }
    
    /**
     * Recalculate runner location on the route with given distance
     * @param baseIndex
     * @param distance
     * @return runner location
     */
    private LatLng getRunnerLocation(int baseIndex, double distance) {
		int size = mPathPoints.size();
		LatLng latLng = null;
		// At or past the last point, the runner is placed on the last point.
		if(baseIndex == size - 1) {
			latLng = mPathPoints.get(baseIndex).getLatLng();
		} else {
			// Inside the segment, latitude and longitude are interpolated in proportion to the
			// distance. Example: start at 0 m (10, 20), end at 100 m (10.001, 20.002), distance 25
			// gives (10.00025, 20.0005). The strict > keeps endDistance above startDistance, so
			// the division is never by zero. A distance outside the segment returns null.
			if (mPathPoints.get(baseIndex).getDistance() <= distance && mPathPoints.get(baseIndex + 1).getDistance() > distance) {
			    double startDistance = mPathPoints.get(baseIndex).getDistance();
			    double endDistance = mPathPoints.get(baseIndex + 1).getDistance();
			    LatLng start = mPathPoints.get(baseIndex).getLatLng();
			    LatLng end = mPathPoints.get(baseIndex + 1).getLatLng();
			    
			    double lat = start.latitude + ((distance - startDistance) * (end.latitude - start.latitude)) / (endDistance - startDistance);
			    double lng = start.longitude + ((distance - startDistance) * (end.longitude - start.longitude)) / (endDistance - startDistance);
			    latLng = new LatLng(lat, lng);
			}
		}
		return latLng;
    }
    
    /**
     * Handle runner location change with the given distance
     * Distance is between the runner and start point along the route, in the user's unit (km or mi)
     * Also, report the new runner location and the covered path through the listener
     * @param distance
     */
    public void updateCurrentDistance(double distance) {
    	try{
			// Converts the user distance to metres: 2 mi becomes 2 * 1.609344 * 1000, about 3218.7
			// m.
			if(mDistanceUnit != ADSettings.DistanceUnitKM)
			    distance *= 1.609344f;
			distance = distance * 1000;
	
			int index = getBasePathPointIndex(distance);
			LatLng location = getRunnerLocation(index, distance);
			// The image heading is the bearing of the segment the runner is on.
			getStreetViewRequset(location, mPathPoints.get(index).getDegree());
	
			// When the distance goes backwards, for example on a restart, the covered path is
			// rebuilt from the start.
			if(mLastUpdateDistance > distance)
				mLastUpdateDistance = 0;
			ADPathPoint final_point = mPathPoints.get(mPathPoints.size() - 1); 
			List<LatLng> points = new ArrayList<LatLng>();
			// The list is filled only after moving more than 33.3 m since the last report, or on
			// reaching within 1 m of the end; otherwise the listener gets an empty list. When
			// filled, it runs from the base point of the last report, through every point up to
			// the current base index, and ends at the interpolated location.
			if((distance - mLastUpdateDistance > MIN_UPDATE_DISTANCE) || (distance >= (final_point.getDistance() - 1))) {
				int lastIndex = getBasePathPointIndex(mLastUpdateDistance);
			    ADPathPoint last_point = mPathPoints.get(lastIndex);
				LatLng lastLocation =  last_point.getLatLng();
				points.add(lastLocation);
				for (int i = lastIndex + 1; i <= index; i++) {
				    ADPathPoint pp = mPathPoints.get(i); 
				    points.add(pp.getLatLng());
				}
				points.add(location);
				mLastUpdateDistance = distance;
			}
	        if (mListener != null) {
				mListener.onMapUtilityGetLocation(location, points);
	        }
		}catch(Exception e){
		   Log.d("TG","#07:error:"+e.toString());
		    }
    }
    
    public double getTotalDistance() {
				return mTotalDistanceInUserUnit;
    }
    
    /**
     * Takes a distance in km or miles. Example: 1.5 mi becomes 1500 * 1.609344, about 2414 m,
     * before it reaches the altitude view. The catch also covers a view that has not been set yet.
     */
    public void setInclineDot(double r) {
    	try{
			double distanceInM=r*1000;
			if(mDistanceUnit != ADSettings.DistanceUnitKM)
				distanceInM = distanceInM * 1.609344f;
			mADAltitudeView.setCurrentDistance(distanceInM);
    	}catch(Exception e){
			Log.d("TG","#09:error:"+e.toString());
    	}
    }
    
    /**
     * This getter and the three that follow read the altitude view directly, so they require a
     * route to have been loaded first.
     */
    public int getAltitude(){
    		return mADAltitudeView.getAltitude();
    }
    
    public int getRange(){
    	return mADAltitudeView.getRange();
    }
    
    public int getMinValue(){
    	return mADAltitudeView.getMinValue();
    }
    
    public int getAltitudeListSize(){
    	return mADAltitudeView.getListSize();
    }
    
    /**
     * Only the first argument reaches the altitude view; the second is just kept in the Unit
     * field.
     */
    public void setUnit(String unittext, String unit){
		Unit=unit;
		mADAltitudeView.setUnit(unittext);
    }
    
    /**
     * Stores the metre total, the current point lists and the elevation extremes from the altitude
     * view, which must already be set.
     */
    public RouteFavorite packCurrentPath() {
    	RouteFavorite fav = new RouteFavorite();
    	fav.setTotalDistance(mTotalDistanceInMeter);
    	fav.setMaxElevation(mADAltitudeView.getMaxElevation());
    	fav.setMinElevation(mADAltitudeView.getMinElevation());
    	fav.setPathPoints(mPathPoints);
    	fav.setElevationPoints(mElevationPoints);
    	return fav;
    }
    
    /**
     * Restores a saved route without new requests. The stored distances and bearings are used as
     * they are, and the user-unit total follows PreferenceHelper.isMetric rather than
     * mDistanceUnit.
     */
    public void applyFavoriteRoute(RouteFavorite favorite, ADAltitudeView altitude_view) {
        PreferenceHelper ph = PreferenceHelper.getInstance();
        
    	mPathPoints.clear();
    	mElevationPoints.clear();
    	mPathPoints.addAll(favorite.getPathPoints());
    	mElevationPoints.addAll(favorite.getElevationPoints());
    	mTotalDistanceInMeter = favorite.getTotalDistance();
    	// Example: 8000 m gives 8.0 km, or about 4.97 mi when not metric.
    	mTotalDistanceInUserUnit = mTotalDistanceInMeter / 1e3;
    	if(!ph.isMetric())
    	    mTotalDistanceInUserUnit *= 0.621371192;
    	
    	//Update Start and end location
    	LatLng start=new LatLng(0.0, 0.0);
    	LatLng stop=new LatLng(0.0, 0.0);
    	// Start and stop are reported only when the path has at least two points.
    	if(mPathPoints.size()>=2){
    	    ADPathPoint point_start = mPathPoints.get(0);
	    ADPathPoint point_stop = mPathPoints.get(mPathPoints.size() - 1);
	    start = point_start.getLatLng();
	    stop = point_stop.getLatLng();
	    if(mListener!=null)
		mListener.onMaputilityApplyStartStopLocation(start, stop);
    	}
    	
    	//Update path
    	if (mListener != null)
	        {
			List<LatLng> points = new ArrayList<LatLng>();
			for (ADPathPoint pathPoint : mPathPoints) {
			    points.add(pathPoint.getLatLng());
			}
			mListener.onMapUtilityGetDirectionPath(mTotalDistanceInUserUnit, points);
			// The altitude view is replaced, and filled from the saved elevations, only when a
			// listener exists.
			mADAltitudeView = altitude_view;
			mADAltitudeView.setAltitudeList(mElevationPoints);
	        }
    }
    
    /**
     * Clears both lists and asks the route manager for the route by id; handleMmfData processes
     * the callback.
     */
    public void applyMmfRoute(Activity activity, MmdkRoute route, ADAltitudeView altitude_view) {

    	// The dialog is dismissed in handleMmfData, whether the route came or not.
    	mProgressDialog = ProgressDialog.show(activity, null,"Loading...");

    	mPathPoints.clear();
    	mElevationPoints.clear();
    	mADAltitudeView = altitude_view;
    	
    	MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();
    	routeManager.getRoute(route.getRouteId().longValue(), new MmdkRouteManager.MmdkRouteDataCallback() {
    	    @Override
    	    public void onCallback(MmdkRouteData data, MmdkError error) {
    		handleMmfData(data, error);
    	    }
		});
	}
 
    /**
     * Builds the path from the returned locations using the same distance and bearing pass as
     * getDirection. When data is null, the error is only logged. In every outcome the dialog is
     * closed.
     */
    private void handleMmfData(MmdkRouteData data, MmdkError error) {
	if(data != null) {
	    List<Location> locations = data.getLocationPoints();
	    for(Location loc : locations) {
		LatLng latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
		ADPathPoint pathPoint = new ADPathPoint();
		pathPoint.setLatLng(latlng);
		mPathPoints.add(pathPoint);
	    }
	    
	    // Calculate distance of whole path
	    double distance_sum_in_meter = 0.0; // meter
	    
	    int path_point_size = mPathPoints.size();
	    mPathPoints.get(0).setDistance(0.0); // add for starting point
	    for (int i = 0; i < path_point_size; i++) {
		    LatLng coordinate_curr = mPathPoints.get(i).getLatLng();
		    if(i == path_point_size - 1) {
				LatLng coordinate_prev = mPathPoints.get(i - 1).getLatLng();
				double degree = calculateBearing(coordinate_prev, coordinate_curr);
				mPathPoints.get(i).setDegree(degree);
			} else {
				LatLng coordinate_next = mPathPoints.get(i + 1).getLatLng();
			    double distance = calculateDistance(coordinate_curr, coordinate_next);
			    distance_sum_in_meter += distance;
			    // Add distance for each segment to use later for recalculating current point
			    mPathPoints.get(i + 1).setDistance(distance_sum_in_meter);
			    double degree = calculateBearing(coordinate_curr, coordinate_next);
			    mPathPoints.get(i).setDegree(degree);
			}
	    }
	    
	    mTotalDistanceInMeter = distance_sum_in_meter;                              //m
		PreferenceHelper ph = PreferenceHelper.getInstance();
		// The user-unit total comes from PreferenceHelper.getDistance applied to kilometres.
		mTotalDistanceInUserUnit = ph.getDistance(mTotalDistanceInMeter / 1e3);
		
	    //Update Start and end location
	    LatLng start=new LatLng(0.0, 0.0);
	    LatLng stop=new LatLng(0.0, 0.0);
	    if(mPathPoints.size()>=2){
		ADPathPoint point_start = mPathPoints.get(0);
		ADPathPoint point_stop = mPathPoints.get(mPathPoints.size() - 1);
		start = point_start.getLatLng();
		stop = point_stop.getLatLng();
		if(mListener!=null)
		    mListener.onMaputilityApplyStartStopLocation(start, stop);
	    }
	    
	    //Pick polyline points
		List<LatLng> poly_lines = new ArrayList<LatLng>();
		// Picks up to 7 evenly spaced inner points for the elevation path. Example: 100 points
		// gives gap 100/9 = 11 and positions 11 to 77. 5 points gives 3 picks with gap 1
		// (positions 1 to 3). 2 points gives none.
		int to_take = 7;
		if(mPathPoints.size() < 9)
		    to_take = mPathPoints.size() - 2;
		int gap = mPathPoints.size() / (to_take + 2);
		for(int i = 1; i <= to_take; i++) {
		    int pos = gap * i;
		    LatLng latlng = mPathPoints.get(pos).getLatLng();
		    poly_lines.add(latlng);
		}
	    
	      //get elevation
		if (mListener != null)
		{
		List<LatLng> points = new ArrayList<LatLng>();
		for (ADPathPoint point : mPathPoints) {
		    points.add(point.getLatLng());
		}
		mListener.onMapUtilityGetDirectionPath(mTotalDistanceInUserUnit, points);
		// The elevation path runs from the first point, through the picked points, to the last
		// point.
		new ElevationTask().execute(makeElevationURL(start, stop, poly_lines, (int) (mTotalDistanceInUserUnit * 10))); //10 samples per distance unit
		}
	}
	else if(error != null) {
	    Log.e("ADMapUtility", error.toString());
	}
	if(mProgressDialog != null) {
	    if(mProgressDialog.isShowing())
	    	mProgressDialog.dismiss();
	    
	    // Nulling the field after dismissing means a repeated callback will not touch an old
	    // dialog.
	    mProgressDialog = null;
	}
    }
    
    /**
     * Fetches the elevation profile off the main thread and draws it back on the main thread.
     */
    private class ElevationTask extends AsyncTask<String, Void, String> {
	@Override
	protected String doInBackground(String... params) {
	    return new JSONParser().getJSONFromUrl(params[0]);
	}

	@Override
	protected void onPostExecute(String json) {
	    drawchart(json);
	}
    }
    
    /**
     * Sends a POST to the full URL, query included, and reads the body as ISO-8859-1, adding a
     * newline after each line. If the request fails, the stream stays null, the reader throws
     * inside the second try, and the empty string is returned.
     */
    public class JSONParser {
    	InputStream is = null;
    	JSONObject jObj = null;
    	String json = "";
    	// function get json from url
    	// by making HTTP POST request
    	public String getJSONFromUrl(String url) {
 
            // Making HTTP request
            try {
                // defaultHttpClient
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);
                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                is = httpEntity.getContent();          
 
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
 
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                json = sb.toString();
                is.close();
            } catch (Exception e) {
                Log.e("Buffer Error", "Error converting result " + e.toString());
            }
 
          
            return json;
 
        }
     }
    
    @SuppressWarnings("deprecation")
	private String makeElevationURL(LatLng sourceLatLng, LatLng destinationLatLng, List<LatLng> polylines, int point) {
    	StringBuilder urlString = new StringBuilder();
        urlString.append(ServerAddress.of("http://203.0.113.10/map/elevation.php"));
        urlString.append("?path=");
        urlString.append(Double.toString(sourceLatLng.latitude));
        urlString.append(",");
        urlString.append(Double.toString(sourceLatLng.longitude));
        for(final LatLng latlng : polylines) {
        	urlString.append("%7C");
            	urlString.append(Double.toString(latlng.latitude));
            	urlString.append(",");
            	urlString.append(Double.toString(latlng.longitude));
        }
        urlString.append("%7C");
        urlString.append(Double.toString(destinationLatLng.latitude));
        urlString.append(",");
        urlString.append(Double.toString(destinationLatLng.longitude));   
        urlString.append("&samples=" + String.valueOf(point)); 
        urlString.append("&sensor=false");
        
    	System.out.println(urlString.toString());
        return urlString.toString();
    }
    
    private void drawchart(String result){
	// The view and list are cleared first, so a failed or non-OK reply leaves both empty. For
	// example, an empty reply makes the JSONObject constructor throw, and the exception is caught
	// below.
	mADAltitudeView.clearList();
	mElevationPoints.clear();
	try {
	
		JSONObject json = new JSONObject(result);
		System.out.println("SATUS: "+json.getString("status").equals("OK"));
		// The status must be exactly "OK" here, unlike the case-insensitive check in getDirection.
		if (json.getString("status").equals("OK")){
			double distance = 0.0;
			JSONArray routeArray = json.getJSONArray("results");
			for (int j = 0; j < routeArray.length(); j++) {
				JSONObject json_point = routeArray.getJSONObject(j);
				ADElevationPoint point = new ADElevationPoint();
				point.setElevation(json_point.getDouble("elevation"));
				JSONObject json_location = json_point.getJSONObject("location");
				point.setLat(json_location.getDouble("lat"));
				point.setLng(json_location.getDouble("lng"));
				mElevationPoints.add(point);
				// Each sample's distance is the running sum of straight-line metres between
				// consecutive sample locations, starting at 0.
				if(j == 0)
				    point.setDistance(0.0);
				else {
				    ADElevationPoint prev = mElevationPoints.get(j - 1);
				    distance += calculateDistance(point.getLatLng(), prev.getLatLng());
				    point.setDistance(distance);
				}
			}
			mADAltitudeView.setAltitudeList(mElevationPoints);
		}
	} catch (JSONException e) {
		e.printStackTrace();
	}
    }
    
    /**
     * The route search results, map POI clicks and map clicks are all ignored; the POI callback
     * returns false.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult arg0) {
    }
    
    @Override
    public boolean onMapPoiClick(MapPoi arg0) {
	return false;
    }
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
    }
    @Override
    public void onGetTransitRouteResult(TransitRouteResult arg0) {
    }
    @Override
    public void onMapClick(LatLng arg0) {
    }
	/**
	 * Same capping as the constructor, using double division. Example: 800x600 gives 640x480.
	 */
	public void setSize(int view_width, int view_height) {
	  int uplimit = 640;
		int width, height;
		int max = Math.max(view_width, view_height);
		if(max == view_width) {
		    width = uplimit;
		    height = (int) (((double) (uplimit * view_height)) / ((double) view_width));
		}
		else {
		    height = uplimit;
		    width = (int) (((double) (uplimit * view_width)) / ((double) view_height));
		}
		mStreetViewWidth = width;
		mStreetViewHeight = height;
	}

}
