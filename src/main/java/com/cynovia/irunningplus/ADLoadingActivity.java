/*
 * Shows a loading screen while the user profile, sport mode, targets and any program profile are
 * sent to the machine through the ADFunction handler of the Bluetooth service that
 * ADTrainingActivity holds. A broadcast receiver drives the rest: each loading tick grows a
 * progress arc and a percentage label, and the waiting-for-start notification fills them and shows
 * the reminder gif. When ADSportData.Status is 2 and StatusAction is 1, a gear and number
 * countdown runs with a looping sound. When the countdown ends, the start key command is sent,
 * ADSportData.NextView is opened if set, and the activity finishes. startLoading depends on the
 * handler that onCreate fetches.
 */
package com.cynovia.irunningplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADMinSec;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.cynovia.irunningplus.views.ADArcImageView;
import com.cynovia.irunningplus.views.GifWebView;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.List;
import java.util.Locale;

public class ADLoadingActivity extends Activity {
	
	/**
	 * Plays the reminder gif from the layout; shown by showDialog and set to GONE when the
	 * countdown starts.
	 */
	WebView webView1;

	Activity mContext = null;
	ADFunction mFuctionHandler = null;
	BluetoothAdapter mBluetoothAdapter = null;
	ADBluetoothService mBluetoothService = null;

	private SoundPool mSoundPool = null;
	/**
	 * Sample id returned by SoundPool.load, used later by play.
	 */
	private int mSoundResourceId = -1;
	/**
	 * Stream id returned by play; it is -1 until the countdown starts, and onPause stops it.
	 */
	private int mPlayedSoundId = -1;
	
	/**
	 * Number of tick notifications that make 100%: 3 by default, set to 7 in startLoading when
	 * program data is uploaded.
	 */
	int iTotalLoadingTick = 3;
	int iCurrentLoadingTick = 0;
	/**
	 * Keeps startLoading to one run, since onResume runs on every return to the foreground.
	 */
	boolean bLoadingStarted = false;
	
	ADArcImageView mArcImageView = null;
	TextView mPercentageTextView = null;

	GifWebView mGifView = null;
	
	/**
	 * Keeps the countdown to one start even if the status notification arrives again.
	 */
	boolean bStartCountdown = false;
	
	boolean bStartTraining = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adloading);

		mContext = this;
		
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Shares the service instance held statically by ADTrainingActivity; if it is null,
		// mFuctionHandler stays null.
		mBluetoothService = ADTrainingActivity.mBluetoothService;
		if (mBluetoothService != null) mFuctionHandler = mBluetoothService.getFunctionHandler();
		
		// Up to 100 streams on the system stream; loading is asynchronous, so the sample may not
		// be ready right away.
		mSoundPool = new SoundPool(100, AudioManager.STREAM_SYSTEM, 0);
		mSoundResourceId = mSoundPool.load(mContext, R.raw.paipai_sound, 1);	

		// Register for connection and sport data notifications
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
		filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
		filter.addAction("CYSportStatusChangedNotification");
		filter.addAction("CYWaitingForStartBtnNotification");
		filter.addAction("CYLoadingTickNotification");
		filter.addAction("CYBluetoothDidReceiveDataNotification");
		filter.addAction("CYBluetoothDidSendDataNotification");
		
		filter.addAction("CYSpecialMessageSafeKeyError1");
		filter.addAction("CYSpecialMessageSafeKeyError2");
		filter.addAction("CYSpecialMessageSafeKeyError3");
		filter.addAction("CYSpecialMessageSafeKeyError4");
		filter.addAction("CYSpecialMessageSafeKeyError5");
		filter.addAction("CYSpecialMessageSafeKeyError6");
		filter.addAction("CYSpecialMessageSafeKeyError7");
		filter.addAction("CYSpecialMessageSafeKeyError8");
		filter.addAction("CYSpecialMessageSafeKeyError9");
		filter.addAction("CYSpecialMessageSafeKeyErrorA");
		
		// Unregistered in onDestroy; registration and unregistration must stay paired.
		registerReceiver(mReceiver, filter);
		
		LayoutParams relativeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		// An ISO 639-2 code of "zho" selects the Chinese gif asset; every other language uses the
		// default one.
		String language_code = Locale.getDefault().getISO3Language();
		if(language_code.equals("zho")){
			mGifView = new GifWebView(this, "file:///android_asset/reciprocal_remind_sc.gif");
		}else{
			mGifView = new GifWebView(this, "file:///android_asset/reciprocal_remind_.gif");
		}
		
		// Starts invisible with a transparent background; showDialog changes only webView1, not
		// this view.
		mGifView.setVisibility(View.INVISIBLE);
		mGifView.setBackgroundColor(Color.TRANSPARENT);

		RelativeLayout omgup01 = (RelativeLayout) mContext.findViewById(R.id.omgup01);
		omgup01.addView(mGifView, relativeParams);
		
		webView1 = (WebView) findViewById(R.id.webView1);
		
		if(language_code.equals("zho")){
			webView1.loadUrl("file:///android_asset/reciprocal_remind_sc.gif");
		}else{
			webView1.loadUrl("file:///android_asset/reciprocal_remind_.gif");
		}
		RotateAnimation hide = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 1f, RotateAnimation.RELATIVE_TO_SELF, 1f);
        hide.setFillAfter(true);
        
        mArcImageView = (ADArcImageView) findViewById(R.id.circle_imageview);
        // The arc goes from 190 at 0% to 360 at 100%, and the tick handler maps progress into that
        // range.
        mArcImageView.setDraw(190);
        mPercentageTextView = (TextView) findViewById(R.id.loading_percentage);
	    mPercentageTextView.setText("0%");
		
	}
	
	@Override
	public synchronized void onResume() {
		super.onResume();
		System.gc();

		if (!bLoadingStarted) {
			bLoadingStarted = true;
			startLoading();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		mFuctionHandler = null;
		mBluetoothAdapter = null;
		mBluetoothService = null;
		System.gc();
	}
	
	/**
	 * Left empty on purpose, so the back button cannot leave the screen during loading or the
	 * countdown.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
    /**
     * Starts four gears rotating at constant speed, then animates the number image through three
     * quarter-turns and starts the looping sound; the last quarter-turn's end listener starts the
     * training.
     */
    private void startGears() 
    {
        // gear12
        Animation ani_gear12 = AnimationUtils.loadAnimation(mContext, R.anim.rotate_gear12);
        ani_gear12.setInterpolator(new LinearInterpolator());
        ImageView iv_gear12 = (ImageView) findViewById(R.id.gear12);
        iv_gear12.startAnimation(ani_gear12);
        
        // gear18
        Animation ani_gear18 = AnimationUtils.loadAnimation(mContext, R.anim.rotate_gear18);
        ani_gear18.setInterpolator(new LinearInterpolator());
        ImageView iv_gear18 = (ImageView) findViewById(R.id.gear18);
        iv_gear18.startAnimation(ani_gear18);
        
        // gear30
        Animation ani_gear30 = AnimationUtils.loadAnimation(mContext, R.anim.rotate_gear30);
        ani_gear30.setInterpolator(new LinearInterpolator());
        ImageView iv_gear30 = (ImageView) findViewById(R.id.gear30);
        iv_gear30.startAnimation(ani_gear30);

        // gear40
        Animation ani_gear40 = AnimationUtils.loadAnimation(mContext, R.anim.rotate_gear40);
        ani_gear40.setInterpolator(new LinearInterpolator());
        ImageView iv_gear40 = (ImageView) findViewById(R.id.gear40);
        iv_gear40.startAnimation(ani_gear40);

        ImageView number_i = (ImageView) findViewById(R.id.number_i);
        
        // Each step is an 800 ms rotation about the image centre, and the offsets start them at 0,
        // 1000 and 2000 ms, so the countdown ends about 2800 ms after it begins.
        RotateAnimation ani_num_iii = new RotateAnimation(90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ani_num_iii.setFillAfter(true);
        ani_num_iii.setDuration(800);
        
        RotateAnimation ani_num_ii = new RotateAnimation(0, -90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ani_num_ii.setFillAfter(true);
        ani_num_ii.setDuration(800);
        ani_num_ii.setStartOffset(1000);

        RotateAnimation ani_num_i = new RotateAnimation(-90, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        ani_num_i.setFillAfter(true);
        ani_num_i.setDuration(800);
        ani_num_i.setStartOffset(2000);
        
        // The listener sits on the last step only, so start is sent once, when the whole sequence
        // is done.
        ani_num_i.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// countdown finished
				mFuctionHandler.sendKeyCommand(ADFunction.CmdKeyCommandStart);
				bStartTraining = true;

				if (ADSportData.NextView != null)
	            {
	                Intent sport_view = new Intent(mContext, ADSportData.NextView);
	                mContext.startActivity(sport_view);
	            }
				// Finishes even when NextView is null.
				mContext.finish();
			}});
        
        // false lets each child keep its own interpolator; fillAfter on the set holds the final
        // rotation on screen.
        AnimationSet am = new AnimationSet(false);
        am.addAnimation(ani_num_iii);
        am.addAnimation(ani_num_ii);
        am.addAnimation(ani_num_i);
        am.setFillAfter(true);
        
        number_i.startAnimation(am);
        // Full volume on both channels, priority 0, loop -1 (repeat without end) and normal rate;
        // it keeps playing until onPause stops it.
        mPlayedSoundId = mSoundPool.play(mSoundResourceId, 1, 1, 0, -1, 1);
    }
    
    /**
     * Clears the animations on the four gears and the number image.
     */
    private void stopGears()
    {
        // gear12
        ImageView iv_gear12 = (ImageView) findViewById(R.id.gear12);
        iv_gear12.clearAnimation();

        // gear18
        ImageView iv_gear18 = (ImageView) findViewById(R.id.gear18);
        iv_gear18.clearAnimation();

        // gear30
        ImageView iv_gear30 = (ImageView) findViewById(R.id.gear30);
        iv_gear30.clearAnimation();

        // gear40
        ImageView iv_gear40 = (ImageView) findViewById(R.id.gear40);
        iv_gear40.clearAnimation();

        // number 1
        ImageView number_i = (ImageView) findViewById(R.id.number_i);
        number_i.clearAnimation();
    }

	/**
	 * Sends, in order, the user info, the sport mode, the targets from global sport data, the
	 * program speed/incline/time tables when a program is set, and last a load-status check with
	 * argument 1.
	 */
	private void startLoading()
	{
		byte unit = 0;
		byte sex = 0;
		PreferenceHelper mPreferenceHelper = new PreferenceHelper(mContext);
		
		// Flags are 0 for metric and for male, and 1 otherwise.
		if (!mPreferenceHelper.isMetric()) unit = 1;
		if (!mPreferenceHelper.isMale()) sex = 1;
		mFuctionHandler.setUserInfo(mPreferenceHelper.getAge(), sex, mPreferenceHelper.getHeight(), mPreferenceHelper.getWeight(), unit);

		// First match wins: iRoute gives mode 3 with its distance, a program gives 1, a target
		// heart rate above 0 gives 2, and anything else gives 0. For example, a program with
		// TargetHr 140 still gives mode 1.
		if (ADSportData.TrainingType == ADSportData.TrainingTypeIRoute)
		{
			mFuctionHandler.setSportMode((byte) 3);
			mFuctionHandler.sendIRouteInfo(0, ADSportData.TotalDistance);
		}
		else if (ADSportData.ProgramDict != null) 
		{
			mFuctionHandler.setSportMode((byte) 1);
		}
		else if (ADSportData.TargetHr > 0) 
		{
			mFuctionHandler.setSportMode((byte) 2);
		}
		else 
		{
			mFuctionHandler.setSportMode((byte) 0);
		}

		mFuctionHandler.setSportTargetFromGlobalSportData();
		
		if (ADSportData.ProgramDict != null) 
		{
			// Program uploads add steps, so 7 ticks are expected instead of 3.
			iTotalLoadingTick = 7;

			NSDictionary profile = ADSportData.ProgramDict;
			NSArray speed_ratio = (NSArray) profile.objectForKey("speed");
			NSArray incline_ratio = (NSArray) profile.objectForKey("incline");
			// Fixed at 20 slots, and TargetTime is split into 20 time segments to match.
			double speeds[] = new double[20];
			int inclines[] = new int[20];
			List<ADMinSec> times = ADMinSec.divInto(ADSportData.TargetTime, 0, 20);

			// The loop count comes from the speed list. The speed list may hold at most 20
			// entries, and the incline list needs at least as many entries as the speed list.
			for (int i = 0; i < speed_ratio.count(); i++) 
			{
				NSNumber sr = (NSNumber) speed_ratio.objectAtIndex(i);
				NSNumber ir = (NSNumber) incline_ratio.objectAtIndex(i);

				// The speed ratio is scaled by 1.33 above 16, by 0.8 below 16, and left as is at
				// exactly 16. For example, a ratio of 10 gives round(13.3) = 13 with MaxSpeed 20
				// and 8 with MaxSpeed 12; the result is always a whole number.
				if (ADSportData.MaxSpeed > 16) 
				{
					speeds[i] = (int)Math.round(sr.intValue()*1.33);
				} 
				else if (ADSportData.MaxSpeed < 16) 
				{
					speeds[i] = (int)Math.round(sr.intValue()*0.8);
				} 
				else  
				{
					speeds[i] = sr.intValue();
				}

				// Same scaling for incline: a ratio of 5 with MaxIncline 18 gives round(6.65) = 7.
				if (ADSportData.MaxIncline > 16) 
				{
					inclines[i] = (int)Math.round(ir.intValue()*1.33);
				} 
				else if (ADSportData.MaxIncline < 16) 
				{
					inclines[i] = (int)Math.round(ir.intValue()*0.8);
				} 
				else 
				{
					inclines[i] = ir.intValue();
				}
			}

			mFuctionHandler.setProgramSpeedData(speeds);
			mFuctionHandler.setProgramInclineData(inclines);
			mFuctionHandler.setProgramTimeData(times);
		}
		
		mFuctionHandler.checkSportDataLoadStatus((byte)1);
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, final Intent intent)
		{
			String action = intent.getAction();
			final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// Disconnect broadcasts do nothing on this screen.
			if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action) || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) 
			{
				// disconnects are ignored while loading
			} 
			else if ("CYWaitingForStartBtnNotification".equals(action)) 
			{
		        // Fills the arc and the label in one step, whatever ticks have arrived, then
		        // starts sport data checking and shows the reminder gif.
		        mArcImageView.setDraw(360);
		        
		        mPercentageTextView.setText("100%");
				mFuctionHandler.startCheckSportData();

                showDialog();
			} 
			else if ("CYLoadingTickNotification".equals(action)) 
			{
				iCurrentLoadingTick++;
				
				// With a total of 3 ticks, tick 1 gives an arc of 190 + 170/3 ≈ 246.7 and a label
				// of (int)33.3 = 33%, and tick 3 gives 360 and 100%.
				mArcImageView.setDraw(170f*((float)iCurrentLoadingTick/iTotalLoadingTick) + 190);

				int value = (int)(100f*((float)iCurrentLoadingTick/iTotalLoadingTick));
				
				mPercentageTextView.setText(value + "%");
			}
			else if ("CYBluetoothDidSendDataNotification".equals(action))
			{
			    if (ADSportData.bShowDebugWindow)
			    {
		            // The newest line goes at the top and the text is cut to 200 characters, so
		            // the oldest lines drop off the bottom.
		            runOnUiThread(new Runnable() {

		                @Override
		                public void run() {
	                    	EditText dw = (EditText) mContext.findViewById(R.id.debug_window);
	                    	
	                		String data = intent.getStringExtra("data");
	                		String tmp = dw.getText().toString();;
	                		String str_ret = "S => " + data + "\n";
	                		str_ret += tmp;
	                		// The limit is in characters, so a line can be cut partway.
	                		if (str_ret.length() > 200) str_ret = str_ret.substring(0, 200);
	                		dw.setText(str_ret);
		                }
		            });
			    }
			    
			}
			else if ("CYBluetoothDidReceiveDataNotification".equals(action))
			{
			    if (ADSportData.bShowDebugWindow) 
			    {
		            runOnUiThread(new Runnable() {

		                @Override
		                public void run() {
	                    	EditText dw = (EditText) mContext.findViewById(R.id.debug_window);

	                    	String data = intent.getStringExtra("data");
	                		String tmp = dw.getText().toString();;
	                		String str_ret = "S => " + data + "\n";
	                		str_ret += tmp;
	                		if (str_ret.length() > 200) str_ret = str_ret.substring(0, 200);
	                		dw.setText(str_ret);
		                }
		            });
			    }
			}
			else if ("CYSportStatusChangedNotification".equals(action))
			{
				// The countdown begins only for this status and action pair, and only the first
				// time.
				if (ADSportData.Status == 2 && ADSportData.StatusAction == 1) {
					if(!bStartCountdown){
						// Hides the reminder gif so the countdown is visible.
						webView1.setVisibility(View.GONE); //hidden gif
						startGears();
						bStartCountdown = true;
		            }
				}
			}
		}
	};
	
	/**
	 * Makes the reminder gif visible.
	 */
	@SuppressLint("NewApi") public void showDialog() {
		webView1.setVisibility(View.VISIBLE);
    }

	@Override
	protected void onPause() {
		super.onPause();
        // Stops the looping countdown sound when the activity leaves the foreground, including
        // when it finishes after the countdown.
        mSoundPool.stop(mPlayedSoundId);

	}
}
