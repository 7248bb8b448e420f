/*
 * Drives the home screen for starting a training session on a Bluetooth-connected machine. It
 * turns Bluetooth on if needed and sends the user to a device picker. On the result it creates a
 * static ADBluetoothService (classic path), or starts and binds LeService (result code 99, LE
 * path). A broadcast receiver registered in onCreate reacts to link and machine notifications: it
 * switches the screen between a spinning scanning state, with the training buttons disabled, and
 * an online state, with them enabled; it also picks a brand logo and shows safety-key error
 * dialogs. The service and device are static fields, so they outlive this instance, and each
 * training button records the chosen mode in static ADSportData fields before launching the next
 * screen.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.adapi.PullWorkoutFromIConsole;
import com.cynovia.irunningplus.utils.PathUtil;
import com.cynovia.irunningplus.utils.RouteFavorite;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.issc.gatt.Gatt;
import com.issc.impl.LeService;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ADTrainingActivity extends Activity
{
    // Debugging
    private static final String TAG = "ADHomeActivity";
    /**
     * Gates the debug log in onActivityResult; because it is a compile-time constant, setting it
     * false lets the compiler drop that call.
     */
    private static final boolean D = true;
	/**
	 * Listener added to LeService once the binding completes; it is created only on API 18 and
	 * above, so it stays null on older devices.
	 */
	private Gatt.Listener mListener;
    /**
     * Static, so it survives this activity being recreated; onResume, the receiver and
     * tryBTDeviceSelection read it to decide whether to reconnect, and onBackPressed stops and
     * clears it.
     */
    public static ADBluetoothService mBluetoothService = null;
    /**
     * Device for the LE connection path (result code 99); onDestroy disconnects and closes its
     * GATT link through LeService.
     */
    public static BluetoothDevice device01;
    /**
     * Per-instance handle taken from mBluetoothService; the receiver and onResume refill it from
     * the static service when it is null.
     */
    ADFunction mFuctionHandler = null;
    
    /**
     * Bound LeService; set in SrvConnection.onServiceConnected and cleared on disconnect or in
     * onDestroy.
     */
    private LeService mService;
    private SrvConnection mConn;
    
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    public static RouteFavorite routeFavorite = null;
    public static int aop = 0;
    
    /**
     * Created on the UI thread in onCreate and passed to ADBluetoothService.setBluetoothAdapter
     * for each new connection.
     */
    Handler            mHandler;        // Main message handler
    BluetoothAdapter   mBluetoothAdapter = null;
    Activity           mContext = null;
    
    /**
     * Logo resources indexed by the client id type that ADFunction.getClientIdType returns once
     * the machine is ready; ids that reuse R.drawable.logo show the default logo. The array has 54
     * entries, so type 1 shows logo_client01, type 3 the default logo, type 13 newlogo0d, and type
     * 54 or above leaves the current image in place.
     */
    int[] mLogo = new int[]{
    		R.drawable.logo,
    		R.drawable.logo_client01,
    		R.drawable.logo_client02,
    		R.drawable.logo,
    		R.drawable.logo_client04,
    		R.drawable.logo_client05,
    		R.drawable.logo_client06,
    		R.drawable.logo,
    		R.drawable.logo,
    		R.drawable.logo,
    		R.drawable.logo_client0a,
    		R.drawable.logo_client0b,
    		R.drawable.logo_client0c,
    		R.drawable.newlogo0d,
    		R.drawable.logo,
    		R.drawable.logo,
    		R.drawable.logo,
    		R.drawable.logo_client11,
    		R.drawable.logo_client12,
    		R.drawable.logo,
    		R.drawable.logo_client14,
    		R.drawable.logo,
    		R.drawable.newlogo,
    		R.drawable.logo_client17,
    		R.drawable.logo_client18,
    		R.drawable.logo_client19,
    		R.drawable.logo,
    		R.drawable.logo_client1b,
    		R.drawable.client1c,
    		R.drawable.logo1f,
    		R.drawable.ogw1e,
    		R.drawable.logo1f,
    		R.drawable.cm0x20,
    		R.drawable.cm0x21,
    		R.drawable.cm0x22,
    		R.drawable.cm0x23,
    		R.drawable.cm0x24,
    		R.drawable.cm68,
    		R.drawable.cm26nx,
    		R.drawable.cm69,
    		R.drawable.logo,
    		R.drawable.cm29nx,
    		R.drawable.logo,
    		R.drawable.cm2bnw,
    		R.drawable.cm2cvn,
    		R.drawable.newl2d,
    		R.drawable.logo,
    		R.drawable.logo,
    		R.drawable.cxm30c,
    		R.drawable.logo,
    		R.drawable.ene0x32,
    		R.drawable.sb33,
    		R.drawable.sb34,
    		R.drawable.cm0x35
    };
    
    /**
     * Wall-clock time in milliseconds when the current status-2 run was first seen, or 0 when no
     * run is being timed.
     */
    long mLastTick = 0;
    /**
     * Millisecond budget, starting at 3000, that the sport-data branch of the receiver draws down
     * before sending the start key command.
     */
    long mTimeToComsume = 3000;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // Set up the window layout
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_adtraining);
        
            // mContext is the context the spinning helpers and the receiver use for findViewById,
            // animations and dialogs.
            mContext = this;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getDefaultAdapter returns null on hardware without Bluetooth; the isEnabled calls here
        // and in onStart need a present adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = new Handler();
        mContext = this;
        
        // One filter covers the system ACL and bond broadcasts plus the app's own CY
        // notifications, so a single receiver handles all of them.
        IntentFilter intent = new IntentFilter();  
        
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); 
        intent.addAction("CYReadyForTrainingNotification");
        intent.addAction("CYSportStatusChangedNotification");
        intent.addAction("CYNotSupportedNotification");
      //SpecialMsgAction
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
        
        intent.addAction("READ"); 
        
        // Registered here and unregistered in onDestroy, so the receiver stays live for the whole
        // life of this instance, including while it is paused.
        registerReceiver(mReceiver, intent);

        
        // With Bluetooth on, go straight to device selection; otherwise show the scanning state
        // and let onStart ask the user to enable Bluetooth.
        if(mBluetoothAdapter.isEnabled()) {
    		tryBTDeviceSelection();
        	
        }
        else {
        	startSpinningBT();
        }
        
        // LE support needs API 18 (JELLY_BEAN_MR2); below that mListener, mConn and mService stay
        // null and no LE call is made.
        if(ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2){
        	mListener = new GattListener();
            mConn = new SrvConnection();
            // Flag 0 binds without creating the service, so this binding connects only if
            // LeService is already running.
            bindService(new Intent(this, LeService.class), mConn, 0);
		}
        // When no route briefs are stored yet, the bundled default routes are loaded in the
        // background.
        if(PathUtil.getRouteBriefs().size() == 0){
	    	// load default routes
	        new LoadDefaultRouteTask().execute();
	        
	    }
        // Repeats the LE setup with new listener and connection objects, this time starting
        // LeService with the USE_FAKE extra from the launching intent and binding with
        // BIND_AUTO_CREATE so the service is created if needed.
        if(ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2){
        	mListener = new GattListener();
        	  mConn = new SrvConnection();
        	  boolean fake = getIntent().getBooleanExtra("USE_FAKE", false);
			    Intent launch = new Intent(this, LeService.class);
			    launch.putExtra("USE_FAKE", fake);
			    startService(launch);
			   
			    bindService(new Intent(this, LeService.class), mConn, BIND_AUTO_CREATE);
        }
    }
    
      

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_adhome, menu);
        return true;
    }

	/**
	 * True for two seconds after a first back press; a second press inside that window exits the
	 * app.
	 */
	boolean bBackPressedInTwoSeconds = false;
	@Override
    public void onBackPressed() {	
		// Second press: stop the classic service, stop LeService, close the function picker if it
		// is open, then end the process.
		if(bBackPressedInTwoSeconds) {

			 // The static service is stopped and set to null, so a later tryBTDeviceSelection
			 // finds no connection and opens the device list.
			 if(mBluetoothService != null) {
				 ADSportData.clearForReconnect();
				 mBluetoothService.stop();
				 mBluetoothService = null;
		    }
			finish();

			
			if(ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				Intent mServiceIntent01 = new Intent("com.issc.impl.LeService").setPackage(getPackageName());
				stopService(mServiceIntent01);
				
			}
			
 			if (ActivityFunctionPicker.exita != null) {
 				ActivityFunctionPicker.closeself();
 		
 			}
 			// After the activities are finished, the app's background processes are killed and the
 			// VM exits.
 			ActivityManager am01 = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
 			am01.killBackgroundProcesses("com.cynovia.irunningplus");
 		   System.exit(1);
 		   
		
           android.os.Process.killProcess(android.os.Process.myPid());
		}
		else {
			// First press arms the flag, shows a toast and clears the flag 2000 ms later. Example:
			// presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms only show the toast
			// twice.
			bBackPressedInTwoSeconds = true;
		    Toast.makeText(this, R.string.please_click_back_again_to_exit, Toast.LENGTH_SHORT).show();
		    new Handler().postDelayed(new Runnable(){
 	            @Override
 	            public void run() {
 	            	bBackPressedInTwoSeconds = false;
 	            }			
 	        }, 2000);
	    }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.e(TAG, "++ ON START ++");
        
        // If BT is not on, request that it be enabled.
        if (!mBluetoothAdapter.isEnabled())
        {
            // Runs on every start while Bluetooth is off; whatever the user answers,
            // onActivityResult with REQUEST_ENABLE_BT then opens the device list.
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
    }

    @Override
    public synchronized void onResume()
    {
        super.onResume();
        Log.e(TAG, "+ ON RESUME +");
        // Sport data is reset every time this screen comes back to the front.
        ADSportData.clear();
        // Only a lost static service whose handler reports connection status 0 and sport status 1
        // puts the screen back into the scanning state; in every other case the indicators are
        // left as they are.
        if (mBluetoothService != null) {
            if(mBluetoothService.getState() == ADBluetoothService.STATE_LOST) {
            	// mFuctionHandler is set together with mBluetoothService in onActivityResult; a
            	// recreated instance takes it again from the static service.
            	if(mFuctionHandler == null) mFuctionHandler = mBluetoothService.getFunctionHandler();
            	if(mFuctionHandler.getConnectionStatus() == 0)
            		if(mFuctionHandler.getSportStatus() == 1) {
            			ADSportData.clearForReconnect();
            			startSpinningBT();
            		}
            }
        }
        // Each resume starts a workout pull through PullWorkoutFromIConsole with the application
        // context.
        new PullWorkoutFromIConsole(getApplicationContext()).pull();

		
		
        System.gc();
    }

    @Override
    public synchronized void onPause()
    {
        super.onPause();
        Log.e(TAG, "- ON PAUSE -");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.e(TAG, "-- ON STOP --");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
       Log.e("SDS00", "--- ON DESTROY ---");
       // Matches registerReceiver in onCreate.
       unregisterReceiver(mReceiver);
       if(ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2){
	   	// Disconnects and closes the GATT link to device01, then unbinds and stops LeService; any
	   	// exception, such as unbinding a connection that was never bound, is swallowed so
	   	// destruction completes.
	   	try {
	   		if(mService != null)
			{
				
				mService.disconnect(device01);
				mService.closeGatt(device01);
			}
			mService = null;
			unbindService(mConn);
			stopService(new Intent(this, LeService.class));	
	   	} catch (Exception e) {
	   		
		}
       }
       
        if (mBluetoothService != null) 
        	Log.e(TAG, "--- ON DESTROY ---");
    }

    /**
     * Click entry point for the layout; delegates to the no-argument version.
     */
    public void tryBTDeviceSelection(View v) {
    	tryBTDeviceSelection();
    }
    
    /**
     * Stops both connection services, then does one of three things: asks to enable Bluetooth,
     * opens the device list when there is no service or its state is not 3, or, for a service in
     * state 3, reconnects through the function handler when connection status is 0 and sport
     * status is 1.
     */
    public void tryBTDeviceSelection() {
	   	// Both services are stopped by action name within this package, so a new selection starts
	   	// from stopped services.
	   	Intent mServiceIntent = new Intent("com.cynovia.cyapi.ADBluetoothService").setPackage(getPackageName());
         this.stopService(mServiceIntent);
         
         if(ADMainActivity.currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				Intent mServiceIntent01 = new Intent("com.issc.impl.LeService").setPackage(getPackageName());
				stopService(mServiceIntent01);
		}
         
    	if (!mBluetoothAdapter.isEnabled()) { 
    		Log.e("HJ", "007");
    		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE); 
    		startActivityForResult(enableIntent, REQUEST_ENABLE_BT); 
    		} 
    	else {
    		// Example: with no service yet, the device list opens for REQUEST_CONNECT_DEVICE and
    		// the spinner runs until a connect or ready broadcast calls stopSpinningBT.
    		if(mBluetoothService == null || mBluetoothService.getState() != 3) {
    			Log.e("HJ", "008");
		        Intent serverIntent = new Intent(mContext, ADDeviceListActivity.class);
		        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
		        startSpinningBT();
    		}
    		else if(mBluetoothService != null) {
    			// If the handler is null here, or its statuses do not match, nothing changes on
    			// screen.
    			if(mFuctionHandler != null) {
    				if(mFuctionHandler.getConnectionStatus() == 0) {
    					if(mFuctionHandler.getSportStatus() == 1) {
    		    			Log.e("HJ", "009");
    						mFuctionHandler.connect();
    						startSpinningBT();
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Scanning state: rotate the scanning icon, show the broken-link and scanning icons, hide the
     * online icon, and disable all five training buttons until stopSpinningBT runs.
     */
    private void startSpinningBT() {
    	ImageView bt_scanning = (ImageView) mContext.findViewById(R.id.home_bt_scanning);
    	ImageView bt_break    = (ImageView) mContext.findViewById(R.id.home_bt_break   );
    	ImageView bt_online   = (ImageView) mContext.findViewById(R.id.home_bt_online  ); 
    	
		// LinearInterpolator keeps the rotation at constant speed, with no easing at the ends of
		// each turn.
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_always);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		animation.setInterpolator(linearInterpolator);
		bt_scanning.startAnimation(animation);
		
		bt_break.setVisibility(View.VISIBLE);
		bt_scanning.setVisibility(View.VISIBLE);
		bt_online.setVisibility(View.GONE);
		
		ImageButton btn = (ImageButton) mContext.findViewById(R.id.home_quickstart_btn);
		btn.setEnabled(false);
		btn = (ImageButton) mContext.findViewById(R.id.home_program_btn);
		btn.setEnabled(false);
		btn = (ImageButton) mContext.findViewById(R.id.home_manual_btn);
		btn.setEnabled(false);
		btn = (ImageButton) mContext.findViewById(R.id.home_userprogram_btn);
		btn.setEnabled(false);
		btn = (ImageButton) mContext.findViewById(R.id.home_hrc_btn);
		btn.setEnabled(false);
    }
    
    /**
     * Online state, the inverse of startSpinningBT: stop the animation, show only the online icon
     * and enable the five training buttons; the ACL-connected and ready-for-training broadcasts
     * call it.
     */
    private void stopSpinningBT() {
    	ImageView bt_scanning = (ImageView) mContext.findViewById(R.id.home_bt_scanning);
    	ImageView bt_break    = (ImageView) mContext.findViewById(R.id.home_bt_break   );
    	ImageView bt_online   = (ImageView) mContext.findViewById(R.id.home_bt_online  ); 
    	
		bt_scanning.clearAnimation();
		bt_break.setVisibility(View.GONE);
		bt_scanning.setVisibility(View.GONE);
		bt_online.setVisibility(View.VISIBLE);
		
		ImageButton btn = (ImageButton) mContext.findViewById(R.id.home_quickstart_btn);
		btn.setEnabled(true);
		btn = (ImageButton) mContext.findViewById(R.id.home_program_btn);
		btn.setEnabled(true);
		btn = (ImageButton) mContext.findViewById(R.id.home_manual_btn);
		btn.setEnabled(true);
		btn = (ImageButton) mContext.findViewById(R.id.home_userprogram_btn);
		btn.setEnabled(true);
		btn = (ImageButton) mContext.findViewById(R.id.home_hrc_btn);
		btn.setEnabled(true);
    }
    
    /**
     * Each training button stores the session view and training type in static ADSportData fields
     * before starting its own screen; quick start skips any setup screen and opens
     * ADLoadingActivity directly.
     */
    public void quickStartBtnPressed(View v) {
		ADSportData.NextView = ADProgramTrainingActivity.class;
		ADSportData.TrainingType = ADSportData.TrainingTypeQuickStart;
		Intent i = new Intent(mContext, ADLoadingActivity.class);
		startActivity(i);
    }

    /**
     * Program, manual and user-program modes all set NextView to ADProgramTrainingActivity, as
     * quick start does, and differ only in TrainingType and the setup screen they open.
     */
    public void programBtnPressed(View v) {
		ADSportData.NextView = ADProgramTrainingActivity.class;
		ADSportData.TrainingType = ADSportData.TrainingTypeProgram;
		Intent i = new Intent(mContext, ADProgramSelectionActivity.class);
		startActivity(i);
    }

    public void manualBtnPressed(View v) {
		ADSportData.NextView = ADProgramTrainingActivity.class;
		ADSportData.TrainingType = ADSportData.TrainingTypeManual;
		Intent i = new Intent(mContext, ADManualTargetSettingActivity.class);
		startActivity(i);
    }

    public void userProgramBtnPressed(View v) {
		ADSportData.NextView = ADProgramTrainingActivity.class;
		ADSportData.TrainingType = ADSportData.TrainingTypeUserProgram;
		Intent i = new Intent(mContext, ADUserProgramSelectionActivity.class);
		startActivity(i);
    }

    /**
     * Heart-rate control is the only mode that sets NextView to ADHrcTrainingActivity.
     */
    public void hrcBtnPressed(View v) {
		ADSportData.NextView = ADHrcTrainingActivity.class;
		ADSportData.TrainingType = ADSportData.TrainingTypeHrc;
		Intent i = new Intent(mContext, ADHrTargetSettingActivity.class);
		startActivity(i);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(D) Log.d(TAG, "onActivityResult " + resultCode); 
        // Two request codes are handled; any other code falls to default and does nothing.
        switch(requestCode)
        {
	        case REQUEST_CONNECT_DEVICE:
		        // RESULT_OK is the classic path: start ADBluetoothService, look up the picked
		        // address, and connect a new static service instance that uses the UI handler.
		        if(resultCode == Activity.RESULT_OK)
		        {
		            // Start the Bluetooth services
		        	Intent intent = new Intent(this, ADBluetoothService.class);
		        	startService(intent);

		        	// Get the device MAC address
		            String address = data.getExtras()
	                                 .getString(ADDeviceListActivity.EXTRA_DEVICE_ADDRESS);
		            // Get the BLuetoothDevice object
		            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		            
		            // The static field is replaced on each successful pick, so the receiver,
		            // onResume and tryBTDeviceSelection then act on this connection.
		            mBluetoothService = new ADBluetoothService();
		            mBluetoothService.setBluetoothAdapter(mBluetoothAdapter, mHandler);
		            mBluetoothService.connect(device, this);
		            
		            // Taken right after connect so the receiver and tryBTDeviceSelection can read
		            // its statuses and send it commands.
		            mFuctionHandler = mBluetoothService.getFunctionHandler();
		            
		        }
		        else if(resultCode == 99) {
		        	Log.e("SDS00", "012");
				    boolean fake = getIntent().getBooleanExtra("USE_FAKE", false);
				    Intent launch = new Intent(ADMainActivity.mContext, LeService.class);
				    launch.putExtra("USE_FAKE", fake);
				    startService(launch);
				   
				    bindService(new Intent(ADMainActivity.mContext, LeService.class), mConn, BIND_AUTO_CREATE);
				    
				    
				    aop = 0;
		        	Log.e("ADFunction", ADFunction.openflag +" ");
		        	Log.e("AAA", "AAA0");
		        	Log.e("AAA", "AAA1");
		        	Intent intent = new Intent(this, ADBluetoothService.class);
		        	startService(intent);
		        	
		        	Log.e("AAA", "AAA2");
		        	
		        	ADFunction.openBLEflag = true;
		        	mBluetoothService = new ADBluetoothService();
		        	
		        	Log.e("AAA", "AAA3");
		        	
		        	mBluetoothService.setBluetoothAdapter(mBluetoothAdapter, mHandler);
		        	mBluetoothService.connect(device01, ADMainActivity.mContext);
					
		        	Log.e("AAA", "AAA4");
		        	
					       mFuctionHandler = mBluetoothService.getFunctionHandler();
					       Log.e("AAA", "AAA5");
					       mFuctionHandler.connect();
		        }
		        break;
	        case REQUEST_ENABLE_BT:
	            {
			        // Whatever the enable request returned, the device list opens next and the
			        // screen shows the scanning state; the case then runs on into default, which
			        // only breaks.
			        Intent serverIntent = new Intent(mContext, ADDeviceListActivity.class);
			        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			        startSpinningBT();
	            }
	        default:
	            break;
        }
    }
    
    /**
     * Runs on the main thread for each action in the onCreate filter and updates the connection
     * indicators, logo and dialogs of this screen.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() 	
    {
     // Suppresses the deprecation warning for Resources.getDrawable(int), used in the logo branch.
     @SuppressWarnings("deprecation")
	public void onReceive(Context context, Intent intent)
     {
        String action = intent.getAction();
        // Null for the CY actions, which carry no device; the value is only read off the intent
        // here.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);    
        
        if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action))
        {   
        	System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED");
        }
        else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
        {
        	Log.e("HJ", "002");
        	System.out.println("BluetoothDevice.ACTION_ACL_DISCONNECTED");
        	// A dropped link puts the screen back to scanning only when the static service reports
        	// STATE_LOST with connection status 0 and sport status 1, the same test onResume uses.
        	if (mBluetoothService != null) {
        		if(mFuctionHandler == null) mFuctionHandler = mBluetoothService.getFunctionHandler();
        		if(mBluetoothService.getState() == ADBluetoothService.STATE_LOST) {
        			if(mFuctionHandler.getConnectionStatus() == 0) {
	        			if(mFuctionHandler.getSportStatus() == 1) {
	        				ADSportData.clearForReconnect();
	        				startSpinningBT();
	        			}
        			}
        		}
        	}
        }
        else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
        {
        	Log.e("HJ", "003");
        	// The indicators go online on any ACL connection, even with no static service yet;
        	// with one, a connection status of 0 makes the function handler connect.
        	stopSpinningBT();
        	if (mBluetoothService != null) {
        		if(mFuctionHandler == null) mFuctionHandler = mBluetoothService.getFunctionHandler();
        		if(mFuctionHandler.getConnectionStatus() == 0) {
        			mFuctionHandler.connect();
        		}
        	}
        }        
        else if("CYReadyForTrainingNotification".equals(action))
        {
        	Log.e("HJ", "004");
        	// Ready for training: go online and show the logo for the machine's client id type.
        	stopSpinningBT();
        	
        	ImageView imgView = (ImageView)mContext.findViewById(R.id.logo_imageview);
        	if(imgView != null) {
		        	int type = ADFunction.getClientIdType();
		        	Log.e("type", type+" ");
		        	// Types at or past the table length keep the existing image.
		        	if(type < mLogo.length) {
		        		 Bitmap bmdrp = ((BitmapDrawable)getResources().getDrawable( mLogo[type] )).getBitmap();
		        		 imgView.setImageBitmap(bmdrp);
		        	}
        	}
        }
        else if("CYNotSupportedNotification".equals(action))
        {
        	Log.e("HJ", "005");
            // Unsupported machine: show an error dialog whose OK button only dismisses it; the
            // connection indicators are left unchanged.
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle(R.string.error);
            alert.setMessage(R.string.your_machine_isn_t_supported_);

            // set a function after the user push the OK button.
            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
            {
		        @Override
		        public void onClick(DialogInterface dialog, int which)
		        {
		        }
            };

            // display the dialog
            alert.setNeutralButton(R.string.ok, OkClick);
            alert.show();
        }
        else if("CYSportDataChangedNotification".equals(action))
        {
        	Log.e("HJ", "006");
        	// While Status is 2 with StatusAction 1, the first update records mLastTick and later
        	// updates subtract the time since that same tick, which is not moved, so the
        	// deductions add up. Example: tick at 1000 ms, an update at 2500 ms leaves 3000 - 1500
        	// = 1500, an update at 3200 ms subtracts 2200 to reach -700, and the start key command
        	// is sent.
        	if(ADSportData.Status == 2 && ADSportData.StatusAction == 1) {
        		Log.e("HJ", "0061");
        		if(ADTrainingActivity.this.mLastTick == 0) {
        			ADTrainingActivity.this.mLastTick = System.currentTimeMillis();
        		} else {
        			long m = System.currentTimeMillis();
        			mTimeToComsume -= (m - ADTrainingActivity.this.mLastTick);
        			if(mTimeToComsume <= 0) {
        				// Once the budget is spent it is pushed to a very large value, so
        				// sendKeyCommand(ADFunction.CmdKeyCommandStart) fires once and not again on the next update.
        				mTimeToComsume = 999999999999L;
        				mFuctionHandler.sendKeyCommand(ADFunction.CmdKeyCommandStart);
        			}
        		}
        	}
        	
        	// Status 3 with StatusAction 1 charges the time since mLastTick, if a tick was set,
        	// then clears the tick so the next status-2 update starts a new timing. Example: tick
        	// at 1000 ms and status 3 at 1800 ms take 800 ms off the budget.
        	if(ADSportData.Status == 3 && ADSportData.StatusAction == 1) {
        		Log.e("HJ", "0062");
        		if(ADTrainingActivity.this.mLastTick > 0) {
        			long m = System.currentTimeMillis();
        			ADTrainingActivity.this.mTimeToComsume -= (m - ADTrainingActivity.this.mLastTick); 
        		}
        		ADTrainingActivity.this.mLastTick = 0;
        	}
        	
        	// Status 1 with StatusRest 1 tells the function handler to stop checking sport data.
        	if(ADSportData.Status == 1 && ADSportData.StatusRest == 1) {
        		Log.e("HJ", "0063");
        		mFuctionHandler.stopCheckSportData();
        	}
        	
        	StringBuffer sb = new StringBuffer();

            sb.append("minute: " + ADSportData.TimeMinute + "\n");
            sb.append("second: " + ADSportData.TimeSecond + "\n");
            sb.append("calories: " + ADSportData.Calories + "\n");
            sb.append("pulse: " + ADSportData.Pulse + "\n");
            sb.append("distance: " + ADSportData.Distance + "\n");
            sb.append("incline: " + ADSportData.Incline + "\n");
            sb.append("speed: " + ADSportData.Speed + "\n");
            sb.append("Data13: " + ADSportData.Status + "\n");
            sb.append("Data14: " + ADSportData.StatusAction + "\n");
            sb.append("Data15: " + ADSportData.StatusRest + "\n");
            
        
        }
      //SpecialMsgAction
        else if("CYSpecialMessageSafeKeyError1".equals(action))
        {
            

        	// safeKeyDialogAllowed is shared by all ten safety-key error actions and is never set back to
        	// true here, so only the first such error in this activity's life shows a dialog.
        	if(safeKeyDialogAllowed == true ){
        		safeKeyDialogAllowed = false;
            	new AlertDialog.Builder(ADTrainingActivity.this).
                setMessage(R.string.error001).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int whichButton) {
                                      
                                      }
                                  }).show();
            	
        	}
        	
	            
        }
        else if("CYSpecialMessageSafeKeyError2".equals(action))
        {
        	// Same one-time gate as error 1, here with message error002; each of the ten
        	// safety-key actions differs only in the string it shows.
        	if(safeKeyDialogAllowed == true ){
        		safeKeyDialogAllowed = false;
                    	new AlertDialog.Builder(ADTrainingActivity.this).
                        setMessage(R.string.error002).
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int whichButton) {
                                              
                                              }
                                          }).show();
                    	
	            }
        	
	            
        }
        else if("CYSpecialMessageSafeKeyError3".equals(action))
        {
        	if(safeKeyDialogAllowed == true ){
        		safeKeyDialogAllowed = false;
                    	new AlertDialog.Builder(ADTrainingActivity.this).
                        setMessage(R.string.error003).
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int whichButton) {
                                              
                                              }
                                          }).show();
                    	
    	        }
        	
        	 
            
        }
        else if("CYSpecialMessageSafeKeyError4".equals(action))
        {
        	
        	if(safeKeyDialogAllowed == true ){
        		safeKeyDialogAllowed = false;
                    	new AlertDialog.Builder(ADTrainingActivity.this).
                        setMessage(R.string.error004).
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int whichButton) {
                                              
                                              }
                                          }).show();
                    	
    	        }
        	
        }
        else if("CYSpecialMessageSafeKeyError5".equals(action))
        {
        	if(safeKeyDialogAllowed == true ){
        		safeKeyDialogAllowed = false;
                    	new AlertDialog.Builder(ADTrainingActivity.this).
                        setMessage(R.string.error005).
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int whichButton) {
                                              
                                              }
                                          }).show();
                    	
    	        }
        	
        
        }
        else if("CYSpecialMessageSafeKeyError6".equals(action))
        {
        	if(safeKeyDialogAllowed== true ){
        		safeKeyDialogAllowed = false;
                    	new AlertDialog.Builder(ADTrainingActivity.this).
                        setMessage(R.string.error006).
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int whichButton) {
                                              
                                              }
                                          }).show();
                    	
    	        }
        	
        	
        }
        else if("CYSpecialMessageSafeKeyError7".equals(action))
        {
        	
        	if(safeKeyDialogAllowed== true ){
        		safeKeyDialogAllowed = false;
                    	new AlertDialog.Builder(ADTrainingActivity.this).
                        setMessage(R.string.error007).
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int whichButton) {
                                              
                                              }
                                          }).show();
                    	
    	        }
        	
        	
        }
        else if("CYSpecialMessageSafeKeyError8".equals(action))
        {
        	if(safeKeyDialogAllowed== true ){
        		safeKeyDialogAllowed = false;
                    	new AlertDialog.Builder(ADTrainingActivity.this).
                        setMessage(R.string.error008).
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int whichButton) {
                                              
                                              }
                                          }).show();
                    	
    	        }
        	
        	
        }
        else if("CYSpecialMessageSafeKeyError9".equals(action))
        {
        	if(safeKeyDialogAllowed== true ){
        		safeKeyDialogAllowed = false;
                    	new AlertDialog.Builder(ADTrainingActivity.this).
                        setMessage(R.string.error009).
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int whichButton) {
                                              
                                              }
                                          }).show();
                    	
    	        }
        	
        	
        }
        else if("CYSpecialMessageSafeKeyErrorA".equals(action))
        {
        	
        	if(safeKeyDialogAllowed== true ){
        		safeKeyDialogAllowed = false;
                    	new AlertDialog.Builder(ADTrainingActivity.this).
                        setMessage(R.string.error00A).
                        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int whichButton) {
                                              
                                              }
                                          }).show();
                    	
    	        }
        	
        	
        }
      }
     };
     
     /**
      * Starts true for each new activity instance, so a recreated screen can show one safety-key
      * dialog again.
      */
     boolean safeKeyDialogAllowed = true;
    	 /**
    	  * Receives the LeService binder; the cast assumes LeService returns its LocalBinder, as
    	  * it does when bound in this process.
    	  */
    	 class SrvConnection implements ServiceConnection
		 {
		        @Override
		        public void onServiceConnected(ComponentName name, IBinder binder)
		        {
		            mService = ((LeService.LocalBinder) binder).getService();
		            // mListener is assigned before each bindService call in onCreate, so it is set
		            // when the binding completes here.
		            mService.addListener(mListener);
		            
		        }
	
		        @Override
		        public void onServiceDisconnected(ComponentName name)
		        {
		        	Log.e("BLE00001","Gatt Service disconnected");
		        	
		            // Only the reference is dropped; onDestroy then skips the disconnect and close
		            // calls.
		            mService = null;
		        }
	
		 }
		 /**
		  * Listener given to LeService; it passes the tag "ActivityMain" to Gatt.ListenerHelper
		  * and overrides nothing, so every callback behaves as ListenerHelper defines.
		  */
		 class GattListener extends Gatt.ListenerHelper{
		    	
			 GattListener() {
				 super("ActivityMain");
				 
			 }
	
		 }


	 
	 /**
	  * Loads the bundled routes off the main thread; the pre, progress and post hooks do nothing.
	  */
	 class LoadDefaultRouteTask extends AsyncTask<Void, String, Void>{


		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}

		@Override
		protected void onProgressUpdate(String... values) {
			
		}

		
		@Override
		protected Void doInBackground(Void... params) {
			// Assets come from the application context, not from this activity.
			AssetManager assets = ADApplication.getAppContext().getAssets();
			InputStream is;
			try {
				is = assets.open("preload_routes.json");
				// The whole asset is read into one string with IOUtils before parsing.
				String default_routes_json = IOUtils.toString(is);
				Gson gson = new Gson();
			    // TypeToken keeps the generic List<RouteFavorite> type for Gson, which type
			    // erasure would otherwise lose.
			    Type listType = new TypeToken<List<RouteFavorite>>(){}.getType();
			    List<RouteFavorite> favorites = gson.fromJson(default_routes_json, listType);
			    // Each parsed route is stored with one PathUtil.storeRouteFavorite call, in file
			    // order.
			    for(RouteFavorite fav: favorites){
			    	PathUtil.storeRouteFavorite(fav);
			    }
			    favorites.clear();
			} catch (IOException e) {
				// An IOException is printed and the task returns null; when it comes from opening
				// or reading the asset, no route has been stored.
				e.printStackTrace();
			}
			
			return null;
		}

	 }
}
