/*
 * Hosts a route-planning map screen built on the Baidu map SDK, then runs a workout along the
 * planned route. Long presses place start, end and pass-through pins in kMarkers, which starts a
 * driving route search. onGetDrivingRouteResult turns the result into mPath, sets mTargetDistance
 * and fetches an elevation profile in the background for ADAltitudeView. planRouteBtnPressed locks
 * the pins, starts a one-second timer and opens the loading screen. From then on, sport data from
 * the Bluetooth function handler, kept in the static ADSportData fields, moves the runner marker,
 * the covered polyline, the optional street view and the load sent back to the device. Broadcasts
 * about disconnects, safe-key errors and status changes interrupt the flow with dialogs or end it
 * with the workout summary.
 */
package com.cynovia.irunningplus.baidu;

import com.cynovia.irunningplus.utils.ServerAddress;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.ADLoadingActivity;
import com.cynovia.irunningplus.ADTrainingActivity;
import com.cynovia.irunningplus.ADWorkoutSummaryActivity;
import com.cynovia.irunningplus.R;
import com.cynovia.irunningplus.utils.FavoriteListViewAdapter;
import com.cynovia.irunningplus.utils.MmfListViewAdapter;
import com.cynovia.irunningplus.utils.PathUtil;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.cynovia.irunningplus.utils.RouteBrief;
import com.cynovia.irunningplus.utils.RouteFavorite;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.route.MmdkRoute;
import com.velvadex.mmdk.route.MmdkRouteFilter;
import com.velvadex.mmdk.route.MmdkRouteList;
import com.velvadex.mmdk.route.MmdkRouteManager;

import de.timroes.android.listview.EnhancedListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the area popup menu, POI results, suggestion results, route plans and
 * ADMapUtility callbacks; they all share the marker lists and route fields below.
 */
@SuppressLint("NewApi")
public class ADGymCenterBaiduActivity extends FragmentActivity
		implements ADMapUtilityListener, PopupMenu.OnMenuItemClickListener, OnGetSuggestionResultListener,
		OnGetPoiSearchResultListener,OnGetRoutePlanResultListener,BaiduMap.OnMarkerClickListener{
	/**
	 * Its text is the city used by every POI search; onMenuItemClick sets it from the chosen area
	 * menu item.
	 */
	public Button AreaButton;
	/**
	 * Stays null until setupMapIfNeeded obtains it from mMapView; most map code below assumes that
	 * has already happened.
	 */
	private BaiduMap mMap;
	private MapView mMapView;
	private PoiSearch mPoiSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * Ordered route points from the last driving route result; updateRunnerLocation turns workout
	 * progress into an index into this list.
	 */
	private ArrayList<LatLng> mPath;
	/**
	 * Holds one entry per route point, carrying the running distance in meters from the first
	 * point; drawchart rebuilds it so an index here also indexes mPath.
	 */
	private ArrayList<ADElevationPoint> mElevationPoints = new ArrayList<ADElevationPoint>();

	TextView iroute_dsu;
	TextView iroute_km;
	private TextView iroute_watt_tt;
	private ImageView mImageViewIncline;
	private ImageView mImageViewLayer;
	private ImageView mImageViewSportData;

	FragmentActivity mContext = null;

	/**
	 * Map pins in a fixed order: index 0 is the hidden runner placeholder from initRunnerMarker, 1
	 * is the start, 2 is the end, and 3 onward are pass-through points. The long-click handler,
	 * reloadMapObjects and getDirectionPath all rely on these positions.
	 */
	private List<Overlay> kMarkers = new ArrayList<Overlay>();

	/**
	 * Locations of the current POI results, in the same order as mPlaces, so a list position picks
	 * the matching location.
	 */
	private List<LatLng> lm = new ArrayList<LatLng>();
	private TextView mTextViewBarDistance = null;
	private log l = new log();

	/**
	 * Holds the runner's previous route point; updateRunnerLocation copies iamhere into it before
	 * moving on.
	 */
	private LatLng iamhere_b = null;
	private LatLng iamhere = null;
	private LatLng start_latlng;
	private String area = "";

	private ADFunction mADFunction = null;
	/**
	 * Drives UpdateUI once a second from planRouteBtnPressed until showWorkoutSummary or onDestroy
	 * cancels it.
	 */
	private Timer mRefreshUI = null;

	private boolean mIncline = true;
	private boolean mSportData = true;
	private boolean mLayer = true;

	private boolean mStart = false;
	private boolean mPause = false;

	private EditText mSearchEditText = null;
	private ListView mPlaceListView = null;
	/**
	 * Rows for the place list, keyed placeName and placeDescription to match the SimpleAdapter
	 * built in prepareUI.
	 */
	private List<Map<String, String>> mPlaces = new ArrayList<Map<String, String>>();
	private SimpleAdapter mSimpleAdapter = null;
	private ArrayAdapter<String> sugAdapter = null;

	private TextView mTextViewDistance;
	private TextView mTextViewTime;
	private TextView mTextViewCalories;
	private TextView mTextViewSpeed;
	private TextView mTextViewRPM;
	private TextView mTextViewHeartRate;
	private TextView mTextViewLevel;

	private Polyline pathed_marker;
	private Overlay nSMarker;
	private Overlay nEMarker;

	private float mdistance;

	private Date time = new Date();
	private Date nextTime = new Date();

	LatLng nodeLocation = null;
	String nodeTitle = null;
	RouteLine route = null;
	OverlayManager routeOverlay = null;
	int nodeIndex = -1;

	private View relativeLayoutNavigationBar;

	private ADAltitudeView mADAltitudeView;
	/**
	 * Created together with the activity on the main thread, so messages posted by the RefreshUI
	 * timer run UpdateUI where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			UpdateUI();
		}
	};
	/**
	 * Taken from the shared Bluetooth service in onCreate and left null when there is no service;
	 * every call on it below assumes it was set.
	 */
	ADFunction mFuctionHandler = null;
	BluetoothAdapter mBluetoothAdapter = null;

	// BluetoothService object instance
	ADBluetoothService mBluetoothService = null;

	/**
	 * Set by planRouteBtnPressed. It blocks pin editing and the back key, and makes onResume and
	 * refreshUI show and update workout data.
	 */
	boolean bTrainingStarted = false;

	private boolean mIsFirstZoomTo = true;

	/**
	 * Created once in onWindowFocusChanged, after the street view image has a measured size.
	 */
	private ADMapUtility mMapUtility = null;
	private LocationManager mLocationManager = null;
	/**
	 * A separate marker list, read by getgetDirectionPath and onMapUtilityGetLocation and cleared
	 * when a favorite or MMF route is picked; long clicks add to kMarkers, not to this list.
	 */
	private List<Marker> mMarkers = new ArrayList<Marker>();

	/**
	 * Last load sent to the device; the starting value -1 makes the first updateLoad call always
	 * send.
	 */
	private int mNowLoad = -1;
	/**
	 * Route length in kilometers, rounded to two decimals; UpdateUI ends the workout once
	 * ADSportData.Distance reaches it.
	 */
	private double mTargetDistance = 0;
	/**
	 * Last two-decimal distance for which the map was refreshed; -1 makes sure the first positive
	 * reading triggers a refresh.
	 */
	private float mCurrentDistance = -1;
	/**
	 * Started in onResume while a workout runs and cancelled in onPause, so refreshUI only runs
	 * while the screen is visible.
	 */
	private Timer mRefreshUITimer = null;

	EnhancedListView mFavoriteListview = null;
	FavoriteListViewAdapter mFavoriteListviewAdapter = null;
	MmfListViewAdapter mMmfListviewAdapter = null;

	private ImageView mImageViewStreet = null;

	TextView mTV_TimeNumber = null;
	TextView mTV_DistanceNumber = null;
	TextView mTV_DistanceUnit = null;
	TextView mTV_CaloriesNumber = null;
	TextView mTV_SpeedNumber = null;
	TextView mTV_SpeedUnit = null;
	TextView mTV_HrNumber = null;
	TextView mTV_HrUnit = null;
	TextView mTV_InclineNumber = null;

	/**
	 * Heading in whole degrees that getBasePathPointIndex takes from the bearing of the current
	 * path segment; it is sent along with each street view request.
	 */
	int streetViewDegree = 0;

	Dialog mSlowDownDialog = null;
	/**
	 * Guard that lets showWorkoutSummary run only once per session.
	 */
	boolean bFinished = false;
	/**
	 * Set when a safe-key warning appears, so refreshUI skips its own stop-polling branch.
	 */
	boolean bExceptions = false;
	Dialog mSafeKeyDialog = null;
	Timer mSafeKeyTimer = new Timer();

	// Broadcast receiver for Bluetooth and sport data messages
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Dispatches on the intent action; every action tested here is registered in onCreate.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = (BluetoothDevice) intent
					.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
				System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
			} else if ("CYSpecialMessageSafeKeyError1"
					.equals(action)) {
				// All the numbered safe-key errors share safeKeyDialogAllowed, so only the first
				// one to arrive shows a dialog; nothing in this class sets the flag back to true.
				if (safeKeyDialogAllowed == true) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADGymCenterBaiduActivity.this)
							.setMessage(R.string.error001)
							.setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// Confirming the error stops sport data polling, sends
											// load status 2 and disconnects, in that order; the
											// same three calls close every numbered error dialog
											// below.
											mFuctionHandler
													.stopCheckSportData();
											mFuctionHandler
													.checkSportDataLoadStatus((byte) 2);
											mFuctionHandler.disconnect();
										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError2"
					.equals(action)) {
				if (safeKeyDialogAllowed == true) {
					safeKeyDialogAllowed = false;
					Log.e("", "");
					new AlertDialog.Builder(ADGymCenterBaiduActivity.this)
							.setMessage(R.string.error002)
							.setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											mFuctionHandler
													.stopCheckSportData();
											mFuctionHandler
													.checkSportDataLoadStatus((byte) 2);
											mFuctionHandler.disconnect();
										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError3"
					.equals(action)) {
				if (safeKeyDialogAllowed == true) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADGymCenterBaiduActivity.this)
							.setMessage(R.string.error003)
							.setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											mFuctionHandler
													.stopCheckSportData();
											mFuctionHandler
													.checkSportDataLoadStatus((byte) 2);
											mFuctionHandler.disconnect();
										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError4"
					.equals(action)) {
				if (safeKeyDialogAllowed == true) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADGymCenterBaiduActivity.this)
							.setMessage(R.string.error004)
							.setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											mFuctionHandler
													.stopCheckSportData();
											mFuctionHandler
													.checkSportDataLoadStatus((byte) 2);
											mFuctionHandler.disconnect();
										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError5"
					.equals(action)) {
				if (safeKeyDialogAllowed == true) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADGymCenterBaiduActivity.this)
							.setMessage(R.string.error005)
							.setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											mFuctionHandler
													.stopCheckSportData();
											mFuctionHandler
													.checkSportDataLoadStatus((byte) 2);
											mFuctionHandler.disconnect();
										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError6"
					.equals(action)) {
				if (safeKeyDialogAllowed == true) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADGymCenterBaiduActivity.this)
							.setMessage(R.string.error006)
							.setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											mFuctionHandler
													.stopCheckSportData();
											mFuctionHandler
													.checkSportDataLoadStatus((byte) 2);
											mFuctionHandler.disconnect();
										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError7"
					.equals(action)) {
				if (safeKeyDialogAllowed == true) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADGymCenterBaiduActivity.this)
							.setMessage(R.string.error007)
							.setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											mFuctionHandler
													.stopCheckSportData();
											mFuctionHandler
													.checkSportDataLoadStatus((byte) 2);
											mFuctionHandler.disconnect();
										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError8"
					.equals(action)) {
				if (safeKeyDialogAllowed == true) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADGymCenterBaiduActivity.this)
							.setMessage(R.string.error008)
							.setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											mFuctionHandler
													.stopCheckSportData();
											mFuctionHandler
													.checkSportDataLoadStatus((byte) 2);
											mFuctionHandler.disconnect();
										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyError9"
					.equals(action)) {
				if (safeKeyDialogAllowed == true) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADGymCenterBaiduActivity.this)
							.setMessage(R.string.error009)
							.setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											mFuctionHandler
													.stopCheckSportData();
											mFuctionHandler
													.checkSportDataLoadStatus((byte) 2);
											mFuctionHandler.disconnect();
										}
									}).show();
				}
			} else if ("CYSpecialMessageSafeKeyErrorA"
					.equals(action)) {
				if (safeKeyDialogAllowed == true) {
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADGymCenterBaiduActivity.this)
							.setMessage(R.string.error00A)
							.setPositiveButton(
									R.string.ok,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											mFuctionHandler
													.stopCheckSportData();
											mFuctionHandler
													.checkSportDataLoadStatus((byte) 2);
											mFuctionHandler.disconnect();
										}
									}).show();
				}
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
					&& mBluetoothService.getDevice().equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
				// Only a disconnect of the device held by the Bluetooth service gets here;
				// disconnects of other devices fall through to the later branches.
				showMsgDialog();
			} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			} else if ("CYSpecialMessageSafeKeyError"
					.equals(action)) {

				// The unnumbered safe-key error shows the timed warning from
				// showSafeKeyErrorDialog instead of a dialog that waits for confirmation.
				showSafeKeyErrorDialog();

			} else if ("CYReadyToStopNotification"
					.equals(action)) {
				// The stop notice and the distance check in UpdateUI can both end the session;
				// showWorkoutSummary guards itself, so the summary opens only once.
				showWorkoutSummary();
			} else if ("CYSportStatusChangedNotification"
					.equals(action)) {

				if (ADSportData.Status == 2) {
					int a = ADSportData.StatusAction;
				}
				if (ADSportData.Status == 3) {
					int a = ADSportData.StatusAction;
				}
				// Within status 1, rest value 2 shows the slow-down animation and rest value 1
				// stops sport data polling.
				if (ADSportData.Status == 1) {
					if (ADSportData.StatusRest == 2) {
						showSlowDownDialog();
					}

					if (ADSportData.StatusRest == 1) {
						mFuctionHandler.stopCheckSportData();
					}

				}
			}
		}
	};

	ProgressDialog mProgressDialog = null;

	/**
	 * Counter and direction flag shared by drawchart's fallback elevations. i climbs from 1 while
	 * flaggg is 0, turns down once it passes 10, and climbs again after reaching 0, so successive
	 * random heights are scaled by a rising and falling factor.
	 */
	int i = 1;
	int flaggg = 0;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialized before setContentView so the MapView in the layout can be
		// inflated.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.activity_adgym_center_map01);
		mContext = this;

		relativeLayoutNavigationBar = findViewById(R.id.relativeLayoutNavigationBar);
		mTextViewBarDistance = (TextView) findViewById(R.id.iroute_path_distance_textview);

		// 加入螢幕保持不關閉
		mContext.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Get a Bluetooth
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Reuses the Bluetooth service that ADTrainingActivity holds statically; this screen opens
		// no connection of its own.
		mBluetoothService = ADTrainingActivity.mBluetoothService;
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Clears distance, calories and target time left in the shared ADSportData by an earlier
		// session.
		ADSportData.Distance = 0;
		ADSportData.Calories = 0;
		ADSportData.TargetTime = 0;
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		sugAdapter = new ArrayAdapter<String>(ADGymCenterBaiduActivity.this,
				android.R.layout.simple_dropdown_item_1line);

		// Setup FunctionHandler
		if (mBluetoothService != null)
			mFuctionHandler = mBluetoothService.getFunctionHandler();

		// Register to receive BroadcastReceiver
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.addAction("CYSportStatusChangedNotification");
		intent.addAction("CYSpecialMessageSafeKeyError");
		intent.addAction("CYReadyToStopNotification");

		intent.addAction("CYSpecialMessageSafeKeyError1");
		intent.addAction("CYSpecialMessageSafeKeyError2");
		intent.addAction("CYSpecialMessageSafeKeyError3");
		intent.addAction("CYSpecialMessageSafeKeyError4");
		intent.addAction("CYSpecialMessageSafeKeyError5");
		intent.addAction("CYSpecialMessageSafeKeyError6");
		intent.addAction("CYSpecialMessageSafeKeyError7");
		intent.addAction("CYSpecialMessageSafeKeyError8");
		intent.addAction("CYSpecialMessageSafeKeyError9");
		intent.addAction("CYSpecialMessageSafeKeyErrorA");
		// Registered for the whole life of the activity and unregistered in onDestroy.
		registerReceiver(mReceiver, intent);

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		AreaButton = (Button) findViewById(R.id.area);
		mPlaceListView = (ListView) findViewById(R.id.listviewPlace);
		// The popup lists areas. onMenuItemClick handles a pick: it recentres the map and renames
		// this button.
		AreaButton.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@TargetApi(14)
			public void onClick(View v) {

				PopupMenu popup = new PopupMenu(ADGymCenterBaiduActivity.this, v);
				popup.setOnMenuItemClickListener(ADGymCenterBaiduActivity.this);
				popup.inflate(R.menu.area_menu);
				popup.show();

			}
		});

		// The map is built before the remaining views, so later handlers can rely on mMap being
		// set.
		setupMapIfNeeded();
		prepareUI();
	}

	/**
	 * Creates ADMapUtility lazily because view sizes are only known after layout; in onCreate the
	 * street view image would still report zero width and height. A failure is logged, and the
	 * utility stays null until a later focus change succeeds.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			super.onWindowFocusChanged(hasFocus);
			if (mMapUtility == null)
				mMapUtility = new ADMapUtility(this,
						mImageViewStreet.getWidth(),
						mImageViewStreet.getHeight(), ADSettings.getInstance()
								.getDistanceUnit());
		} catch (Exception e) {
			l.pass(e.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.admap_test, menu);

		return true;
	}

	/**
	 * Rebuilds the map if needed. When a workout has already started, it restarts the one-second
	 * refresh that onPause cancelled, shows the sport data and map mode panes again and passes the
	 * street image size to ADMapUtility. Coming back from the loading screen opened by
	 * planRouteBtnPressed takes this branch.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		setupMapIfNeeded();
		moveToCurrentLocation();

		// The start time is recorded only on the first resume that finds it unset, so later
		// resumes keep the original value.
		if (ADSportData.StartTime == null)
			ADSportData.StartTime = new Date(System.currentTimeMillis());

		if (bTrainingStarted) {

			// restart timer
			Date d = new Date();
			mStartTime = d.getTime();
			mRefreshUITimer = new Timer();
			mRefreshUITimer.schedule(new RefreshUITask(), 0, 1000);

			// restore layout states
			View block = findViewById(R.id.iroute_sport_data_pane);
			block.setVisibility(View.VISIBLE);

			block = findViewById(R.id.iroute_map_mode_pane);
			block.setVisibility(View.VISIBLE);
			mMapUtility.setSize(mImageViewStreet.getWidth(),
					mImageViewStreet.getHeight());

		}

	}

	/**
	 * Cancelling stops refreshUI from touching views while the activity is hidden. The field is
	 * cleared so onResume makes a new timer, since a cancelled java.util.Timer cannot be scheduled
	 * again.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (mRefreshUITimer != null)
			mRefreshUITimer.cancel();
		mRefreshUITimer = null;

	}

	/**
	 * Unregisters the receiver, stops the workout timer and releases the map view and both search
	 * objects. The Bluetooth references are dropped, but this method does not close the
	 * connection.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(mReceiver);
		if (mRefreshUI != null)
			mRefreshUI.cancel();
		mMapView.onDestroy();
		mPoiSearch.destroy();
		mSuggestionSearch.destroy();
		mBluetoothAdapter = null;
		mBluetoothService = null;
		System.gc();
	}

	/**
	 * Back does nothing while a workout runs; otherwise it opens ADGymiBaiduActivity and finishes
	 * this screen.
	 */
	@Override
	public void onBackPressed() {
		if (bTrainingStarted == false) {
			Intent intent = new Intent(ADGymCenterBaiduActivity.this, ADGymiBaiduActivity.class);
			startActivity(intent);
			finish();
			System.gc();
		}
	}

	/**
	 * Fills the sport data labels with zeros and with units from PreferenceHelper, and wires the
	 * search box to Baidu POI search. In favorite or MMF training it also sets up the route list
	 * that takes the place of manual pin placement.
	 */
	private void prepareUI() {
		mImageViewStreet = (ImageView) findViewById(R.id.imageViewStreet);

		// Setup altitude view
		mADAltitudeView = (ADAltitudeView) findViewById(R.id.altitudeView01);

		// Setup sports data
		mTV_TimeNumber = (TextView) findViewById(R.id.iroute_sport_data_time_number);
		mTV_DistanceNumber = (TextView) findViewById(R.id.iroute_sport_data_distance_number);
		mTV_DistanceUnit = (TextView) findViewById(R.id.iroute_sport_data_distance_unit);
		mTV_CaloriesNumber = (TextView) findViewById(R.id.iroute_sport_data_calories_number);
		mTV_SpeedNumber = (TextView) findViewById(R.id.iroute_sport_data_speed_number);
		mTV_SpeedUnit = (TextView) findViewById(R.id.iroute_sport_data_speed_unit);
		mTV_HrNumber = (TextView) findViewById(R.id.iroute_sport_data_hr_number);
		mTV_HrUnit = (TextView) findViewById(R.id.iroute_sport_data_hr_unit);
		mTV_InclineNumber = (TextView) findViewById(R.id.iroute_sport_data_incline_number);

		Typeface tf = Typeface.DEFAULT;

		PreferenceHelper ph = new PreferenceHelper(mContext);

		mTV_TimeNumber.setText("0:" + "0");
		mTV_TimeNumber.setTypeface(tf);
		mTV_DistanceNumber.setText("0");
		mTV_DistanceNumber.setTypeface(tf);
		mTV_DistanceUnit.setText(ph.getDistanceUnit());
		mTV_CaloriesNumber.setText("0");
		mTV_CaloriesNumber.setTypeface(tf);
		mTV_SpeedNumber.setText("0");
		mTV_SpeedNumber.setTypeface(tf);
		mTV_SpeedUnit.setText(ph.getSpeedUnit());
		mTV_SpeedUnit.setTypeface(tf);
		mTV_HrNumber.setText("" + "0");
		mTV_HrNumber.setTypeface(tf);
		mTV_HrUnit.setText(R.string.bpm);
		mTV_HrUnit.setTypeface(tf);
		mTV_InclineNumber.setText("" + "0");
		mTV_InclineNumber.setTypeface(tf);

		// Setup search box
		mSearchEditText = (EditText) findViewById(R.id.iroute_search_box_edittext);

		mPlaceListView = (ListView) findViewById(R.id.listviewPlace);
		mSimpleAdapter = new SimpleAdapter(this, mPlaces,
				android.R.layout.simple_list_item_2, new String[] {
						"placeName", "placeDescription" }, new int[] {
						android.R.id.text1, android.R.id.text2 });
		mPlaceListView.setAdapter(mSimpleAdapter);

		// SimpleAdapter ids equal positions, so id indexes lm, which onGetPoiResult filled in the
		// same order as mPlaces; the map then zooms to level 18 on the chosen place.
		mPlaceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Map<String, String> place = mPlaces.get(position);
				mPlaceListView.setVisibility(View.INVISIBLE);
				String s = place.get("reference");

				mSearchEditText.setText("");
				moveToLocation(lm.get((int) id), 18);
			}
		});

		// The search key with one character or less only hides the list. Longer text searches
		// inside the city shown on AreaButton, 20 results per page. Returning true consumes the
		// search action.
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					flag = true;
					if (mSearchEditText.getText().toString().length() <= 1) {
						mPlaceListView.setVisibility(View.INVISIBLE);
						mSearchEditText.setError(Html.fromHtml(""));
					} else {
						String search_city = AreaButton.getText().toString();
						String search_keyword = mSearchEditText.getText()
								.toString();
						l.pass("" + search_keyword + ""
								+ search_city);
						mPoiSearch
								.searchInCity(new PoiCitySearchOption()
										.city(search_city)
										.keyword(search_keyword)
										.pageCapacity(20));
					}
				}
				return flag;
			}
		});

		// 注册文本改变事件监听
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			// Searches again after every edit once the text has at least two characters, so
			// results follow typing without pressing search.
			public void afterTextChanged(Editable s) {

				if (s.length() < 2) {
					mPlaceListView.setVisibility(View.INVISIBLE);
				} else {
					String search_city = AreaButton.getText().toString();
					String search_keyword = s.toString();
					l.pass("" + search_keyword + ""
							+ search_city);
					mPoiSearch
							.searchInCity(new PoiCitySearchOption()
									.city(search_city)
									.keyword(search_keyword)
									.pageCapacity(20));
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});

		// Favorite training lists the stored route briefs from PathUtil, with swipe-to-dismiss,
		// undo and filtering by the search text.
		if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite) {
			View block = findViewById(R.id.iroute_favorite_block);
			block.setVisibility(View.VISIBLE);

			Button hide_favorite_btn = (Button) findViewById(R.id.iroute_hide_favorite_btn);
			hide_favorite_btn.setVisibility(View.VISIBLE);

			// Setup favorite list
			// Setup list view header
			TextView tv = (TextView) block
					.findViewById(R.id.favorite_listview_header_distance);
			tv.setText(getString(R.string.dist)
					+ String.format("", ph.getDistanceUnit()));

			// Show RouteFavorites list view block
			mFavoriteListviewAdapter = new FavoriteListViewAdapter(mContext);
			mFavoriteListviewAdapter
					.setItems(PathUtil.getRouteBriefs());

			mFavoriteListview = (EnhancedListView) findViewById(R.id.iroute_favorite_listview);
			mFavoriteListview.setAdapter(mFavoriteListviewAdapter);

			mFavoriteListview
					.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

			mFavoriteListview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(
								android.widget.AdapterView<?> parent,
								View view, int position, long id) {

							RouteBrief r = (RouteBrief) mFavoriteListviewAdapter
									.getItem(position);
							if (r != null) {

								onFavoriteItemSelected(r);

							}
						}
					});

			mFavoriteListview
					.setDismissCallback(new de.timroes.android.listview.EnhancedListView.OnDismissCallback() {

						// Removes the brief from PathUtil right away and keeps its old index, so
						// undo can store it back at the same position. After both the removal and
						// the undo, the list is refilled using the current search text as filter.
						@Override
						public EnhancedListView.Undoable onDismiss(
								EnhancedListView listView,
								final int position) {

							// Get the current RouteBrief for the undo option
							final List<RouteBrief> briefs = PathUtil
									.getRouteBriefs();
							final RouteBrief brief = (RouteBrief) mFavoriteListviewAdapter
									.getItem(position);

							EnhancedListView.Undoable undoable = null;

							// Return an Undoable implementation that is called
							// whenever the undo-action is triggered
							if (brief != null) {
								final int index = briefs.indexOf(brief);
								PathUtil.removeRouteBrief(brief);
								mFavoriteListviewAdapter
										.setItems(PathUtil.getRouteBriefs(),
												mSearchEditText.getText()
														.toString());
								mFavoriteListviewAdapter
										.notifyDataSetChanged();

								undoable = new EnhancedListView.Undoable() {
									public void undo() {
										if (brief != null)
											PathUtil.storeRouteBrief(index,
													brief);
										mFavoriteListviewAdapter.setItems(
												PathUtil.getRouteBriefs(),
												mSearchEditText.getText()
														.toString());
										mFavoriteListviewAdapter
												.notifyDataSetChanged();

									}
								};
							} else {
								undoable = new EnhancedListView.Undoable() {
									public void undo() {
									}
								};
							}

							// Return the undoable
							return undoable;
						}
					});
			// Enable swipe to dismiss on the list view
			mFavoriteListview.enableSwipeToDismiss();
			mFavoriteListview
					.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
			mFavoriteListview
					.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);

			// A second text watcher refilters the favorites on each keystroke, next to the POI
			// search watcher added above.
			mSearchEditText.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					mFavoriteListviewAdapter.setItems(PathUtil
							.getRouteBriefs(), mSearchEditText.getText()
							.toString());

					mFavoriteListviewAdapter.notifyDataSetChanged();
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}

			});
		}

		// Setup Mmf data
		if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
			View block = findViewById(R.id.iroute_favorite_block);
			TextView tv = (TextView) block
					.findViewById(R.id.favorite_listview_header_distance);
			tv.setText("");
			tv = (TextView) block
					.findViewById(R.id.favorite_listview_header_name);
			tv.setText("");

			mMmfListviewAdapter = new MmfListViewAdapter(mContext);

			mFavoriteListview = (EnhancedListView) findViewById(R.id.iroute_favorite_listview);
			mFavoriteListview.setAdapter(mMmfListviewAdapter);
			mFavoriteListview
					.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			mFavoriteListview
					.setSelector(R.drawable.mmf_log_bg_selected);

			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFavoriteListview
					.getLayoutParams();
			p.width = 470;
			mFavoriteListview.setLayoutParams(p);

			block = findViewById(R.id.favorite_listview_header_block);
			p = (RelativeLayout.LayoutParams) block.getLayoutParams();
			p.width = 485;
			block.setLayoutParams(p);

			mFavoriteListview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(
								android.widget.AdapterView<?> parent,
								View view, int position, long id) {
							MmdkRoute r = (MmdkRoute) mMmfListviewAdapter
									.getItem(position);
							if (r != null) {
								onMmfItemSelected(r);
							}
						}
					});

			mFavoriteListview.disableSwipeToDismiss();
		}
	}

	boolean safeKeyDialogAllowed = true;

	/**
	 * Runs every second on the main thread through RefreshUITask while the activity is resumed. It
	 * stops sport data polling when the device reports status 1 with rest value 1 and no safe-key
	 * warning is active. It then updates the labels, and refreshes the incline dot, runner and map
	 * only when the distance rounded to two decimals has changed.
	 */
	private void refreshUI() {
		Log.e("................", "");

		if (bTrainingStarted) {

			if (ADSportData.Status != 2
					&& ADSportData.Status != 3
					&& bExceptions == false
					&& ADSportData.Status == 1
					&& ADSportData.StatusRest == 1) {

				mFuctionHandler.stopCheckSportData();
				mFuctionHandler
						.checkSportDataLoadStatus((byte) 2);
			}

			// Set sports data
			mTV_TimeNumber.setText(String.format("",
					ADSportData.TimeMinute, ADSportData.TimeSecond));
			mTV_DistanceNumber.setText(String.format("",
					ADSportData.Distance));
			mTV_CaloriesNumber.setText(String.format("",
					ADSportData.Calories));
			mTV_SpeedNumber.setText(String.format("", ADSportData.Speed));
			mTV_HrNumber.setText("" + ADSportData.Pulse + "");
			mTV_InclineNumber.setText("" + ADSportData.Incline + "");
			PreferenceHelper ph = new PreferenceHelper(mContext);

			TextView tv = (TextView) findViewById(R.id.iroute_path_distance_textview);
			tv.setText(String.format("",
					ph.getDistance(ADSportData.Distance),
					ph.getDistance(mTargetDistance), ph.getDistanceUnit()));

			// Comparing two-decimal values skips map redraws for changes under 0.01. For example,
			// 1.234 and 1.2349 both become 1.23.
			float f = (float) baoliu(ADSportData.Distance, 2);
			if (mCurrentDistance != f) {
				mMapUtility.setInclineDot(ADSportData.Distance);
				Log.e("................", "SSSSSSSSSSSSSSSSSSSSSSSSSS");
				updateRunnerLocation((float) ADSportData.Distance);
				UpdateUI();
				mCurrentDistance = f;
			}
		}
	}

	/**
	 * Maps the current altitude onto a device load and sends it with the target distance when it
	 * changes. Only routes whose altitude range reaches three quarters of ADSportData.MaxIncline
	 * are scaled; flatter routes keep load 1. Example with MaxIncline 12: the threshold is 9, a
	 * range of 18 gives d = 2, and an altitude 10 above the route minimum gives load 5, so the
	 * highest point maps to 9.
	 */
	private void updateLoad() {
		int load = 1;

		if (mADAltitudeView.getListSize() > 0) {
			if (mADAltitudeView.getRange() >= ADSportData.MaxIncline * 3 / 4) {

				if (mADAltitudeView.getRange() > 1) {
				}
				try {
					float d = mADAltitudeView.getRange()
							/ (ADSportData.MaxIncline * 3 / 4);
					load = (int) ((mADAltitudeView.getAltitude() - mADAltitudeView
							.getMinValue()) / d);
				} catch (Exception e) {
					l.pass(e.toString());
				}
			}

			// Sending only on change keeps the device from receiving the same load at every
			// distance update.
			if (mNowLoad != load) {
				mFuctionHandler.sendIRouteInfo(load, mTargetDistance);
				mNowLoad = load;
			}
		}
	}

	/**
	 * The mMap guard lets onCreate and onResume both call this; the map view, zoom controls and
	 * listeners are set up only once.
	 */
	private void setupMapIfNeeded() {
		if (mMap == null) {
			mMapView = (MapView) findViewById(R.id.map);
			mMapView.showZoomControls(true);
			mMap = mMapView.getMap();
			if (mMap != null) {

				setupMap();
			}
		}
	}

	/**
	 * Adds an invisible placeholder marker at 0,0 as kMarkers index 0, so the long-click handler
	 * counts pins from 1. It has to be added again after each mMap.clear() and list reset.
	 */
	private void initRunnerMarker() {

		LatLng ll = new LatLng(0, 0);
		MarkerOptions newOption = new MarkerOptions().position(ll).visible(false)
				.anchor(0.5f, 1f).draggable(false).icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ge_runingman01));
		Overlay omarker = mMap.addOverlay(newOption);
		kMarkers.add(omarker);
	}

	/**
	 * Installs long-click pin placement, tap-to-delete and drag-end handlers, then puts the runner
	 * placeholder into kMarkers. A failure inside the first try is swallowed, and the handlers
	 * after it are still installed.
	 */
	private void setupMap() {
		// 設定地圖上的各圖標監聽
		try {
			mMap.getUiSettings().setZoomGesturesEnabled(true);
			mMap.setMyLocationEnabled(true);
			mMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {// 點擊畫標圖釘
						public void onMapLongClick(LatLng latLng) {
							// Pins can only be placed in free route mode and before the workout
							// starts; favorite and MMF modes get their route from the list
							// instead.
							if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite
									&& ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF
									&& bTrainingStarted == false) {
								// The pin count picks the role. With only the placeholder, the
								// press becomes the start; with one pin it becomes the end and
								// starts a route search; with 3 to 10 entries it adds a
								// pass-through point, so at most 8 of them fit.
								int ard = kMarkers.size();
								if (ard == 1) { // 加入起點圖標
						
									MarkerOptions markerOptions = new MarkerOptions()
											.position(latLng)
											.title("")
											.draggable(true)
											.anchor(0.263f, 0.758f)
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.gym_center_plan_route_icon_start));
									nSMarker = mMap.addOverlay(markerOptions); // 加入地圖上

									kMarkers.add(nSMarker); // 加入圖標集合

									start_latlng = latLng;
								} else

								if (ard == 2) { // 加入終點圖標

									MarkerOptions markerOptions = new MarkerOptions()
											.position(latLng)
											.title("")
											.draggable(true)
											.anchor(0.263f, 0.758f)
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.gym_center_plan_route_icon_end));
									nEMarker = mMap.addOverlay(markerOptions); // 加入地圖上
									kMarkers.add(nEMarker); // 加入圖標集合
									// Both lookups run: ADMapUtility's from mMarkers, and the
									// Baidu driving search from kMarkers, whose answer arrives in
									// onGetDrivingRouteResult.
									getgetDirectionPath();
									getDirectionPath();
								} else if (ard > 2 && ard < 11// 加入途徑點
										&& ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF
										&& mStart == false) {

									MarkerOptions markerOptions = new MarkerOptions()
											.position(latLng)
											.title("")
											.draggable(true)
											.anchor(0.5f, 1f)
											.icon(BitmapDescriptorFactory
													.fromResource(R.drawable.gym_center_plan_route_icon_path_point));

									Overlay eMarker = mMap.addOverlay(markerOptions); // 加入地圖上
									kMarkers.add(eMarker); // 加入圖標集合
									// A new pass-through point redraws every pin and requests a
									// route through all of them.
									reloadMapObjects();

								}
							}
						}
					});
		} catch (Exception e) {
		}

		// Before the workout starts, a tapped pin is removed from the map and from kMarkers and
		// the route is rebuilt; after it starts, taps are not consumed. Removing the start or end
		// shifts the later pins down, so reloadMapObjects gives the next pin that role.
		mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {// 點圖刪除
					public boolean onMarkerClick(Marker arg0) {
						boolean flag = false;
						int ard = kMarkers.size();
						Log.e("mMarkers.remove(arg0);",
								"mMarkers.remove(arg0);");
						if (bTrainingStarted == false) {
							arg0.remove(); // 刪掉該圖標
							kMarkers.remove(arg0); // 刪掉該圖標
							flag = true;
							reloadMapObjects();
						}

						return flag;
					}
				});

		mMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {

					public void onMarkerDragStart(Marker marker) {
					}

					// Every finished drag redraws the pins and requests a new route.
					public void onMarkerDragEnd(Marker marker) {
						Log.e("mMarkers.remove(arg0);",
								"mMarkers.remove(arg0);");
						reloadMapObjects();

					}

					public void onMarkerDrag(Marker point) {
					}
				});
		initRunnerMarker();
	}

	/**
	 * Prefers GPS, then network, then whatever getBestProvider picks among enabled providers with
	 * empty criteria. Returns null without a location manager, and getBestProvider may also return
	 * null.
	 */
	private String getLocationProvider() {
		String provider = null;

		if (mLocationManager != null) {
			boolean gpsIsEnabled = mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkIsEnabled = mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (gpsIsEnabled)
				provider = LocationManager.GPS_PROVIDER;
			else if (networkIsEnabled) {
				provider = LocationManager.NETWORK_PROVIDER;
			} else {
				Criteria c = new Criteria();
				provider = mLocationManager.getBestProvider(c, true);
			}
		}

		return provider;
	}

	/**
	 * Returns the last fix the chosen provider has cached, which may be old or null; it does not
	 * request a new fix.
	 */
	private Location getCurrentLocation() {
		// try to get last known locations from different providers
		if (mLocationManager != null) {
			String provider = getLocationProvider();
			if (provider != null)
				return mLocationManager.getLastKnownLocation(provider);
		}
		return null;
	}

	private void moveToCurrentLocation() {
		Location l = getCurrentLocation();
		if (l != null) {
			double latitude = l.getLatitude();
			double longitude = l.getLongitude();

			LatLng location = new LatLng(latitude, longitude);
		}
	}

	/**
	 * Redraws all pins from kMarkers after an edit. It clears the whole map, resets the list with
	 * a new runner placeholder, and re-adds positions 1 and 2 as draggable start and end icons and
	 * positions 3 onward as fixed pass-through icons. It then requests a new driving route. Since
	 * mMap.clear() also removes route overlays, the old route line is gone until the new result
	 * arrives.
	 */
	private void reloadMapObjects() {

		getgetDirectionPath();
		mMap.clear();

		// Copied first because kMarkers is emptied and refilled below; a pin that throws in its
		// catch block is skipped, and the pins after it shift down.
		Overlay[] markers = kMarkers.toArray(new Overlay[0]);
		kMarkers.clear();
		initRunnerMarker();

		int ard = markers.length;
		Overlay imarker; // 圖標圖釘類型復用
		String title;
		int resId;
		if (ard > 1) { // 增加起點終點圖標
			for (int i = 1; i < ard; i++) {
				if (i < 3) {
					if (i == 1) {
						title = "Start";
					} else {
						title = "End";
					}
					if (i == 1) {
						resId = R.drawable.gym_center_plan_route_icon_start;
					} else {
						resId = R.drawable.gym_center_plan_route_icon_end;
					}
					try {
						imarker = markers[i];

						MarkerOptions markerOptions = new MarkerOptions()
								.position(((Marker) imarker).getPosition())
								.title(title)
								.draggable(true)
								.icon(BitmapDescriptorFactory
										.fromResource(resId))
								.anchor(0.263f, 0.758f);
						imarker = mMap.addOverlay(markerOptions);
						kMarkers.add(imarker); // 加入圖標集合
					} catch (Exception e) {
					}
				}

			}
		}
		if (ard > 3) {
			// 途徑點圖標
			for (int i = 3; i < ard; i++) {

				try {
					imarker = markers[i];
					MarkerOptions markerOptions = new MarkerOptions()
							.position(((Marker) imarker).getPosition())
							.draggable(false)
							.anchor(0.5f, 1f)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.gym_center_plan_route_icon_path_point));
					mMap.addOverlay(markerOptions);
					imarker = mMap.addOverlay(markerOptions);
					kMarkers.add(imarker); // 加入圖標集合
				} catch (Exception e) {
					l.pass(e.toString());
				}
			}
		}
		getDirectionPath();

	}

	/**
	 * Asks ADMapUtility for directions using mMarkers, laid out like kMarkers: index 1 is the
	 * origin, 2 the destination, and 3 onward are waypoints. The altitude view is passed along.
	 * Nothing happens with fewer than three markers.
	 */
	private void getgetDirectionPath() {
		if (mMarkers.size() >= 3) {

			ArrayList<LatLng> waypointList = new ArrayList<LatLng>();
			for (int i = 3; i < mMarkers.size(); i++) {
				waypointList.add(mMarkers.get(i).getPosition());
			}
			mMapUtility
					.getDirection(mContext, mMarkers.get(1).getPosition(),
							mMarkers.get(2).getPosition(), waypointList,
							mADAltitudeView);
		}
	}

	/**
	 * Starts the workout on the planned route. Pins become fixed, the navigation and favorite
	 * controls hide, a one-second RefreshUI timer starts driving UpdateUI, and the target distance
	 * goes to ADSportData.TotalDistance. TrainingType is switched to plain route training, so
	 * later mode checks treat favorite and MMF sessions like a free route. The loading screen
	 * opens last, and onResume restores the display when it returns.
	 */
	public void planRouteBtnPressed(View v) {
		// Disable all markers
		for (Overlay m : kMarkers) {
			((Marker) m).setDraggable(false);
		}

		View block = findViewById(R.id.relativeLayoutNavigationBar);
		block.setVisibility(View.GONE);

		if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite) {
			View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
			View show_favorite_btn = findViewById(R.id.iroute_show_favorite_btn);
			block = findViewById(R.id.iroute_favorite_block);

			hide_favorite_btn.setVisibility(View.INVISIBLE);
			show_favorite_btn.setVisibility(View.INVISIBLE);
			AreaButton.setVisibility(View.INVISIBLE);
			block.setVisibility(View.INVISIBLE);
		} else if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
			View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
			View show_favorite_btn = findViewById(R.id.iroute_show_favorite_btn);
			block = findViewById(R.id.iroute_favorite_block);

			hide_favorite_btn.setVisibility(View.INVISIBLE);
			show_favorite_btn.setVisibility(View.INVISIBLE);
			AreaButton.setVisibility(View.INVISIBLE);
			block.setVisibility(View.INVISIBLE);
		}

		setUpAPI();
		mRefreshUI = new Timer();
		mRefreshUI.schedule(new RefreshUI(), 0, 1000);
		bTrainingStarted = true;
		mADAltitudeView.drawProfile = false;
		ADSportData.TotalDistance = mTargetDistance;
		ADSportData.TrainingType = ADSportData.TrainingTypeIRoute;
		// Show LoadingActivity
		Intent intent = new Intent(mContext, ADLoadingActivity.class);
		startActivity(intent);

	}

	/**
	 * The three mode buttons act as one choice: the pressed button is disabled and the other two
	 * are enabled. Normal map mode also turns street view off.
	 */
	public void mapModeBtnPressed(View v) {
		View pre_btn = null;
		pre_btn = findViewById(R.id.iroute_map_mode_btn);
		pre_btn.setEnabled(false);
		pre_btn = findViewById(R.id.iroute_hybrid_mode_btn);
		pre_btn.setEnabled(true);
		pre_btn = findViewById(R.id.iroute_street_mode_btn);
		pre_btn.setEnabled(true);

		mMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		if (mImageViewStreet.getVisibility() == View.VISIBLE) {
			mMapUtility.setStreetViewEnable(false);
			mImageViewStreet.setVisibility(View.INVISIBLE);
		}
	}

	public void hybridModeBtnPressed(View v) {
		View pre_btn = null;
		pre_btn = findViewById(R.id.iroute_map_mode_btn);
		pre_btn.setEnabled(true);
		pre_btn = findViewById(R.id.iroute_hybrid_mode_btn);
		pre_btn.setEnabled(false);
		pre_btn = findViewById(R.id.iroute_street_mode_btn);
		pre_btn.setEnabled(true);

		mMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);

		if (mImageViewStreet.getVisibility() == View.VISIBLE) {
			mImageViewStreet.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Toggles the street image and its requests together, then redraws the runner; when turning
	 * street view on, this requests an image for the current distance right away.
	 */
	public void streetModeBtnPressed(View v) {
		View pre_btn = null;
		pre_btn = findViewById(R.id.iroute_map_mode_btn);
		pre_btn.setEnabled(true);
		pre_btn = findViewById(R.id.iroute_hybrid_mode_btn);
		pre_btn.setEnabled(true);
		pre_btn = findViewById(R.id.iroute_street_mode_btn);
		pre_btn.setEnabled(false);

		if (mImageViewStreet.getVisibility() == View.VISIBLE) {
			mMapUtility.setStreetViewEnable(false);
			mImageViewStreet.setVisibility(View.INVISIBLE);
		} else {
			mMapUtility.setStreetViewEnable(true);
			mImageViewStreet.setVisibility(View.VISIBLE);
		}
		updateRunnerLocation((float) ADSportData.Distance);
	}

	/**
	 * Collapses the bottom bar to zero height instead of only hiding it, because an invisible view
	 * still takes up layout space. A placeholder is shown for bringing the bar back.
	 */
	public void hiddenBottomBarBtnPressed(View v) {
		View block = findViewById(R.id.iroute_bottom_bar);
		block.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) block
				.getLayoutParams();
		p.height = 0;
		block.setLayoutParams(p);

		block = findViewById(R.id.iroute_bottom_bar_palceholder);
		block.setVisibility(View.VISIBLE);
	}

	/**
	 * Restores the bottom bar to its natural height, writes the target distance into it and shows
	 * the start button. The route callbacks also call it with a null view to show a planned route.
	 */
	public void showBottomBarBtnPressed(View v) {
		Log.e("11111111111111111111111111", "");
		View block = findViewById(R.id.iroute_bottom_bar_palceholder);
		block.setVisibility(View.INVISIBLE);

		PreferenceHelper ph = PreferenceHelper.getInstance();

		block = findViewById(R.id.iroute_bottom_bar);
		block.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) block
				.getLayoutParams();
		p.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		block.setLayoutParams(p);

		TextView tv = (TextView) block
				.findViewById(R.id.iroute_path_distance_textview);
		tv.setText(String.format("", ph.getDistance(mTargetDistance),
				ph.getDistanceUnit()));

		block = findViewById(R.id.iroute_start_plan_btn);
		block.setVisibility(View.VISIBLE);
	}

	public void hideFavoriteBtnPressed(View v) {
		View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
		View show_favorite_btn = findViewById(R.id.iroute_show_favorite_btn);
		View block = findViewById(R.id.iroute_favorite_block);

		hide_favorite_btn.setVisibility(View.INVISIBLE);
		show_favorite_btn.setVisibility(View.VISIBLE);
		block.setVisibility(View.INVISIBLE);

	}

	public void showFavoriteBtnPressed(View v) {
		View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
		View show_favorite_btn = findViewById(R.id.iroute_show_favorite_btn);
		View block = findViewById(R.id.iroute_favorite_block);

		hide_favorite_btn.setVisibility(View.VISIBLE);
		show_favorite_btn.setVisibility(View.INVISIBLE);
		block.setVisibility(View.VISIBLE);
	}

	private Marker bicycle_marker;

	/**
	 * Places the runner at the route point whose index is the same fraction of mPath as distance
	 * is of mTargetDistance, draws the covered part as a polyline and recentres the map at zoom
	 * 18. When street view is shown, it also requests an image for the interpolated position.
	 * Example: 200 points with 1.5 of 3.0 km done gives index 100; index 0 is raised to 1. Any
	 * exception, including an index equal to the path size once the target is reached, ends the
	 * update silently.
	 */
	private void updateRunnerLocation(float distance) {
		try {
			int mPs = mPath.size();
			double mdone = distance / mTargetDistance;
			int mPn = (int) (mPs * mdone);

			if (mPn == 0)
				mPn = 1;
			if (iamhere != null) {
				iamhere_b = iamhere;
			}

			iamhere = mPath.get(mPn);
			if (bicycle_marker == null) {
				MarkerOptions markerOptions = new MarkerOptions()
						.position(mPath.get(mPn)).title("Runner")
						.draggable(false)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ge_runingman01))
						.anchor(0.263f, 0.758f);
				bicycle_marker = (Marker) mMap.addOverlay(markerOptions); // 加入地圖上
			}
			bicycle_marker.setPosition(mPath.get(mPn));
			List<LatLng> nlist = new ArrayList<LatLng>();
			for (int ke = 0; ke <= mPn; ke++) {
				nlist.add(mPath.get(ke));
			}

			if (pathed_marker == null) {
				PolylineOptions ooPolyline = new PolylineOptions()
						.color(0xFFFF0000).width(10).points(nlist);
				pathed_marker = (Polyline) mMap.addOverlay(ooPolyline);
			}
			pathed_marker.setPoints(nlist);

			// refresh street view
			if (mImageViewStreet.getVisibility() == View.VISIBLE) {
				// Street view lookups work in meters to match the running distances in
				// mElevationPoints, so the kilometer value is multiplied by 1000.
				float dus = distance * 1000f;
				int index = getBasePathPointIndex(dus);
				LatLng location = getRunnerLocation(index, dus);
				mMapUtility.getStreetViewRequset(location, streetViewDegree);

			}
			moveToLocation(iamhere, 18);

			mMapUtility.updateCurrentDistance(distance);

		} catch (Exception e) {
		}

	}

	/**
	 * Finds the elevation point whose running distance is at or below the given meters while the
	 * next one lies above, and sets streetViewDegree from that segment's bearing; at the last
	 * point, the final segment's bearing is used. Returns -1 for an empty list or a distance
	 * before the first point. Example: points at 0, 120 and 300 m with 200 m gives index 1.
	 */
	private int getBasePathPointIndex(double distance) {
		int size = mElevationPoints.size();
		for (int i = 0; i < size; i++) {
			// If current index is already last element
			if (i == (size - 1)) {
				streetViewDegree = (int) calculateBearing(mPath.get(i - 1),
						mPath.get(i));
				return (i);
			} else {
				if (mElevationPoints.get(i).getDistance() <= distance
						&& mElevationPoints.get(i + 1).getDistance() > distance) {
					streetViewDegree = (int) calculateBearing(mPath.get(i),
							mPath.get(i + 1));
					return (i);
				}
			}
		}

		return (-1);
	}

	/**
	 * Interpolates latitude and longitude linearly between path points baseIndex and baseIndex+1,
	 * by the share of that segment covered. Example: points at 100 and 300 m with 150 m gives a
	 * quarter of the way from the lower point. At the last index it returns that point itself, and
	 * it returns null when the distance is outside the segment.
	 */
	private LatLng getRunnerLocation(int baseIndex, double distance) {
		LatLng run = null;
		int size = mElevationPoints.size();

		// If current index is already last element
		if (baseIndex == (size - 1)) {
			run = mPath.get(baseIndex);
		} else if (mElevationPoints.get(baseIndex).getDistance() <= distance
				&& mElevationPoints.get(baseIndex + 1).getDistance() > distance) {
			double lowerD = mElevationPoints.get(baseIndex).getDistance();
			double upperD = mElevationPoints.get(baseIndex + 1).getDistance();
			LatLng lowerL = mPath.get(baseIndex);
			LatLng upperL = mPath.get(baseIndex + 1);
			double lat = (upperL.latitude - lowerL.latitude)
					* (distance - lowerD) / (upperD - lowerD)
					+ lowerL.latitude;
			double lng = (upperL.longitude - lowerL.longitude)
					* (distance - lowerD) / (upperD - lowerD)
					+ lowerL.longitude;
			run = new LatLng(lat, lng);

		}

		return (run);
	}

	/**
	 * Rounds half up to two decimals: 1.236 becomes 123.6, then 124, then 1.24.
	 */
	private double baoliu(double number, int scale) {
		// 四捨五入保留兩位小數
		double a = Math.pow(10, 2);
		return Math.round(number * a) / a;
	}

	/**
	 * ADMapUtility callback for a computed route. It stores the length rounded to two decimals, so
	 * 3.456 becomes 3.46. In free route mode it also shows the bottom bar and hides the search
	 * controls, which are no longer needed once a route exists. The route is drawn as a polyline
	 * at z-index 5. The Iterable is cast to List, so callers must pass a List.
	 */
	public void onMapUtilityGetDirectionPath(double distance,
			Iterable<LatLng> directions) {
		mTargetDistance = Math.round(distance * 100) / 100.0f;
		if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite
				&& ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF) {

			showBottomBarBtnPressed(null);
			updateDistanceTextView();

			mSearchEditText.setVisibility(View.INVISIBLE);
			AreaButton.setVisibility(View.INVISIBLE);

		}

		// Show directions
		PolylineOptions m2 = new PolylineOptions().points((List<LatLng>) directions).width(8)
				.color(0xAA1E90FF).zIndex(5);
		mMap.addOverlay(m2);

	}

	/**
	 * Moves the first entry of mMarkers to the reported location and makes it visible; mMarkers
	 * must hold at least one marker by then.
	 */
	public void onMapUtilityGetLocation(LatLng location, List<LatLng> locations) {
		if (mMarkers.get(0).isVisible() == false)
			mMarkers.get(0).setVisible(true);
		mMarkers.get(0).setPosition(location);

	}

	/**
	 * Draws the street image into a new ARGB_8888 bitmap before showing it, so the image view
	 * holds its own copy. Errors, such as a null bitmap, leave the previous image in place.
	 */
	public void onMapUtilityGetStreetView(Bitmap bitmap) {

		try {
			Bitmap mutable = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mutable);
			Paint paint = null;
			canvas.drawBitmap(bitmap, 0, 0, paint);

			mImageViewStreet.setImageBitmap(mutable);
		} catch (Exception e) {
		}

		System.gc();
	}

	/**
	 * Places fixed start and stop pins for a route applied through ADMapUtility, appends them to
	 * kMarkers, and centres the map on the start at zoom 15.
	 */
	public void onMaputilityApplyStartStopLocation(LatLng startLocation,
			LatLng stopLocation) {
		// Setup start marker
		MarkerOptions start = new MarkerOptions()
				.position(startLocation)
				.title("Start")
				.draggable(false)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.gym_center_plan_route_icon_start))
				.anchor(0.263f, 0.758f);
		mMap.addOverlay(start);
		Overlay start_marker = mMap.addOverlay(start);
		kMarkers.add(start_marker);

		// Setup stop marker
		MarkerOptions stop = new MarkerOptions()
				.position(stopLocation)
				.title("Stop")
				.draggable(false)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.gym_center_plan_route_icon_end))
				.anchor(0.263f, 0.758f);
		mMap.addOverlay(stop);
		Overlay stop_marker = mMap.addOverlay(stop);
		kMarkers.add(stop_marker);

		// Move to start location
		MapStatus mS = new MapStatus.Builder().target(startLocation).zoom(15)
				.build();
		MapStatusUpdate mMSU = MapStatusUpdateFactory.newMapStatus(mS);
		mMap.setMapStatus(mMSU);
	}

	/**
	 * Stores the chosen brief as a RouteFavorite in ADTrainingActivity.routeFavorite, then clears
	 * the map and mMarkers and recreates the runner placeholder.
	 */
	private void onFavoriteItemSelected(RouteBrief r) {

		RouteFavorite f = r.toRouteFavorite();
		ADTrainingActivity.routeFavorite = f;

		mMap.clear();

		mMarkers.clear();

		initRunnerMarker();
	}

	/**
	 * Clears any stored favorite, resets the map and mMarkers, and hands the picked route and the
	 * altitude view to ADMapUtility.
	 */
	private void onMmfItemSelected(MmdkRoute r) {

		ADTrainingActivity.routeFavorite = null;

		mMap.clear();
		mMarkers.clear();
		initRunnerMarker();

		// Refresh maps
		mMapUtility.applyMmfRoute(mContext, r, mADAltitudeView);
	}

	private void showSlowDownDialog() {
		View v = findViewById(R.id.iroute_slowdown_anime);
		v.setVisibility(View.VISIBLE);
	}

	/**
	 * Ends the session at most once, guarded by bFinished, because both the stop broadcast and the
	 * distance check in UpdateUI call it. It cancels the UI timer, sends the total reset key
	 * command to the device, opens the summary screen and finishes this activity.
	 */
	private void showWorkoutSummary() {
		if (bFinished == true)
			return;
		if (mSlowDownDialog != null)
			mSlowDownDialog.dismiss();

		bFinished = true;
		if (mRefreshUI != null)
			mRefreshUI.cancel();
		mFuctionHandler.sendKeyCommand(ADFunction.CmdKeyCommandTotalReset);

		Intent ws = new Intent(mContext, ADWorkoutSummaryActivity.class);

		System.gc();
		mContext.startActivity(ws);
		mContext.finish();
	}

	/**
	 * Stops polling and disconnects at once, before the user confirms, so no sport data is read
	 * while the dialog is up; OK repeats both calls and closes the screen.
	 */
	private void showMsgDialog() {
		mFuctionHandler.stopCheckSportData();
		mFuctionHandler.disconnect();
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.warning);
		alert.setMessage(R.string.bluetooth_disconnected_);

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mFuctionHandler.stopCheckSportData();
				mFuctionHandler.disconnect();
				finish();
			}
		};
		alert.setNeutralButton(R.string.ok, OkClick);
		alert.show();
	}

	/**
	 * Shows the animated warning dialog once and sets bExceptions, so refreshUI skips its own
	 * stop-polling branch. Each call restarts a three-second timer, so repeated errors keep the
	 * dialog up until three seconds after the last one. The dialog is then dismissed and load
	 * status 2 is sent.
	 */
	private void showSafeKeyErrorDialog() {
		if (mSafeKeyDialog == null) {
			bExceptions = true;
			mFuctionHandler.stopCheckSportData();

			System.gc();
			mSafeKeyDialog = new Dialog(mContext, R.style.TANCStyleNoBg);
			mSafeKeyDialog.setContentView(R.layout.layout_hr_warning_dialog);

			ImageView iv = (ImageView) mSafeKeyDialog
					.findViewById(R.id.imageViewincline);
			mSafeKeyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mSafeKeyDialog.getWindow().setGravity(Gravity.CENTER);
			mSafeKeyDialog.show();
			iv.setBackgroundResource(R.anim.safekey_warning_anime);
			AnimationDrawable frameAnimation = (AnimationDrawable) iv
					.getBackground();
			frameAnimation.start();
		}

		if (mSafeKeyTimer != null)
			mSafeKeyTimer.cancel();

		mSafeKeyTimer = new Timer();
		mSafeKeyTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (mSafeKeyDialog != null) {
					mSafeKeyDialog.dismiss();
					mSafeKeyDialog = null;
				}
				mFuctionHandler
						.checkSportDataLoadStatus((byte) 2);

			}
		}, 3000);
	}

	private void updateDistanceTextView() {
		if (ADSettings.getInstance().getDistanceUnit() == ADSettings.DistanceUnitKM) {
			mTextViewBarDistance
					.setText(String.format("",
							Math.abs(ADSportData.Distance), mTargetDistance));
		} else {
			mTextViewBarDistance.setText(String.format("",
					Math.abs(ADSportData.Distance), mTargetDistance));
		}
	}

	/**
	 * List overload of the route callback. It rounds the same way as the Iterable version, but
	 * shows the bottom bar after drawing the route.
	 */
	public void onMapUtilityGetDirectionPath(double distance,
			List<LatLng> directions) {
		mTargetDistance = Math.round(distance * 100) / 100.0f;
		if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite
				&& ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF) {

			updateDistanceTextView();

			mSearchEditText.setVisibility(View.INVISIBLE);
			AreaButton.setVisibility(View.INVISIBLE);

		}

		// Show directions
		PolylineOptions m2 = new PolylineOptions().points(directions).width(8)
				.color(0xAA1E90FF).zIndex(5);
		mMap.addOverlay(m2);
		showBottomBarBtnPressed(null);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

	}

	/**
	 * Refills the place list from a city POI search. mPlaces, lm and sugAdapter are cleared
	 * together and filled only with named results, so their positions stay aligned. Not-found
	 * hides the list, and an ambiguous keyword collects the suggested cities but also just hides
	 * it; other error codes leave the list unchanged.
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			mPlaceListView.setVisibility(View.INVISIBLE);
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			mPlaceListView.setVisibility(View.VISIBLE);
			mPlaces.clear();
			sugAdapter.clear();
			lm.clear();
			try {
				for (int ii = 0; ii < result.getAllPoi().size(); ii++) {
					if (result.getAllPoi().get(ii).name != null) {

						HashMap<String, String> mn = new HashMap<String, String>();

						mn.put("placeName", result.getAllPoi().get(ii).name);
						mn.put("placeDescription",
								"["
										+ result.getAllPoi().get(ii).city
										 + "]"
										+ result.getAllPoi().get(ii).address);
						sugAdapter.add(result.getAllPoi().get(ii).name);

						mPlaces.add(mn);
						lm.add(result.getAllPoi().get(ii).location);

					}
				}
				mPlaceListView.setAdapter(mSimpleAdapter);
				sugAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				l.pass(e.toString());

			}

		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			String strInfo = "";

			for (CityInfo cityInfo : result.getSuggestCityList()) {
				strInfo = strInfo + cityInfo.city;
				strInfo = strInfo + ",";
			}
			strInfo = strInfo + "";
			mPlaceListView.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
	}

	/**
	 * Each area menu item carries its coordinates as "lat,lng" in the condensed title and its city
	 * name in the title. The map zooms to level 13 there, and the title becomes the area and the
	 * AreaButton text used as the city by later POI searches. Parse errors are logged, and the
	 * click is reported as not handled.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		LatLng xc = null;
		boolean rt = true;
		String area001 = "";
		try {
			xc = strtolatlng(item.getTitleCondensed().toString());
			moveToLocation(xc, 13);
			area001 = item.getTitle().toString();

			area = area001;
			AreaButton.setText(area);
		} catch (Exception e) {
			l.pass(e.toString());
			rt = false;
		}

		return rt;
	}

	/**
	 * Splits on the comma, so "12.5,45.25" gives latitude 12.5 and longitude 45.25. Text with no
	 * comma or a non-number throws, and the caller catches it.
	 */
	private LatLng strtolatlng(String str_latlng) {
		LatLng xc = null;
		String[] xm = str_latlng.split(",");
		double tmp_lat = Double.parseDouble(xm[0]);
		double tmp_lng = Double.parseDouble(xm[1]);
		xc = new LatLng(tmp_lat, tmp_lng);
		return xc;
	}

	/**
	 * Handles the Baidu driving route. On an error, every pin in kMarkers is removed from the map
	 * and nothing else changes, and routes over 99.9 km only show the distance limit toast.
	 * Otherwise the route overlay is drawn and zoomed to, and the step waypoints become mPath with
	 * matching elevation points. The altitude view gets a provisional flat profile, and a
	 * background task fetches elevations that drawchart applies. Finally the start and end pins
	 * leave the map, and MapUtilityGetDirectionPath sets the target from the route length.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			l.pass("");
			for (int m = 0; m < kMarkers.size(); m++) {
				kMarkers.get(m).remove();
			}
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			l.pass("");
			for (int m = 0; m < kMarkers.size(); m++) {
				kMarkers.get(m).remove();
			}
			return;
		}
		float dis=Math.round((result.getRouteLines().get(0).getDistance()/1000)*100)/100.0f;
		if(dis>99.9){
			String unitStr = mContext.getString(R.string.km);
			 Toast.makeText(this,String.format(mContext.getString(R.string.the_distance_limit_is_99_with_unit), unitStr),Toast.LENGTH_SHORT).show();
		}else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			l.pass("");
			try {
				route = result.getRouteLines().get(0);
				DrivingRouteOverlay overlay = new DrivingRouteOverlay(mMap);
				routeOverlay = overlay;
				overlay.setData(result.getRouteLines().get(0));
				overlay.addToMap();
				overlay.zoomToSpan();
				mTargetDistance =(float) Math.round((route.getDistance()/1000)*100)/100;
				updateDistanceTextView();
				mSearchEditText.setVisibility(View.INVISIBLE);
				AreaButton.setVisibility(View.INVISIBLE);

			} catch (Exception e) {
				l.pass(e.toString());
			}
			
			 try {
				Log.e("123","0");
				// Each non-null waypoint of each step goes both into the path and, with
				// placeholder elevation 5, into mElevationPoints, which keeps one elevation point
				// per path point.
				int ways_num = result.getRouteLines().get(0).getAllStep()
						.size();
				Log.d("", ways_num+"");
				ArrayList<LatLng> x = new ArrayList<LatLng>();
				for (int xi = 0; xi < ways_num; xi++) {
					int points_num = result.getRouteLines().get(0).getAllStep()
							.get(xi).getWayPoints().size();
					Log.d("", xi + ""
							+ points_num);
					if (points_num != 0) {
						for (int yi = 0; yi < points_num; yi++) {
							if (result.getRouteLines().get(0).getAllStep()
									.get(xi).getWayPoints().get(yi) != null) {
								x.add(result.getRouteLines().get(0)
										.getAllStep().get(xi).getWayPoints()
										.get(yi));

								ADElevationPoint aep = new ADElevationPoint();
								aep.setElevation(5);
								aep.setLatLng(result.getRouteLines().get(0)
										.getAllStep().get(xi).getWayPoints().get(yi));
								aep.setDistance(result.getRouteLines().get(0)
										.getAllStep().get(xi).getDistance());
								mElevationPoints.add(aep);
								Log.e("mElevationPoints", result.getRouteLines().get(0)
										.getAllStep().get(xi).getDistance()+" ");
							}
						}
						
					}
					
				}
				mPath = x;
				LatLng prev = null;
				double d = 0;
				// Replaces the step distances with running distances in meters between consecutive
				// points. For points 40 m and then 60 m apart, the values become 0, 40 and 100.
				for (int j = 0; j < mElevationPoints.size(); j++) {
					if (j == 0) {
						mElevationPoints.get(j)
								.setDistance(0.0);
					} else {
						prev = mElevationPoints.get(j-1).getLatLng();
						d += calculateDistance(
								mElevationPoints.get(j).getLatLng(),
								mElevationPoints.get(j-1).getLatLng());
						mElevationPoints.get(j)
								.setDistance(d);
						Log.e("mElevationPoints00", d+" ");
					}
				}
				mADAltitudeView.setAltitudeList(mElevationPoints);
				
				mdistance = (float) mTargetDistance;

				final JSONParser jParser = new JSONParser();
				// The elevation request runs off the main thread; the chart is drawn back on it.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						// Origin and destination are the first and last path points; the work runs
						// in doInBackground because it makes a network request.
						return jParser.getJSONFromUrlPost(
								ServerAddress.of("http://203.0.113.10/map/e.php"), x.get(0), x.get(x.size()-1),x,(int) mTargetDistance);
					}

					@Override
					protected void onPostExecute(String json) {
						Log.d("", "json:" + json);
						drawchart(json);
					}
				}.execute();

				Log.e("mPath", x.size() + "");
				Log.e("mPath", x.toString() + "");
				Log.e("mTargetDistance", mTargetDistance + "");

			} catch (Exception e) {
				l.pass(e.toString());
			}
			
			
			// The pins leave the map but stay in kMarkers, so reloadMapObjects can still redraw
			// them later.
			nSMarker.remove();
			nEMarker.remove(); // 隱藏圖釘
			 MapUtilityGetDirectionPath(route.getDistance(),route);
		}
	}
	/**
	 * Rebuilds mElevationPoints with one point per mPath entry. Elevations come from the JSON
	 * "results" array, and running distances in meters come from the path geometry; the list then
	 * goes to the altitude view. Path index y reads result y * results.length() / mPath.size(), so
	 * with 120 points and 61 results, y = 60 reads result 30. When the text does not parse, for
	 * example after a non-200 response, each point gets a random height scaled by the i counter.
	 */
	private void drawchart(String result) {
		double distance = 0;
		ADElevationPoint aep;
		mADAltitudeView.clearList();
		mElevationPoints.clear();
		JSONArray results = null;
		try {
			results = new JSONObject(result).getJSONArray("results");
		} catch (JSONException e) {
			l.pass(e.toString());
		}
		for (int y = 0; y < mPath.size(); y++) {
			aep = new ADElevationPoint();
			aep.setElevation(results != null ? results.optJSONObject(y * results.length() / mPath.size())
					.optDouble("elevation") : ((int) (Math.random() * 10 * i)));
			if (flaggg == 0) {
				i++;
			} else if(flaggg==1){
				i--;
			}
			if (i > 10){
				flaggg=1;
			}else if(i==0){
				flaggg=0;
			}
			aep.setLat(mPath.get(y).latitude);
			aep.setLng(mPath.get(y).longitude);
			mElevationPoints.add(aep);
			if (y == 0) {
				aep.setDistance(0.0);
			} else {
				LatLng prev = mElevationPoints.get(y - 1).getLatLng();
				distance += calculateDistance(aep.getLatLng(), prev);
				aep.setDistance(distance);
			}
		}

		mADAltitudeView.setAltitudeList(mElevationPoints);

	}
	/* ----------------------------解析 JSON----------------------------- */

	public class JSONParser {
		/**
		 * State kept between calls of getJSONFromUrl; json holds the last text read and is
		 * returned again when a later request fails.
		 */
		InputStream is = null;
		JSONObject jObj = null;
		String json = "";

		/**
		 * Posts a sampled copy of the route to the elevation service and returns the body on
		 * status 200, or an empty string for any other status. The path parameter holds the
		 * origin, every pn/min(pn,50)-th point plus the last point, then the destination; samples
		 * counts the route points included. Example: 120 points give step 2, so indices 0, 2, ...,
		 * 118 and 119 are sent and samples is 61. If the request throws, a locally built text with
		 * random elevations is returned instead.
		 */
		public  String getJSONFromUrlPost(String url,LatLng origin,LatLng destination,List<LatLng> polylines,int point){
			String nointernet="";
			String mpath="";
			try {
				 mpath="";
				mpath=mpath+Double.toString(origin.latitude);
				mpath=mpath+",";
				mpath=mpath+Double.toString(origin.longitude);
				int pn=polylines.size();
				int pm=50;
				if(pn<pm){
					pm=pn;
				}
				int pp=pn/pm;
				int pc=0;
				int pe=0;
				for(LatLng m : polylines){
					if(pc%pp==0&&(pc!=(pn-1))){
						mpath=mpath+"";
						mpath=mpath+Double.toString(m.latitude);
						mpath=mpath+",";
						mpath=mpath+Double.toString(m.longitude);
						pe++;
					}
			        if(pc==(pn-1)){
			        	mpath=mpath+"";
						mpath=mpath+Double.toString(m.latitude);
						mpath=mpath+",";
						mpath=mpath+Double.toString(m.longitude);
						pe++;
			        }
					pc++;
				}
				mpath=mpath+"";
				mpath=mpath+Double.toString(destination.latitude);
				mpath=mpath+",";
				mpath=mpath+Double.toString(destination.longitude);
				String msamples=String.valueOf(pe);
				String msensor="false";
				HttpPost httpRequest =new HttpPost(url);
                List <NameValuePair> params =new ArrayList <NameValuePair>();
                params.add(new BasicNameValuePair("path", mpath));
                params.add(new BasicNameValuePair("samples", msamples));
                params.add(new BasicNameValuePair("sensor", msensor));
                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
                HttpParams httpParameters = new BasicHttpParams();
                // 设置连接超时和 Socket 超时
                int timeoutConnection =200;
                int timeoutSocket =500;
                // Short timeouts of 200 ms to connect and 500 ms per read keep the background task
                // from waiting long; a timeout throws and leads to the local fallback below.
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                HttpResponse httpResponse = new DefaultHttpClient(httpParameters).execute(httpRequest);
                if (httpResponse.getStatusLine().getStatusCode() ==200){
                    String strResult = EntityUtils.toString(httpResponse.getEntity());
                    l.pass(""+httpResponse.getStatusLine().getStatusCode());
                    return strResult;
                    
                }else{
                	l.pass(""+httpResponse.getStatusLine().getStatusCode());
                	return "";
                }
				
			} catch (Exception e) {
				l.pass(e.toString());
				l.pass(e.toString());
			}
			
			// Offline fallback: build a local elevation result
			int pn=polylines.size();
			int pm=50;
			if(pn<pm){
				pm=pn;
			}
			int pp=pn/pm;
			int pc=0;
			int pe=0;
			 nointernet="{"+"\n";
			nointernet=nointernet+"\"results\" : ["+"\n";
			// Elevations follow a random walk that starts at 15. Each point moves by a random step
			// of a few units and is clamped to 1..30, and the same sampling rule as the request
			// decides which points are written.
			int incline_last = 15;
			for(LatLng m : polylines){
				 incline_last = (int) ((int) (incline_last
						+ Math.random() * 7 + 1) - Math
						.random() * 7);
				 if (incline_last >= 30)
					 incline_last = 30;
				 if (incline_last <= 1)
					 incline_last = 1;
				 int i = (int) ((Math.random() * 16) + 1);
				 int RM=incline_last;
				if(pc%pp==0&&(pc!=(pn-1))){
					nointernet=nointernet+"\t{"+"\n";
					nointernet=nointernet+"\t\t\"elevation\" : "+RM+",\n";
					nointernet=nointernet+"\t\t\"location\" : {\n";
					nointernet=nointernet+""+Double.toString(m.latitude)+",\n";
					nointernet=nointernet+""+Double.toString(m.longitude)+"\n";
					nointernet=nointernet+"\t\t},\n";
					nointernet=nointernet+"\t\t\"resolution\" : 0\n";
					nointernet=nointernet+"\t},\n";
					pe++;
				}
		        if(pc==(pn-1)){
		           	nointernet=nointernet+"\t{"+"\n";
					nointernet=nointernet+"\t\t\"elevation\" : "+RM+",\n";
					nointernet=nointernet+"\t\t\"location\" : {\n";
					nointernet=nointernet+""+Double.toString(m.latitude)+",\n";
					nointernet=nointernet+""+Double.toString(m.longitude)+"\n";
					nointernet=nointernet+"\t\t},\n";
					nointernet=nointernet+"\t\t\"resolution\" : 0\n";
					nointernet=nointernet+"\t}\n";
					pe++;
		        }
				pc++;
			}
			nointernet=nointernet+"],\n";
			nointernet=nointernet+"\t\"status\" : \"OK\""+"\n";
			nointernet=nointernet+"}";
			return nointernet;
		}
		
		/**
		 * Posts to the URL with no form body and reads the whole response as ISO-8859-1 text,
		 * adding a newline after each line. If the request fails, the stream stays null, reading
		 * throws into the second catch, and the previously stored json value is returned.
		 */
		public String getJSONFromUrl(String url) {

			// make HTTP request
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();

			} catch (UnsupportedEncodingException e) {
				l.pass(e.toString());
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				l.pass(e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				l.pass(e.toString());
				e.printStackTrace();
			}

			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "iso-8859-1"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				json = sb.toString();
				is.close();

			} catch (Exception e) {
				l.pass(e.toString());
				Log.e("Buffer Error", "Error converting result " + e.toString());
			}

			return json;

		}
	}
	
	/**
	 * Distance in meters between two points, computed by Location.distanceTo.
	 */
	private static double calculateDistance(LatLng latLng1, LatLng latLng2) {
		Location location = new Location("");
		location.setLatitude(latLng1.latitude);
		location.setLongitude(latLng1.longitude);

		Location location2 = new Location("");
		location2.setLatitude(latLng2.latitude);
		location2.setLongitude(latLng2.longitude);

		return location.distanceTo(location2);
	}
	/**
	 * Converts a route length in meters to kilometers with two decimals, so 12345 m becomes 12.35.
	 * Stores it as the workout target and refreshes the bottom bar; in free route mode it also
	 * hides the search controls.
	 */
	public void MapUtilityGetDirectionPath(double distance,
			RouteLine routeLine) {
	
		showBottomBarBtnPressed(null);
		mTargetDistance = Math.round((distance / 1000) * 100) / 100.0f;
		Log.e("mTargetDistancemTargetDistancemTargetDistance", mTargetDistance+"....");
		if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite
				&& ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF) {

			updateDistanceTextView();

			mSearchEditText.setVisibility(View.INVISIBLE);
			AreaButton.setVisibility(View.INVISIBLE);

		}

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

	}

	private void setUpAPI() {
		mADFunction = new ADFunction();

	}

	/**
	 * Starts a Baidu driving search from kMarkers index 1 to index 2, passing through index 3
	 * onward; it needs the placeholder plus start and end. The result arrives asynchronously in
	 * onGetDrivingRouteResult, and route is cleared before the search is sent.
	 */
	private void getDirectionPath() {
		try {
			if (kMarkers.size() >= 3) {
				Log.e("baidumapbaidumapbaidumapbaidumap", "");
				// initialize
				RoutePlanSearch mSearch = RoutePlanSearch.newInstance();

				mSearch.setOnGetRoutePlanResultListener(this);
				route = null;
				 
				PlanNode stNode = PlanNode.withLocation(((Marker) kMarkers.get(1)).getPosition());
				PlanNode enNode = PlanNode.withLocation(((Marker) kMarkers.get(2)).getPosition());

				List<PlanNode> passNode = new ArrayList<PlanNode>();

				for (int i = 3; i < kMarkers.size(); i++) {
					PlanNode tmpNode = PlanNode.withLocation(((Marker) kMarkers.get(i)).getPosition());
					passNode.add(tmpNode);
				}

				mSearch.drivingSearch(new DrivingRoutePlanOption().passBy(
						passNode).from(stNode).to(enNode));

			}
		} catch (Exception e) {
			l.pass(e.toString());
		}
	}

	/**
	 * Initial bearing in degrees east of true north from the first point to the second, computed
	 * by Location.bearingTo.
	 */
	private static double calculateBearing(LatLng latLng1, LatLng latLng2) {

		Location location1 = new Location("");
		location1.setLatitude(latLng1.latitude);
		location1.setLongitude(latLng1.longitude);

		Location location2 = new Location("");
		location2.setLatitude(latLng2.latitude);
		location2.setLongitude(latLng2.longitude);

		return location1.bearingTo(location2);
	}

	/**
	 * Centres the map on a point at a zoom clamped to 3..18, so 20 becomes 18 and 1 becomes 3. The
	 * value -1 skips the clamp and is passed through unchanged, and a null point does nothing.
	 */
	private void moveToLocation(LatLng l, int level) {
		if (l != null) {
			if (level != -1) {
				if (level < 3) {
					level = 3;
				} else

				if (level > 18) {
					level = 18;
				}
				MapStatus mS = new MapStatus.Builder().target(l).zoom(level)
						.build();
				MapStatusUpdate mMSU = MapStatusUpdateFactory.newMapStatus(mS);
				mMap.setMapStatus(mMSU);
			} else {
				MapStatus mS = new MapStatus.Builder().target(l).zoom(level)
						.build();
				MapStatusUpdate mMSU = MapStatusUpdateFactory.newMapStatus(mS);
				mMap.setMapStatus(mMSU);
			}
		}
	}

	/**
	 * Reset in onResume when a running workout is shown again.
	 */
	private long mStartTime;
	private long mEndTime;

	int mTimeMinute;
	int mTimeSecond;
	String mstr = "";
	String sstr = "";
	double mDistance;
	int mCalories;

	/**
	 * Runs on the main thread for each RefreshUI tick. It copies the current ADSportData values
	 * into fields, with minutes and seconds zero-padded so 7 becomes "07". It ends the workout
	 * once the distance reaches mTargetDistance. For a positive distance whose two-decimal value
	 * changed, it moves the altitude cursor and the runner and updates the device load. If no
	 * route was planned, mTargetDistance is still 0, so the first tick already ends the workout.
	 */
	private void UpdateUI() {
		Log.e("", "2");

		Log.e("", "001");
		if (ADSportData.TimeMinute < 10)
			mstr = 0 + String.valueOf(ADSportData.TimeMinute);
		else
			mstr = String.valueOf(ADSportData.TimeMinute);

		if (ADSportData.TimeSecond < 10)
			sstr = 0 + String.valueOf(ADSportData.TimeSecond);
		else
			sstr = String.valueOf(ADSportData.TimeSecond);

		mTimeMinute = ADSportData.TimeMinute;
		mTimeSecond = ADSportData.TimeSecond;
		mCalories = (int) ADSportData.Calories;
		mDistance = ADSportData.Distance;
		Log.e("", "2");
		Log.e("UIDistance", ADSportData.Distance+"....");
		Log.e("UImTargetDistance", mTargetDistance+"....");
		if (ADSportData.Distance >= mTargetDistance) {
			Log.e("stopCheckSportData", "stopCheckSportData");
			mFuctionHandler.stopCheckSportData();
			mFuctionHandler
					.checkSportDataLoadStatus((byte) 2);

			showWorkoutSummary();

		}
		if (ADSportData.Distance > 0) {
			float f = (float) baoliu(ADSportData.Distance, 2);
			if (mCurrentDistance != f) {
				mCurrentDistance = f;
				Log.e("", "3");
				mADAltitudeView.setCurrentDistance(ADSportData.Distance);
				updateRunnerLocation((float) ADSportData.Distance);
				updateLoad();
			}
		}
	}

	/**
	 * Timer task that only posts an empty message to handler, so UpdateUI runs on the main thread
	 * rather than the timer thread.
	 */
	public class RefreshUI extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			handler.sendMessage(message);

		}
	}

	/**
	 * Timer task started in onResume that runs refreshUI on the main thread through runOnUiThread.
	 */
	public class RefreshUITask extends TimerTask {

		@Override
		public void run() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshUI();
				}
			});
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		marker.remove();
		return false;
	}

	/**
	 * Receives a route list from the MMF route manager and posts every view change with
	 * runOnUiThread. The progress dialog is closed first. With data, the MMF adapter gets the
	 * routes and the list block is revealed; with an error, nothing is shown.
	 */
	private class MyMmdkRouteListCallback implements
			MmdkRouteManager.MmdkRouteListCallback {

		@Override
		public void onCallback(MmdkRouteList data, MmdkError error) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();

					mProgressDialog = null;
				}
			});

			if (data != null) {
				mMmfListviewAdapter.setItems(data.getRoutesList());

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mMmfListviewAdapter
								.notifyDataSetChanged();
						
						View block = mContext
								.findViewById(R.id.iroute_favorite_block);
						if (block.getVisibility() != View.VISIBLE) {
							block.setVisibility(View.VISIBLE);
							Button hide_favorite_btn = (Button) mContext
									.findViewById(R.id.iroute_hide_favorite_btn);
							hide_favorite_btn.setVisibility(View.VISIBLE);

						}
					}
				});

			} else {
				if (error.getException() != null) {
					error.getErrorType();
					error.getException();
				}

			}
		}
	}


	/**
	 * Geocodes typed text in the background. It shows a loading dialog, takes the first matching
	 * address and, in MMF mode, sets a nearby route filter around it: minimum distance 1000.0,
	 * maximum 99000.0, radius 5000.0, starting at record 0. Returns false when no address matches
	 * or anything throws; the exception path also closes the dialog and shows a toast.
	 */
	private class SearchClicked extends AsyncTask<Void, Void, Boolean> {
		private String toSearch;
		private Address address;

		public SearchClicked(String searchText) {
			toSearch = searchText;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// doInBackground runs off the main thread, so the dialog is created through
			// runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (mProgressDialog != null)
						mProgressDialog.dismiss();

					mProgressDialog = ProgressDialog.show(mContext, null,
							"Loading...");
				}
			});

			try {
				Geocoder geocoder = new Geocoder(getApplicationContext(),
						Locale.getDefault());

				// Get search address
				List<Address> addresses = geocoder.getFromLocationName(toSearch,
						1);
				if (addresses.size() == 0) {
					return false;
				}

				address = addresses.get(0);

				double lat = address.getLatitude();
				double lng = address.getLongitude();

				Location gps_location = new Location(
						LocationManager.GPS_PROVIDER);
				gps_location.setLatitude(lat);
				gps_location.setLongitude(lng);

				// Check if MMF track
				if ((ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF)) {
					MmdkRouteManager mManager = Mmdk.getFactory()
							.getRouteManager();
					MmdkRouteFilter filter = mManager.getRouteFilter();
					filter.setIncludeUnsaved(false)
							.setRouteType(MmdkRouteFilter.MmdkRouteType.NEARBY)
							.setMaxDistance(99000.0).setMinDistance(1000.0)
							.setSearchRadius(5000.0).setStartRecordIndex(0)
							.setLocation(gps_location);


				}

			} catch (Exception e) {
				l.pass(e.toString());

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						if (mProgressDialog != null && mProgressDialog.isShowing())
							mProgressDialog.dismiss();

						mProgressDialog = null;

						Toast.makeText(mContext,
								"Reboot your android device, and try again.",
								Toast.LENGTH_LONG).show();

					}
				});
				return false;
			}

			return true;
		}

	}

}
