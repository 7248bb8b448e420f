/*
 * Runs a map screen for planning a route and then following it during a workout on a device
 * reached through ADBluetoothService. Before training, the user builds a route in one of three
 * ways: long-pressing the map (start, end, then waypoints), picking a saved favorite, or searching
 * nearby MMF routes. Each change asks mMapUtility for directions, and its listener callbacks draw
 * the route, fill the altitude view and reveal the start button. Pressing start packs the path
 * into ADTrainingActivity.routeFavorite and opens the loading screen. On return, a one-second
 * timer drives refreshUI, which copies ADSportData into the labels, moves the runner along the
 * route and sends a load level through mFuctionHandler. A receiver registered in onCreate handles
 * disconnects, safe-key errors, status changes and the stop notification.
 */
package com.cynovia.irunningplus.iroute;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.graphics.Color;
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
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velvadex.mmdk.Mmdk;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.route.MmdkRoute;
import com.velvadex.mmdk.route.MmdkRouteFilter;
import com.velvadex.mmdk.route.MmdkRouteList;
import com.velvadex.mmdk.route.MmdkRouteManager;

import de.timroes.android.listview.EnhancedListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ADGymCenterMapActivity extends FragmentActivity implements ADMapUtilityListener {
    /**
     * Holds this activity itself; inner classes and the Mmdk callback use it as the Context and
     * for findViewById.
     */
    private Activity                    mContext                    = null;

    // Fuction handler
    ADFunction                          mFuctionHandler             = null;
    BluetoothAdapter                    mBluetoothAdapter           = null;
    /**
     * Borrowed from the static field on ADTrainingActivity in onCreate. Its function handler sends
     * every command this screen issues, and the disconnect branch of mReceiver compares against
     * its device.
     */
    ADBluetoothService                  mBluetoothService           = null;

    // for sports data
    boolean                             bTrainingStarted            = false;

    // For google map.
    private GoogleMap                   mMap;
    /**
     * True until the camera first moves to a position; that first move also zooms to level 15, and
     * later moves keep the user's zoom.
     */
    private boolean                     mIsFirstZoomTo              = true;
    /**
     * Built lazily in onWindowFocusChanged once the street image has a size. Route requests,
     * altitude data, runner position and street images all go through it, with results coming back
     * through the ADMapUtilityListener methods below.
     */
    private ADMapUtility                mMapUtility                 = null;

    // For helper.
    private LocationManager             mLocationManager            = null;

    // Markers
    private List<Marker>                mMarkers                    = new ArrayList<Marker>();
    /**
     * Last load level sent by updateLoad.
     */
    private int                         mNowLoad                    = -1;
    /**
     * Length of the planned route as reported by onMapUtilityGetDirectionPath; shown in the bottom
     * bar, copied into ADSportData.TotalDistance on start and sent with each load update.
     */
    private double                      mTargetDistance             = 0.0;
    /**
     * Last distance, rounded to hundredths, for which the runner and load were updated; it starts
     * at -1 so the first refresh after training starts differs from any non-negative distance.
     */
    private float                       mCurrentDistance            = -1;
    /**
     * Non-null only while the activity is resumed during training; onPause cancels it and onResume
     * makes a new one, because a cancelled java.util.Timer can't be scheduled again.
     */
    private Timer                       mRefreshUITimer             = null;

    // Favorite listview
    EnhancedListView                    mFavoriteListview            = null;
    /**
     * Fed from PathUtil.getRouteBriefs in favorite mode; the search box text is passed as a filter
     * whenever items are reset.
     */
    FavoriteListViewAdapter             mFavoriteListviewAdapter    = null;

    // MMF listview.
    MmfListViewAdapter                  mMmfListviewAdapter = null;

    // Street view
    private ImageView                   mImageViewStreet            = null;

    // Altitude view
    private ADAltitudeView              mADAltitudeView             = null;

    // Layout components.
    TextView                            mTV_TimeNumber              = null;
    TextView                            mTV_DistanceNumber          = null;
    TextView                            mTV_DistanceUnit            = null;
    TextView                            mTV_CaloriesNumber          = null;
    TextView                            mTV_SpeedNumber             = null;
    TextView                            mTV_SpeedUnit               = null;
    TextView                            mTV_HrNumber                = null;
    TextView                            mTV_HrUnit                  = null;
    TextView                            mTV_InclineNumber           = null;

    /**
     * Dismissed in showWorkoutSummary when set; the slow-down state itself is shown by the
     * animation view in showSlowDownDialog.
     */
    Dialog                              mSlowDownDialog              = null;
    /**
     * Set once the summary screen has been opened, so a repeated stop notification doesn't open it
     * twice.
     */
    boolean                             bFinished                   = false;
    /**
     * Set when the safe-key warning opens; while true, refreshUI skips its status-driven stop of
     * data polling.
     */
    boolean                             bExceptions                 = false;
    
    
    /**
     * Non-null while the animated safe-key warning is showing; showSafeKeyErrorDialog builds it
     * only when null, so a burst of errors shows one dialog.
     */
    Dialog                              mSafeKeyDialog              = null;
    /**
     * Restarted on every safe-key warning; when it fires three seconds after the last one, it
     * closes the warning and sends load status 2.
     */
    Timer                               mSafeKeyTimer               = new Timer();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adgym_center_map);

        mContext = this;
        
        // A workout runs long with no touch input, so the screen is kept on while this window
        // shows.
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The service is a static on ADTrainingActivity, so it exists only if that screen set it
        // up; when it is null, mFuctionHandler stays null.
        mBluetoothService = ADTrainingActivity.mBluetoothService;
        if (mBluetoothService != null) {
            mFuctionHandler = mBluetoothService.getFunctionHandler();
        }

        // Intent filter
        IntentFilter intent = new IntentFilter();
        // Two system Bluetooth actions plus custom action strings broadcast elsewhere in the
        // program; each is handled by a branch in mReceiver.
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
        // Registered for the whole life of the activity and unregistered in onDestroy, so
        // broadcasts also arrive while another screen, such as the loading screen, is in front.
        registerReceiver(mReceiver, intent);

        // Location manager
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Google map
        setupMapIfNeeded();

        // UI init
        prepareUI();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (null == mMapUtility) {
            // Created here rather than in onCreate because view sizes are still zero before the
            // first layout. The null check keeps one instance across later focus changes, and
            // onResume passes the size again with setSize.
            mMapUtility = new ADMapUtility(getApplicationContext(), ADGymCenterMapActivity.this, mImageViewStreet.getWidth(), mImageViewStreet.getHeight());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.admap_test, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        setupMapIfNeeded();
        // Recentres on the last known device location each time the screen comes back.
        moveToCurrentLocation();

        // Records the start of the workout the first time this screen resumes, unless another
        // screen already set it.
        if (null == ADSportData.StartTime) {
            ADSportData.StartTime = new Date(System.currentTimeMillis());
        }

        // bTrainingStarted is set when the start button opens the loading screen, so this branch
        // runs when the user comes back from it. The one-second refresh begins at once, and the
        // sport-data and map-mode panes appear.
        if (bTrainingStarted) {
            mRefreshUITimer = new Timer();
            mRefreshUITimer.schedule(new RefreshUITask(), 0, 1000);

            View sport_data_pane = findViewById(R.id.iroute_sport_data_pane);
            sport_data_pane.setVisibility(View.VISIBLE);

            View mode_pane = findViewById(R.id.iroute_map_mode_pane);
            mode_pane.setVisibility(View.VISIBLE);

            // Passes the street image size again, since the layout may have changed since the
            // utility was created.
            mMapUtility.setSize(mImageViewStreet.getWidth(), mImageViewStreet.getHeight());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the refresh while the screen is hidden; onResume schedules a fresh timer.
        if (null != mRefreshUITimer) {
            mRefreshUITimer.cancel();
        }
        mRefreshUITimer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);

        mBluetoothAdapter = null;
        mBluetoothService = null;
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // During training Back does nothing and super isn't called, so the workout can't be left
        // this way; otherwise it returns to the route-choice screen and closes this one.
        if (!bTrainingStarted) {
            Intent intent = new Intent(this, ADGymiRouteActivity.class);
            startActivity(intent);
            finish();
            System.gc();
        }
    }

    /**
     * Helper methods of UI.
     */

    private void prepareUI() {
        // Binds the views and fills in starting values, then wires the search box and, depending
        // on ADSportData.TrainingType, either the favorites list or the MMF result list.
        mImageViewStreet = (ImageView) findViewById(R.id.imageViewStreet);
        mADAltitudeView = (ADAltitudeView) findViewById(R.id.altitudeView01);

        // Sport data components.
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

        // Zeros stay until the first refreshUI tick; units come from the user's preferences.
        mTV_TimeNumber.setText("0:0");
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
        mTV_HrNumber.setText("0");
        mTV_HrNumber.setTypeface(tf);
        mTV_HrUnit.setText(R.string.bpm);
        mTV_HrUnit.setTypeface(tf);
        mTV_InclineNumber.setText("0");
        mTV_InclineNumber.setTypeface(tf);

        // EditText
        final EditText mapSearchBox = (EditText) findViewById(R.id.iroute_search_box_edittext);
        // In favorite mode the search box only filters the list through the TextWatcher below, so
        // its action key is left unhandled there. In other modes, Search, Done, Go or Enter
        // geocode the text.
        mapSearchBox.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                            || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                        // Hide soft keyboard.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Closes the keyboard before the lookup starts so the map is uncovered.
                        imm.hideSoftInputFromWindow(mapSearchBox.getWindowToken(), 0);

                        // Geocoding and go to.
                        new SearchClicked(mapSearchBox.getText().toString()).execute();

                        // Cleared after the lookup is queued; SearchClicked already holds its own
                        // copy of the text.
                        mapSearchBox.setText("", TextView.BufferType.EDITABLE);

                        handled = true;
                    }
                }

                return handled;
            }
        });

        // Favorite list view
        if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite) {
            // Favorite mode shows the list and its hide button at once; tapping an item loads that
            // route, and swiping removes it with undo.
            View favorite_listview_block = findViewById(R.id.iroute_favorite_block);
            favorite_listview_block.setVisibility(View.VISIBLE);

            Button hide_favorite_btn = (Button) findViewById(R.id.iroute_hide_favorite_btn);
            hide_favorite_btn.setVisibility(View.VISIBLE);

            TextView distance_label = (TextView) favorite_listview_block.findViewById(R.id.favorite_listview_header_distance);
            distance_label.setText(getString(R.string.dist) + String.format("(%s)", ph.getDistanceUnit()));

            mFavoriteListviewAdapter = new FavoriteListViewAdapter(mContext);
            // Loaded once here unfiltered; later updates reset it with the search text as a
            // filter.
            mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs());

            mFavoriteListview = (EnhancedListView) findViewById(R.id.iroute_favorite_listview);
            mFavoriteListview.setAdapter(mFavoriteListviewAdapter);
            mFavoriteListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            // Tapping loads the chosen brief onto the map; a null item is ignored.
            mFavoriteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                    RouteBrief routeBrief = (RouteBrief) mFavoriteListviewAdapter.getItem(index);

                    if (null != routeBrief) {
                        onFavoriteItemSelected(routeBrief);
                    }
                }
            });

            mFavoriteListview.setDismissCallback(new EnhancedListView.OnDismissCallback() {
                @Override
                public EnhancedListView.Undoable onDismiss(EnhancedListView listView, int position) {
                    // The full, unfiltered list is read before removal, so undo uses the item's
                    // position in it rather than its adapter position; the two differ whenever the
                    // search text filters the list. Example: with briefs A, B, C and filter text
                    // matching only C, adapter position 0 is C, whose stored index is 2.
                    List<RouteBrief> items = PathUtil.getRouteBriefs();
                    final RouteBrief item = (RouteBrief) mFavoriteListviewAdapter.getItem(position);
                    final int index;

                    EnhancedListView.Undoable undoable;

                    if (null != item) {
                        index = items.indexOf(item);
                        PathUtil.removeRouteBrief(item);

                        mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mapSearchBox.getText().toString());
                        mFavoriteListviewAdapter.notifyDataSetChanged();

                        // Undo puts the brief back at its old index and rebuilds the filtered list
                        // with the current search text.
                        undoable = new EnhancedListView.Undoable() {
                            @Override
                            public void undo() {
                                if (null != item) {
                                    PathUtil.storeRouteBrief(index, item);
                                }

                                mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mapSearchBox.getText().toString());
                                mFavoriteListviewAdapter.notifyDataSetChanged();
                            }
                        };
                    } else {
                        // When the adapter returns no item, nothing is removed and undo does
                        // nothing.
                        undoable = new EnhancedListView.Undoable() {
                            @Override
                            public void undo() { }
                        };
                    }

                    return undoable;
                }
            });

            mFavoriteListview.enableSwipeToDismiss();
            mFavoriteListview.setSwipeDirection(EnhancedListView.SwipeDirection.BOTH);
            mFavoriteListview.setUndoStyle(EnhancedListView.UndoStyle.SINGLE_POPUP);

            // In favorite mode every keystroke re-filters the list with the full box text.
            mapSearchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    mFavoriteListviewAdapter.setItems(PathUtil.getRouteBriefs(), mapSearchBox.getText().toString());
                    mFavoriteListviewAdapter.notifyDataSetChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

                @Override
                public void afterTextChanged(Editable editable) { }
            });
        }

        // MMF list view
        if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
            // MMF mode reuses the favorites block for search results: headers are blanked and
            // widths fixed. The block stays hidden until MyMmdkRouteListCallback delivers routes.
            View favorite_listview_block = findViewById(R.id.iroute_favorite_block);

            TextView distance_label = (TextView) favorite_listview_block.findViewById(R.id.favorite_listview_header_distance);
            distance_label.setText("");
            TextView name_label = (TextView) favorite_listview_block.findViewById(R.id.favorite_listview_header_name);
            name_label.setText("");

            mMmfListviewAdapter = new MmfListViewAdapter(mContext);

            mFavoriteListview = (EnhancedListView) findViewById(R.id.iroute_favorite_listview);
            mFavoriteListview.setAdapter(mMmfListviewAdapter);
            mFavoriteListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            mFavoriteListview.setSelector(R.drawable.mmf_log_bg_selected);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFavoriteListview.getLayoutParams();
            lp.width = 470;
            mFavoriteListview.setLayoutParams(lp);

            View view = findViewById(R.id.favorite_listview_header_block);
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp2.width = 485;
            view.setLayoutParams(lp2);

            mFavoriteListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                    MmdkRoute route = (MmdkRoute) mMmfListviewAdapter.getItem(index);

                    if (null != route) {
                        onMmfItemSelected(route);
                    }
                }
            });

            // Search results can't be removed, so swipe-to-dismiss is off.
            mFavoriteListview.disableSwipeToDismiss();
        }
    }

    /**
     * Called each second on the UI thread by RefreshUITask; does nothing until training has
     * started.
     */
    private void refreshUI() {
        if (bTrainingStarted) {
            // Unless the status is 2 or 3 or a safe-key warning has occurred, status 1 with
            // StatusRest 1 stops data polling and sends load status 2 through the function
            // handler.
            if (ADSportData.Status != 2 && ADSportData.Status != 3) {
                if(!bExceptions){
	                if (ADSportData.Status == 1) {
	                    if (ADSportData.StatusRest == 1) {
	                        mFuctionHandler.stopCheckSportData();
	                        mFuctionHandler.checkSportDataLoadStatus((byte) 2);
	                    }
	                }
                }
            }

            // Example: TimeMinute 5 and TimeSecond 7 show as 05:07.
            mTV_TimeNumber.setText(String.format("%02d:%02d", ADSportData.TimeMinute, ADSportData.TimeSecond));
            mTV_DistanceNumber.setText(String.format("%.1f", ADSportData.Distance));
            mTV_CaloriesNumber.setText(new StringBuilder(String.valueOf((int) ADSportData.Calories)).toString());
            mTV_SpeedNumber.setText(String.format("%.1f", ADSportData.Speed));
            // Pulse and incline are shown as received, without unit conversion.
            mTV_HrNumber.setText("" + ADSportData.Pulse);
            mTV_InclineNumber.setText("" + ADSportData.Incline);

            PreferenceHelper ph = new PreferenceHelper(mContext);
            TextView distance = (TextView) findViewById(R.id.iroute_path_distance_textview);
            // Shows covered over planned distance, both converted by the preference helper.
            // Example: converted values 2.34 and 5.0 with unit text u give 2.3/5.0u.
            distance.setText(String.format("%.1f/%.1f%s", ph.getDistance(ADSportData.Distance), ph.getDistance(mTargetDistance), ph.getDistanceUnit()));

            // Only a change in the rounded distance moves the altitude dot and runner and resends
            // the load, so ticks with no progress do nothing more. Example: 1.234 and 1.229 both
            // round to 1.23, so the second tick skips the update.
            float newDistance = (float) baoliu(ADSportData.Distance, 2);
            if (mCurrentDistance != newDistance) {
                mMapUtility.setInclineDot(ADSportData.Distance);
                mCurrentDistance = newDistance;
                updateRunnerLocation((float) ADSportData.Distance);
                updateLoad();
            }
        }
    }

    /**
     * Maps the altitude at the runner's position onto a load level and sends it with the route
     * length; it does nothing until the utility holds altitude data. Every term is an int, so each
     * division truncates.
     */
    private void updateLoad() {
        if (mMapUtility.getAltitudeListSize() > 0) {
            int newLoad;
            // The step count is three quarters of MaxIncline in integer math; a route whose
            // altitude range is below that gets load 1.
            if (mMapUtility.getRange() < ADSportData.MaxIncline * 3 / 4) {
                newLoad = 1;
            } else {
                // Splits the range into steps and counts which one the current altitude falls in,
                // starting at 1. Example: MaxIncline 12 gives 9 steps; a range of 90 makes each
                // step 10, so an altitude 45 above the minimum gives 45 / 10 + 1 = 5. Here the
                // range is at least the step count, so range / steps is at least 1 when the step
                // count is positive.
                newLoad = (mMapUtility.getAltitude() - mMapUtility.getMinValue()) / (mMapUtility.getRange() / (ADSportData.MaxIncline * 3 / 4)) + 1;
            }
            // Sent on every distance change, even when the level is the same as before.
            mFuctionHandler.sendIRouteInfo(newLoad, mTargetDistance);
            mNowLoad = newLoad;
        }
    }

    /**
     * Helper methods of Google map.
     */

    private void setupMapIfNeeded() {
        // getMap can return null while the map isn't ready, so this is retried from onResume; once
        // mMap is set, setupMap has run and won't run again.
        if (null == mMap) {
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

            if (null != mMap) {
                setupMap();
            }
        }
    }

    /**
     * Adds the hidden runner marker, which must be the first entry of mMarkers: every index rule
     * here treats slot 0 as the runner, 1 as start, 2 as end and 3 onward as waypoints. It becomes
     * visible at its first real position in onMapUtilityGetLocation.
     */
    private void initRunnerMarker() {
        Marker newMarker = mMap.addMarker(
                new MarkerOptions()
                        .draggable(false)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ge_runingman01))
                        .anchor(0.5f, 1.0f)
                        .visible(false)
                        .position(new LatLng(0, 0))
        );

        mMarkers.add(newMarker);
    }

    private void setupMap() {
        // The my-location button stays on for recentring; the zoom buttons are hidden.
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setMyLocationEnabled(true);

        // Long press builds the route by hand, but only outside favorite and MMF modes.
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if ((ADSportData.TrainingType != ADSportData.TrainingTypeIRouteFavorite)
                        && (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF) ) {
                    int length = mMarkers.size();

                    // With only the runner present, the press places start; with start placed, it
                    // places end, and the path is requested as soon as both exist.
                    if (length < 3) {
                        String title = "";
                        if (length == 1) {
                            title = getString(R.string.start);
                        } else {
                            title = getString(R.string.end);
                        }

                        // Length 1 means slot 1 is being filled, so it gets the start icon; length
                        // 2 gets the end icon.
                        int idIcon = length == 1 ?
                                R.drawable.gym_center_plan_route_icon_start :
                                R.drawable.gym_center_plan_route_icon_end;

                        Marker newMarker = mMap.addMarker(
                                new MarkerOptions()
                                        .position(latLng)
                                        .title(title)
                                        .draggable(true)
                                        .icon(BitmapDescriptorFactory.fromResource(idIcon))
                                        .anchor(0.263f, 0.758f)
                        );

                        // The info window labels the new marker as start or end straight away.
                        newMarker.showInfoWindow();
                        mMarkers.add(newMarker);

                        getgetDirectionPath();
                    } else if (length < 11) {
                        // Waypoints fill slots 3 to 10, so there are at most eight. Each one
                        // redraws the map and re-requests the path through reloadMapObjects. They
                        // are added only while ADTrainingActivity.routeFavorite is null.
                        if ((ADTrainingActivity.routeFavorite == null) && (ADSportData.TrainingType != ADSportData.TrainingTypeIRouteMMF)) {
                            Marker newMarker = mMap.addMarker(
                                    new MarkerOptions()
                                            .position(latLng)
                                            .draggable(false)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.gym_center_plan_route_icon_path_point))
                                            .anchor(0.5f, 1.0f)
                            );

                            mMarkers.add(newMarker);
                            reloadMapObjects();
                        }
                    }
                }
            }
        });

        // Before training, tapping a waypoint removes it and redraws, and returning true consumes
        // the tap. Start, end and runner taps, and all taps during training, return false so the
        // map's default marker behavior runs.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (bTrainingStarted) {
                    return false;
                }

                int index = mMarkers.indexOf(marker);
                // Slots 3 to 11 cover every waypoint slot that long press can fill.
                if (index >= 3 && index <= 11) {
                    marker.remove();
                    mMarkers.remove(marker);
                    reloadMapObjects();
                    return true;
                }

                return false;
            }
        });

        mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // Only start and end are draggable; dropping one redraws everything and asks for a
                // new path.
                reloadMapObjects();
            }

            @Override
            public void onMarkerDrag(Marker marker) {

            }
        });

        // Runs after the listeners are set, so the runner takes slot 0 before any long press.
        initRunnerMarker();
    }

    /**
     * Prefers GPS, then network, then whichever enabled provider the framework picks for an empty
     * Criteria. It returns null without a location manager or when nothing is enabled.
     */
    private String getLocationProvider() {
        String provider = null;

        if (null != mLocationManager) {
            boolean gpsIsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkIsEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (gpsIsEnabled) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (networkIsEnabled) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else {
                Criteria criteria = new Criteria();
                provider = mLocationManager.getBestProvider(criteria, true);
            }
        }

        return provider;
    }

    private Location getCurrentLocation() {
        if (null != mLocationManager) {
            String provider = getLocationProvider();

            if (null != provider) {
                // Returns the cached fix, which may be null if the provider has none; no fresh fix
                // is requested.
                return mLocationManager.getLastKnownLocation(provider);
            }
        }

        return null;
    }

    private void moveToCurrentLocation() {
        Location currentLocation = getCurrentLocation();

        if (null != currentLocation && null != mMap) {
            double latitude = currentLocation.getLatitude();
            double longitude = currentLocation.getLongitude();
            LatLng latLng = new LatLng(latitude, longitude);

            if (mIsFirstZoomTo) {
                mIsFirstZoomTo = false;
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            }
        }
    }

    /**
     * Rebuilds all markers from their old positions after any edit, because clear removes every
     * marker and polyline, including the drawn path.
     */
    private void reloadMapObjects() {
        mMap.clear();

        Marker[] oldMarkers = mMarkers.toArray(new Marker[0]);
        mMarkers.clear();

        // The old runner at slot 0 is not copied; a new hidden one takes its place.
        initRunnerMarker();

        int length = oldMarkers.length;

        // With only the runner there is nothing to copy; with runner and start, the first loop
        // copies only the start.
        if (length > 1) {
            // Init start and end markers.
            for (int i = 1; i < length && i < 3; i++) {
                String title = "";
                if (i == 1) {
                    title = getString(R.string.start);
                } else {
                    title = getString(R.string.end);
                }

                int idIcon = i == 1 ?
                        R.drawable.gym_center_plan_route_icon_start :
                        R.drawable.gym_center_plan_route_icon_end;

                Marker marker = oldMarkers[i];
                Marker newMarker = mMap.addMarker(
                        new MarkerOptions()
                                .position(marker.getPosition())
                                .title(title)
                                .draggable(true)
                                .icon(BitmapDescriptorFactory.fromResource(idIcon))
                                .anchor(0.263f, 0.758f)
                );
                // Info windows are reopened, since clear closed them along with the old markers.
                newMarker.showInfoWindow();

                mMarkers.add(newMarker);
            }

            // Waypoints keep their order, so the path visits them in the order they were placed.
            for (int i = 3; i < length; i++) {
                Marker marker = oldMarkers[i];
                Marker newMarker = mMap.addMarker(
                        new MarkerOptions()
                                .position(marker.getPosition())
                                .draggable(false)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.gym_center_plan_route_icon_path_point))
                                .anchor(0.5f, 1.0f)
                );

                mMarkers.add(newMarker);
            }
        }

        // Requests a new path; with fewer than three markers this does nothing, leaving the map
        // without a route line.
        getgetDirectionPath();
    }

    private void getgetDirectionPath() {
        // Needs start and end at slots 1 and 2; waypoints from slot 3 onward are sent in list
        // order, and the result arrives through onMapUtilityGetDirectionPath.
        if (mMarkers.size() >= 3) {
            ArrayList<LatLng> wayPoints = new ArrayList<LatLng>();

            int length = mMarkers.size();

            for (int i = 3; i < length; i++) {
                wayPoints.add(mMarkers.get(i).getPosition());
            }

            mMapUtility.getDirection(mContext, mMarkers.get(1).getPosition(), mMarkers.get(2).getPosition(), wayPoints, mADAltitudeView, mTargetDistance);
        }
    }

    /**
     * Button click event.
     */

    public void planRouteBtnPressed(View view) {
        // Locks the route so no marker can be dragged once training begins.
        for (Marker marker : mMarkers) {
            marker.setDraggable(false);
        }

        // The planning bar is removed for the rest of the session.
        View navigation_bar = findViewById(R.id.relativeLayoutNavigationBar);
        navigation_bar.setVisibility(View.GONE);

        // Favorite mode already set routeFavorite when an item was picked; the other modes pack
        // the path held by the utility into it.
        if(ADSportData.TrainingType == ADSportData.TrainingTypeIRouteFavorite) {
            View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
            View show_favorite_btn = findViewById(R.id.iroute_show_favorite_btn);
            View favorite_listview_block = findViewById(R.id.iroute_favorite_block);

            hide_favorite_btn.setVisibility(View.INVISIBLE);
            show_favorite_btn.setVisibility(View.INVISIBLE);
            favorite_listview_block.setVisibility(View.INVISIBLE);
        } else if(ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
            View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
            View show_favorite_btn = findViewById(R.id.iroute_show_favorite_btn);
            View favorite_listview_block = findViewById(R.id.iroute_favorite_block);

            hide_favorite_btn.setVisibility(View.INVISIBLE);
            show_favorite_btn.setVisibility(View.INVISIBLE);
            favorite_listview_block.setVisibility(View.INVISIBLE);

            ADTrainingActivity.routeFavorite = mMapUtility.packCurrentPath();
        } else {
            ADTrainingActivity.routeFavorite = mMapUtility.packCurrentPath();
        }

        mADAltitudeView.drawProfile = false;
        // The planned length becomes the workout's total distance.
        ADSportData.TotalDistance = mTargetDistance;
        // From here on the activity runs as plain iRoute, so the favorite and MMF branches
        // elsewhere no longer apply.
        ADSportData.TrainingType = ADSportData.TrainingTypeIRoute;

        Intent intent = new Intent(mContext, ADLoadingActivity.class);
        startActivity(intent);

        // Set after starting the loading screen; when the user returns, onResume sees it and
        // starts the live refresh.
        bTrainingStarted = true;
    }

    /**
     * The three mode buttons work as a group: the active one is disabled and the other two
     * enabled. Map and hybrid modes hide the street image and stop street-view requests.
     */
    public void mapModeBtnPressed(View view) {
        findViewById(R.id.iroute_map_mode_btn).setEnabled(false);
        findViewById(R.id.iroute_hybrid_mode_btn).setEnabled(true);
        findViewById(R.id.iroute_street_mode_btn).setEnabled(true);

        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        if (mImageViewStreet.getVisibility() == View.VISIBLE) {
            mImageViewStreet.setVisibility(View.INVISIBLE);
        }

        mMapUtility.shouldRequestStreetView(false);
    }

    public void hybridModeBtnPressed(View view) {
        findViewById(R.id.iroute_map_mode_btn).setEnabled(true);
        findViewById(R.id.iroute_hybrid_mode_btn).setEnabled(false);
        findViewById(R.id.iroute_street_mode_btn).setEnabled(true);

        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        if (mImageViewStreet.getVisibility() == View.VISIBLE) {
            mImageViewStreet.setVisibility(View.INVISIBLE);
        }

        mMapUtility.shouldRequestStreetView(false);
    }

    public void streetModeBtnPressed(View view) {
        findViewById(R.id.iroute_map_mode_btn).setEnabled(true);
        findViewById(R.id.iroute_hybrid_mode_btn).setEnabled(true);
        findViewById(R.id.iroute_street_mode_btn).setEnabled(false);

        mImageViewStreet.setVisibility(View.VISIBLE);

        // Turns on street-view requests and asks for the current distance at once, so an image
        // arrives without waiting for the runner to move.
        mMapUtility.shouldRequestStreetView(true);
        updateRunnerLocation((float) ADSportData.Distance);
    }

    public void hiddenBottomBarBtnPressed(View view) {
        View bottom_bar = findViewById(R.id.iroute_bottom_bar);
        bottom_bar.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_bar.getLayoutParams();
        // Height 0 lets the layout reclaim the space, which INVISIBLE alone would keep; a
        // placeholder appears for bringing the bar back.
        lp.height = 0;
        bottom_bar.setLayoutParams(lp);

        View placeholder = findViewById(R.id.iroute_bottom_bar_palceholder);
        placeholder.setVisibility(View.VISIBLE);
    }

    public void showBottomBarBtnPressed(View view) {
        View placeholder = findViewById(R.id.iroute_bottom_bar_palceholder);
        placeholder.setVisibility(View.INVISIBLE);

        PreferenceHelper ph = PreferenceHelper.getInstance();

        View bottom_bar = findViewById(R.id.iroute_bottom_bar);
        bottom_bar.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottom_bar.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        bottom_bar.setLayoutParams(lp);

        TextView distance = (TextView) bottom_bar.findViewById(R.id.iroute_path_distance_textview);
        // Shows the planned length in the user's unit and reveals the start button;
        // onMapUtilityGetDirectionPath calls this with a null view after each new path, which
        // works because the view argument is not used.
        distance.setText(String.format("%.1f%s", ph.getDistance(mTargetDistance), ph.getDistanceUnit()));

        View start_btn = findViewById(R.id.iroute_start_plan_btn);
        start_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Hide and show swap the two buttons and toggle the favorites block.
     */
    public void hideFavoriteBtnPressed(View view) {
        View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
        View show_favorite_btn = findViewById(R.id.iroute_show_favorite_btn);
        View favorite_listview_block = findViewById(R.id.iroute_favorite_block);

        hide_favorite_btn.setVisibility(View.INVISIBLE);
        show_favorite_btn.setVisibility(View.VISIBLE);
        favorite_listview_block.setVisibility(View.INVISIBLE);
    }

    public void showFavoriteBtnPressed(View view) {
        View hide_favorite_btn = findViewById(R.id.iroute_hide_favorite_btn);
        View show_favorite_btn = findViewById(R.id.iroute_show_favorite_btn);
        View favorite_listview_block = findViewById(R.id.iroute_favorite_block);

        hide_favorite_btn.setVisibility(View.VISIBLE);
        show_favorite_btn.setVisibility(View.INVISIBLE);
        favorite_listview_block.setVisibility(View.VISIBLE);
    }

    /**
     * Private methods
     */

    private void updateRunnerLocation(final float distance) {
        // The utility works out the position for this distance and reports back through the
        // listener methods below.
        mMapUtility.updateCurrentDistance(distance);
    }

    /**
     * Scales by 10 to the power 2, rounds, and scales back, giving two decimal places. Example:
     * 1.236 gives 123.6, which rounds to 124 and becomes 1.24.
     */
    private double baoliu(double number, int n) {
        double p = Math.pow(10, 2);
        return Math.round(number * p) / p;
    }

    /**
     * MapUtility delegates
     */

    @Override
    public void onMapUtilityGetDirectionPath(double totalDistance, Iterable<LatLng> points) {
        // Stored before drawing so the bottom bar this callback opens shows the new length.
        mTargetDistance = totalDistance;

        Log.i("test", String.format("totalDistance : %f", totalDistance));

        // The planned route line sits at z-index 5, below the runner's red path at 10.
        mMap.addPolyline(
                new PolylineOptions()
                        .addAll(points)
                        .width(8)
                        .color(0xaa1E90FF)
                        .geodesic(false)
                        .zIndex(5));

        showBottomBarBtnPressed(null);
    }

    @Override
    public void onMapUtilityGetLocation(LatLng location, List<LatLng> path) {
        // The runner at slot 0 is made visible at its first real position and then moved; the
        // camera follows it.
        if (!mMarkers.get(0).isVisible()) {
            mMarkers.get(0).setVisible(true);
        }
        mMarkers.get(0).setPosition(location);

        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));

        // The red path of the distance covered is drawn over the planned route.
        mMap.addPolyline(
                new PolylineOptions()
                        .addAll(path)
                        .width(9)
                        .color(Color.RED)
                        .geodesic(false)
                        .zIndex(10));
    }

    @Override
    public void onMapUtilityGetStreetView(Bitmap bitmap) {
        // The image is drawn into a new ARGB_8888 bitmap of the same size, so the view shows its
        // own copy rather than the bitmap passed in.
        Bitmap copyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(copyBitmap).drawBitmap(bitmap, 0, 0, null);
        mImageViewStreet.setImageBitmap(copyBitmap);
    }

    @Override
    public void onMaputilityApplyStartStopLocation(LatLng startLocation, LatLng stopLocation) {
        // Used when a saved or MMF route is applied. The markers are appended after the runner, at
        // slots 1 and 2, and stay fixed because they aren't draggable.
        Marker _startMarker = mMap.addMarker(
                new MarkerOptions()
                        .position(startLocation)
                        .title(getString(R.string.start))
                        .draggable(false)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.gym_center_plan_route_icon_start))
                        .anchor(0.263f, 0.758f)
        );

        Marker _stopMarker = mMap.addMarker(
                new MarkerOptions()
                        .position(stopLocation)
                        .title(getString(R.string.end))
                        .draggable(false)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.gym_center_plan_route_icon_end))
                        .anchor(0.263f, 0.758f)
        );

        mMarkers.add(_startMarker);
        mMarkers.add(_stopMarker);

        // Zooms to street level on the start of the applied route.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLocation, 15));
    }

    private void onFavoriteItemSelected(RouteBrief routeBrief) {
        // Stored as the shared route, which planRouteBtnPressed leaves as it is in favorite mode.
        RouteFavorite _routeFavorite = routeBrief.toRouteFavorite();

        ADTrainingActivity.routeFavorite = _routeFavorite;

        // Wipes the previous route and leaves only a fresh runner marker, so any start and end
        // appended by onMaputilityApplyStartStopLocation land at slots 1 and 2.
        mMap.clear();
        mMarkers.clear();

        initRunnerMarker();

        mMapUtility.applyFavoriteRoute(_routeFavorite, mADAltitudeView);
    }

    private void onMmfItemSelected(MmdkRoute route) {
        // Cleared so planRouteBtnPressed packs the MMF path from the utility instead of reusing an
        // earlier favorite.
        ADTrainingActivity.routeFavorite = null;

        mMap.clear();
        mMarkers.clear();

        initRunnerMarker();
        // The utility loads the MMF route and fills the altitude view.
        mMapUtility.applyMmfRoute(mContext, route, mADAltitudeView);
    }

    /**
     * Receiver
     */

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are matched in an if-else chain; only the first match runs.
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Disconnect requests are only logged; the completed disconnect is handled further
            // down.
            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
            }else if("CYSpecialMessageSafeKeyError1".equals(action)){
            	
            	// safeKeyDialogAllowed makes sure only the first safe-key error shown by this activity opens
            	// a dialog, because it is never set back to true.
            	if(safeKeyDialogAllowed==true){
            		safeKeyDialogAllowed=false;
            		
            		new AlertDialog.Builder(ADGymCenterMapActivity.this)
         		       .setMessage(R.string.error001)
         		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
         		           public void onClick(DialogInterface dialog, int whichButton) {
         		        	   
         		        	  // Confirming stops data polling, sends load status 2 and drops the
         		        	  // Bluetooth link; the same three steps follow every confirm dialog
         		        	  // in the safe-key branches below.
         		        	  mFuctionHandler.stopCheckSportData();
          					  mFuctionHandler.checkSportDataLoadStatus((byte) 2);
          				      mFuctionHandler.disconnect();
         		            
         		           }
         		       }).show();
            	}
            	
            }
            else if("CYSpecialMessageSafeKeyError2".equals(action)){
            	
            	if(safeKeyDialogAllowed==true){
            		safeKeyDialogAllowed=false;
            		Log.e("a99", "sb");
            		new AlertDialog.Builder(ADGymCenterMapActivity.this)
                    .setMessage(R.string.error002)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                         	  mFuctionHandler.stopCheckSportData();
                      		  mFuctionHandler.checkSportDataLoadStatus((byte) 2);
                      	      mFuctionHandler.disconnect();
                        }
                    }).show();
            	
            	}
            	
            }else if("CYSpecialMessageSafeKeyError3".equals(action)){
            	
            	if(safeKeyDialogAllowed==true){
                	safeKeyDialogAllowed=false;
                	
                	 new AlertDialog.Builder(ADGymCenterMapActivity.this)
                	    .setMessage(R.string.error003)
                	    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                	        public void onClick(DialogInterface dialog, int whichButton) {
                	        	
                	        	 mFuctionHandler.stopCheckSportData();
                      		  	mFuctionHandler.checkSportDataLoadStatus((byte) 2);
                      	      	mFuctionHandler.disconnect();
                	        }
                	    }).show();
                }
            	
            }else if("CYSpecialMessageSafeKeyError4".equals(action)){
            	
            	if(safeKeyDialogAllowed==true){
                	safeKeyDialogAllowed=false;
                	
                	new AlertDialog.Builder(ADGymCenterMapActivity.this)
        		       .setMessage(R.string.error004)
        		       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        		           public void onClick(DialogInterface dialog, int whichButton) {
        		        	   
        		        	   mFuctionHandler.stopCheckSportData();
          					  mFuctionHandler.checkSportDataLoadStatus((byte) 2);
          				      mFuctionHandler.disconnect();
        		           }
        		       }).show(); 
            	}
            	
            }else if("CYSpecialMessageSafeKeyError5".equals(action)){
            	
            	if(safeKeyDialogAllowed==true){
            		safeKeyDialogAllowed=false;
            		
            		new AlertDialog.Builder(ADGymCenterMapActivity.this)
            	       .setMessage(R.string.error005)
            	       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            	           public void onClick(DialogInterface dialog, int whichButton) {
            	        	   
            	        	   mFuctionHandler.stopCheckSportData();
              					  mFuctionHandler.checkSportDataLoadStatus((byte) 2);
              				      mFuctionHandler.disconnect();
            	        	   
            	           }
            	       }).show();  
            	}
            	
            }else if("CYSpecialMessageSafeKeyError6".equals(action)){
            	
            	if(safeKeyDialogAllowed==true){
            		safeKeyDialogAllowed=false;
            		
            		new AlertDialog.Builder(ADGymCenterMapActivity.this)
           	       .setMessage(R.string.error006)
           	       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
           	           public void onClick(DialogInterface dialog, int whichButton) {
           	        	   
           	        	 mFuctionHandler.stopCheckSportData();
      					  mFuctionHandler.checkSportDataLoadStatus((byte) 2);
      				      mFuctionHandler.disconnect();
           	        	   
           	           }
           	       }).show();
            	}
            	
            }else if("CYSpecialMessageSafeKeyError7".equals(action)){
            	
            	if(safeKeyDialogAllowed==true){
            		safeKeyDialogAllowed=false;
                	
            		// Error 7 uses the animated warning, which closes by itself after three
            		// seconds, instead of a confirm dialog.
            		showSafeKeyErrorDialog();
                        
            	}
            	
            }else if("CYSpecialMessageSafeKeyError8".equals(action)){
            	
            }else if("CYSpecialMessageSafeKeyError9".equals(action)){
            	
            	if(safeKeyDialogAllowed==true){
            		safeKeyDialogAllowed=false;
            		
            		new AlertDialog.Builder(ADGymCenterMapActivity.this)
           	       .setMessage(R.string.error009)
           	       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
           	           public void onClick(DialogInterface dialog, int whichButton) {
           	        	   
           	        	  mFuctionHandler.stopCheckSportData();
    					  mFuctionHandler.checkSportDataLoadStatus((byte) 2);
    				      mFuctionHandler.disconnect();
           	        	   
           	           }
           	       }).show();
            	}
            	
            }else if("CYSpecialMessageSafeKeyErrorA".equals(action)){
            	
            	if(safeKeyDialogAllowed==true){
            		safeKeyDialogAllowed=false;
            		
            		new AlertDialog.Builder(ADGymCenterMapActivity.this)
           	       .setMessage(R.string.error00A)
           	       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
           	           public void onClick(DialogInterface dialog, int whichButton) {
           	        	   
           	        	 mFuctionHandler.stopCheckSportData();
      					  mFuctionHandler.checkSportDataLoadStatus((byte) 2);
      				      mFuctionHandler.disconnect();

           	           }
           	       }).show();
            	}
            
            }else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                    && mBluetoothService.getDevice().equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
                // Losing the console's Bluetooth link ends polling and the connection, and confirming the
                // dialog closes this screen.
                showMsgDialog();
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

            }else if("CYSpecialMessageSafeKeyError".equals(action)){
            	
            	// This action bypasses safeKeyDialogAllowed, so it can bring up the animated
            	// warning any number of times; showSafeKeyErrorDialog keeps it to one dialog at a
            	// time.
            	showSafeKeyErrorDialog();
            	
            } else if ("CYReadyToStopNotification".equals(action)) {
                // The device reports it is ready to stop, so the summary screen opens.
                showWorkoutSummary();
            } else if ("CYSportStatusChangedNotification".equals(action)) {
            	if (ADSportData.Status == 2) {

                }

                if (ADSportData.Status == 3) {

                }


                // Status 1 with StatusRest 2 reveals the slow-down animation; with StatusRest 1,
                // polling stops.
                if (ADSportData.Status == 1) {

                    if (ADSportData.StatusRest == 2) {
                        showSlowDownDialog();

                    }
                }


                if (ADSportData.Status == 1) {

                    if (ADSportData.StatusRest == 1) {

                        // refreshUI also handles this state on each tick, with an extra load
                        // status command.
                        mFuctionHandler.stopCheckSportData();

                    }
                }
            }
        }
    };

    /**
     * Utility functions
     */

    private class SearchClicked extends AsyncTask<Void, Void, Boolean> {
        private String toSearch;
        private Address address;

        public SearchClicked(String s) {
            this.toSearch = s;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs on a background thread because geocoding may block; UI steps are posted back
            // with runOnUiThread.
            try {
                Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                // Asks for at most one match; an empty list ends with false.
                List<Address> addresses = geocoder.getFromLocationName(toSearch, 1);
                if (addresses.size() == 0) {
                    return false;
                }

                address = addresses.get(0);

                double latitude = address.getLatitude();
                double longitude = address.getLongitude();
                final LatLng latLng = new LatLng(latitude, longitude);
                
                // The found point is wrapped in a Location because the route filter takes one; the
                // provider name only labels it.
                final Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(latitude);
                location.setLongitude(longitude);

                // In MMF mode the point is used to search nearby routes instead of moving the map.
                if (ADSportData.TrainingType == ADSportData.TrainingTypeIRouteMMF) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any dialog from an earlier search is closed first, so only one
                            // shows.
                            if (null != mProgressDialog) {
                                mProgressDialog.dismiss();
                            }
                            mProgressDialog = ProgressDialog.show(mContext, null, "Loading...");
                        }
                    });

                    MmdkRouteManager routeManager = Mmdk.getFactory().getRouteManager();
                    MmdkRouteFilter routeFilter = routeManager.getRouteFilter();

                    // Searches saved nearby routes between 1000 and 99000 in length within a 5000
                    // radius of the point, starting from the first record.
                    routeFilter
                            .setIncludeUnsaved(false)
                            .setRouteType(MmdkRouteFilter.MmdkRouteType.NEARBY)
                            .setMaxDistance(99000.0)
                            .setMinDistance(1000.0)
                            .setSearchRadius(5000.0)
                            .setStartRecordIndex(0)
                            .setLocation(location);

                    // Results arrive in MyMmdkRouteListCallback, which closes the progress dialog
                    // and fills the list.
                    routeManager.getRouteList(routeFilter, new MyMmdkRouteListCallback());

                } else {
                    // Other modes just move the camera, zooming to 15 on the first move.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsFirstZoomTo) {
                                mIsFirstZoomTo = false;

                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

                            } else {
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure is logged and reported as false.
                Log.e("", "Something went wrong: ", e);
                return false;
            }

            return true;
        }
    }

    /**
     * Each UI step is posted through runOnUiThread, so the callback works whichever thread calls
     * it.
     */
    private class MyMmdkRouteListCallback implements MmdkRouteManager.MmdkRouteListCallback {
        @Override
        public void onCallback(final MmdkRouteList data, MmdkError error) {
            
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mProgressDialog && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    // Cleared so the next search starts without a stale reference.
                    mProgressDialog = null;
                }
            });

            if (data != null) {
                // Items are set and the list is refreshed on the UI thread; the result
                // block opens if it is hidden.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMmfListviewAdapter.setItems(data.getRoutesList());
                        mMmfListviewAdapter.notifyDataSetChanged();

                        View favorite_listview_block = mContext.findViewById(R.id.iroute_favorite_block);
                        if (favorite_listview_block.getVisibility() != View.VISIBLE) {
                            favorite_listview_block.setVisibility(View.VISIBLE);

                            Button hide_favorite_btn = (Button) mContext.findViewById(R.id.iroute_hide_favorite_btn);
                            hide_favorite_btn.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                if (null != error.getException()) {
                    error.getErrorType();
                    
                    error.getException();
                    
                }
            }
        }
    }

    /**
     * Shared by SearchClicked and MyMmdkRouteListCallback, and touched only inside runOnUiThread
     * blocks.
     */
    ProgressDialog mProgressDialog = null;

    /**
     * Runs on the Timer thread, so it only posts refreshUI to the UI thread, where views may be
     * changed.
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
    
    /**
     * Slow down dialog.
     */
    
    private void showSlowDownDialog () {
        // Shows the slow-down animation view.
        findViewById(R.id.iroute_slowdown_anime).setVisibility(View.VISIBLE);
    }
    
    

    /**
     * Workout summary.
     */

    private void showWorkoutSummary() {
        // bFinished guards against the stop notification arriving more than once.
        if (!bFinished) {
            if (null != mSlowDownDialog) {
                mSlowDownDialog.dismiss();
                
            }
            
            bFinished = true;

            // Sends the CmdKeyCommandTotalReset key command before the summary screen opens.
            mFuctionHandler.sendKeyCommand(ADFunction.CmdKeyCommandTotalReset);

            Intent ws = new Intent(mContext, ADWorkoutSummaryActivity.class);
            System.gc();
            mContext.startActivity(ws);
            mContext.finish();
        }
    }

    /**
     * Alert dialog
     */

    private void showMsgDialog() {
        // Polling and the link are stopped as soon as the disconnect is seen, and again when the
        // user confirms; then the screen closes.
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
     * Shows the animated safe-key warning, one dialog at a time, and keeps it up until three
     * seconds after the latest call.
     */
    private void showSafeKeyErrorDialog() {
        if (null == mSafeKeyDialog) {
        	
        	// Blocks refreshUI's status handling; data polling is stopped while the warning is up.
        	bExceptions=true;
        	
            mFuctionHandler.stopCheckSportData();
            
            System.gc();

            // The layout and style give a centred dialog with a transparent background around the
            // animation.
            mSafeKeyDialog = new Dialog(mContext, R.style.TANCStyleNoBg);
            mSafeKeyDialog.setContentView(R.layout.layout_hr_warning_dialog);             
            ImageView anime_view = (ImageView) mSafeKeyDialog.findViewById(R.id.imageViewincline);
            
            mSafeKeyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            
            mSafeKeyDialog.getWindow().setGravity(Gravity.CENTER);
            
            mSafeKeyDialog.show();
            
            // The frame animation is set and started after show, once the dialog's views are
            // attached.
            anime_view.setBackgroundResource(R.anim.safekey_warning_anime);
            AnimationDrawable frameAnimation = (AnimationDrawable) anime_view.getBackground();
            frameAnimation.start();
        }
        
        // Each call cancels the pending close and schedules a new one, so repeated errors extend
        // the warning. Example: errors at 0 s and 2 s close it at 5 s.
        if (null != mSafeKeyTimer) {
            mSafeKeyTimer.cancel();
        }
        
        mSafeKeyTimer = new Timer();
        mSafeKeyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (null != mSafeKeyDialog) {
                    mSafeKeyDialog.dismiss();
                    mSafeKeyDialog = null;
                }
                
                // After the warning closes, load status 2 is sent; polling is not restarted here.
                mFuctionHandler.checkSportDataLoadStatus((byte) 2);
            }
        }, 3000);
    }
    /**
     * Read and cleared by safe-key error branches 1 to 7, 9 and A; branch 8 and the plain
     * CYSpecialMessageSafeKeyError action ignore it.
     */
    boolean safeKeyDialogAllowed=true;
}
