/*
 * Shows a live workout screen fed by the shared ADSportData fields, and sends control commands
 * through the ADFunction handler of the shared Bluetooth service. onCreate registers a broadcast
 * receiver and then waits for the first layout pass to call prepareUI. prepareUI binds the views,
 * starts the looping runner animation and, for program training, loads a 20-segment speed and
 * incline profile. While the activity is resumed, a Timer posts refreshUI to the UI thread every
 * 500 ms to copy time, distance, calories, speed, heart rate and incline into the tiles and bars.
 * The receiver reacts to disconnects, safe-key errors, rest states and the stop signal with
 * dialogs, polling commands or a move to the workout summary.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cynovia.cyapi.ADBluetoothService;
import com.cynovia.cyapi.ADFunction;
import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.utils.ADTranslateAnim;
import com.cynovia.irunningplus.utils.ImageUtil;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.cynovia.irunningplus.views.ADProgramLoadSeekBar;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every value shown here is read from static fields of ADSportData; the only one this class writes
 * is ADSportData.StartTime.
 */
public class ADProgramTrainingActivity extends Activity {

	/**
	 * The activity itself, assigned in onCreate and used wherever an Activity reference is needed.
	 */
	Activity mContext = null;
	
	/**
	 * Stays null when ADTrainingActivity.mBluetoothService is null at creation, so this screen
	 * expects that field to be set before it starts.
	 */
	ADFunction mFuctionHandler = null;
	BluetoothAdapter mBluetoothAdapter = null;
	ADBluetoothService mBluetoothService = null;
	
	TextView mIV_Title = null;
	TextView mTV_ProgramName = null;
	
	ImageView mIV_TimeIcon = null;
	TextView  mIV_TimeTitle = null;
	TextView mTV_TimeNumber = null;
	SeekBar mSB_TimeProgress = null;
	
	ImageView mIV_DistanceIcon = null;
	TextView mIV_DistanceTitle = null;
	TextView mTV_DistanceNumber = null;
	SeekBar mSB_DistanceProgress = null;
	TextView mTV_DistanceUnit = null;

	ImageView mIV_CaloriesIcon = null;
	TextView mIV_CaloriesTitle = null;
	TextView mTV_CaloriesNumber = null;
	SeekBar mSB_CaloriesProgress = null;
	TextView mTV_CaloriesUnit = null;

	ImageView mIV_SpeedIcon = null;
	TextView mTV_SpeedTitle = null;
	TextView mTV_SpeedNumber = null;
	TextView mTV_SpeedUnit = null;

	ImageView mIV_HrIcon = null;
	TextView mTV_HrTitle = null;
	TextView mTV_HrNumber = null;
	TextView mTV_HrUnit = null;

	ImageView mIV_InclineIcon = null;
	TextView mTV_InclineTitle = null;
	TextView mTV_InclineNumber = null;
	TextView mTV_InclineUnit = null;

	ImageView mIV_RunningMan = null;
	
	/**
	 * Points at whichever of the two translations is playing; refreshUI pauses and resumes the
	 * runner through this reference, so it must be swapped whenever the other leg starts.
	 */
	ADTranslateAnim mRunningManAnimation = null;
	ADTranslateAnim mRunningManAnimation1 = null;
	ADTranslateAnim mRunningManAnimation2 = null;

	ADProgramLoadSeekBar mSpeedSeekbar = null;
	ADProgramLoadSeekBar mInclineSeekbar = null;
	/**
	 * Screen height in pixels from the default display, read once in onCreate.
	 */
	int height;
	/**
	 * Created in onResume and cancelled in onPause, so refresh ticks only run while the activity
	 * is in the foreground.
	 */
	private Timer mRefreshUITimer = null;
	
	/**
	 * Set by showSafeKeyErrorDialog and not cleared anywhere in this class. While it is set,
	 * refreshUI stops the runner and shows the idle icons whenever Status is not 2, because Status
	 * 2 is tested first.
	 */
	boolean bExceptions = false;
	
	
	boolean safeKeyDialogAllowed=true;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_adprogram_training);
    	
    	
    	 DisplayMetrics metric = new DisplayMetrics();
    	 getWindowManager().getDefaultDisplay().getMetrics(metric);
      height = metric.heightPixels;
    	 Log.e("heightheight",height+"....");

    	mContext = this;
    	
    	// 屏幕常亮
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
    	mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The service object comes from a static field of ADTrainingActivity, so this screen
		// reuses the instance held there rather than creating one.
		mBluetoothService = ADTrainingActivity.mBluetoothService;
		if (mBluetoothService != null) {
			mFuctionHandler = mBluetoothService.getFunctionHandler();
		}
		
		// Only actions added to this filter reach mReceiver. The receiver stays registered until
		// onDestroy, so it also handles broadcasts while the activity is paused.
		IntentFilter intent = new IntentFilter();	
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED );
		intent.addAction("CYSportStatusChangedNotification");
		intent.addAction("CYSpecialMessageSafeKeyError");
		intent.addAction("CYReadyToStopNotification");
		intent.addAction("CYBluetoothDidReceiveDataNotification");
		intent.addAction("CYBluetoothDidSendDataNotification");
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
		registerReceiver(mReceiver, intent);
		
		// Recorded when this screen is created, not when the first data arrives.
		ADSportData.StartTime = new Date(System.currentTimeMillis());
		
		final ImageView runLineImg = (ImageView)findViewById(R.id.activity_adprogram_training_running_line);
		// Views have no width before the first layout pass, so setup that needs pixel sizes waits
		// for a global layout callback.
		ViewTreeObserver vto = runLineImg.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			
            @SuppressWarnings("deprecation")
			@Override 
            public void onGlobalLayout() { 
            	// The listener removes itself on its first call, so prepareUI runs only once even
            	// though global layout fires again on every relayout.
            	runLineImg.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                int lineWidth = 0;
            	// The runner travels the line image width less one ninth of it, in integer pixels:
            	// a width of 900 gives 900 - 100 = 800.
            	lineWidth = runLineImg.getWidth() - runLineImg.getWidth()/9;
                prepareUI(lineWidth);
            } 
		}); 
		
    }

	@Override
	public synchronized void onResume() {
		super.onResume();
		
		System.gc();
		
		// A new Timer is made on each resume because a cancelled Timer cannot be rescheduled. The
		// first tick comes after 500 ms, then one every 500 ms.
		mRefreshUITimer = new Timer();
		mRefreshUITimer.schedule(new RefreshUITask(), 500, 500);
	}
    
	@Override
	public synchronized void onPause() {
		super.onPause();
		
		// In the activity lifecycle onPause always follows onResume, so the timer exists here.
		// Clearing the reference lets the next onResume start a fresh one.
		mRefreshUITimer.cancel();
		mRefreshUITimer = null;		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(mReceiver);
		
		mBluetoothAdapter = null;
		mBluetoothService = null;
		
		System.gc();
	}	
   
    
    /**
     * Fills the tiles with zero values and units, starts the runner and, for program training,
     * loads the profile bars. refreshUI reads the fields assigned here, so it depends on this
     * having run.
     */
    private void prepareUI(int lineWidth) {
    
    	 mIV_Title=(TextView) mContext.findViewById(R.id.training_title);
    	 mTV_ProgramName=(TextView) mContext.findViewById(R.id.training_name);
    	 // If TrainingType matches none of the four kinds, the title keeps the text from the
    	 // layout.
    	 if(ADSportData.TrainingType == ADSportData.TrainingTypeManual){
    		 mIV_Title.setText(this.getResources().getString(R.string.Manual));
    	 }
    	 else if(ADSportData.TrainingType == ADSportData.TrainingTypeQuickStart){
    		 mIV_Title.setText(this.getResources().getString(R.string.Quick_Start));
    	 }
    	 else if(ADSportData.TrainingType == ADSportData.TrainingTypeProgram){
    		 mIV_Title.setText(this.getResources().getString(R.string.Program));
    	 }
    	 else if(ADSportData.TrainingType == ADSportData.TrainingTypeUserProgram){
    		 mIV_Title.setText(this.getResources().getString(R.string.User_Program));
    	 }
    	 
		// Each tile is an included layout that reuses the same child ids, so its children are
		// looked up inside that tile's view rather than from the activity.
		View view = mContext.findViewById(R.id.processing_time);		
		mIV_TimeIcon = (ImageView) view.findViewById(R.id.typeicon);
		mIV_TimeTitle = (TextView) view.findViewById(R.id.typetitle);	
		mIV_TimeTitle.setText(R.string.time);
		mTV_TimeNumber = (TextView) view.findViewById(R.id.typenumber);
		mSB_TimeProgress = (SeekBar) view.findViewById(R.id.seekbar);
	
		view = mContext.findViewById(R.id.processing_distance);
		mIV_DistanceIcon = (ImageView) view.findViewById(R.id.typeicon);
		mIV_DistanceTitle = (TextView)view.findViewById(R.id.typetitle);
		mIV_DistanceTitle.setText(R.string.distance);
		mTV_DistanceNumber = (TextView) view.findViewById(R.id.typenumber);
		mSB_DistanceProgress = (SeekBar) view.findViewById(R.id.seekbar);
		mTV_DistanceUnit = (TextView) view.findViewById(R.id.typeunit);

		view = mContext.findViewById(R.id.processing_calories);
		mIV_CaloriesIcon = (ImageView) view.findViewById(R.id.typeicon);
		mIV_CaloriesTitle = (TextView) view.findViewById(R.id.typetitle);
		mIV_CaloriesTitle.setText(R.string.calories);
		mTV_CaloriesNumber = (TextView) view.findViewById(R.id.typenumber);
		mSB_CaloriesProgress = (SeekBar) view.findViewById(R.id.seekbar);
		mTV_CaloriesUnit = (TextView) view.findViewById(R.id.typeunit);
		
		view = mContext.findViewById(R.id.info_speed);
		mIV_SpeedIcon = (ImageView) view.findViewById(R.id.typeicon);
		mTV_SpeedTitle = (TextView) view.findViewById(R.id.typetitle);
		mTV_SpeedNumber = (TextView) view.findViewById(R.id.typenumber);
		mTV_SpeedUnit = (TextView) view.findViewById(R.id.typeunit);
		
		view = mContext.findViewById(R.id.info_hr);
		mIV_HrIcon = (ImageView) view.findViewById(R.id.typeicon);
		mTV_HrTitle = (TextView) view.findViewById(R.id.typetitle);
		mTV_HrNumber = (TextView)view.findViewById(R.id.typenumber);
		mTV_HrUnit = (TextView) view.findViewById(R.id.typeunit);
		
		view = mContext.findViewById(R.id.info_incline);
		mIV_InclineIcon = (ImageView) view.findViewById(R.id.typeicon);
		mTV_InclineTitle = (TextView) view.findViewById(R.id.typetitle);
		mTV_InclineNumber = (TextView) view.findViewById(R.id.typenumber);
		mTV_InclineUnit = (TextView) view.findViewById(R.id.typeunit);

		
		// Supplies the distance and speed unit labels used by the tiles below.
		PreferenceHelper ph = new PreferenceHelper(mContext);
		
		mTV_TimeNumber.setText("0:0");
		// Progress starts at 3, the same floor refreshUI adds to each bar, so a bar looks the same
		// before and after the first refresh at zero.
		mSB_TimeProgress.setProgress(3);
		
		ImageUtil.setImageViewResource(mIV_DistanceIcon, getResources(), R.drawable.ge_icon_distance);
		mTV_DistanceNumber.setText("0");
		mSB_DistanceProgress.setProgress(3);
		mTV_DistanceUnit.setText("/" + ph.getDistanceUnit());

		ImageUtil.setImageViewResource(mIV_CaloriesIcon, getResources(), R.drawable.ge_icon_calories);
		mTV_CaloriesNumber.setText("0");
		mSB_CaloriesProgress.setProgress(3);
		mTV_CaloriesUnit.setText(R.string.slash_cal);

		ImageUtil.setImageViewResource(mIV_SpeedIcon, getResources(), R.drawable.ge_icon_speed);
		mTV_SpeedTitle.setText(R.string.speed1);
		mTV_SpeedNumber.setText("0");
		mTV_SpeedUnit.setText(ph.getSpeedUnit());
		
		ImageUtil.setImageViewResource(mIV_HrIcon, getResources(), R.drawable.ge_icon_hrc);
		mTV_HrTitle.setText(R.string.heart_rate);
		mTV_HrNumber.setText("0");
		mTV_HrUnit.setText(R.string.bpm);

		ImageUtil.setImageViewResource(mIV_InclineIcon, getResources(), R.drawable.ge_icon_incline);
		mTV_InclineTitle.setText(R.string.incline);
		mTV_InclineNumber.setText("0");
		mTV_InclineUnit.setText("");

		mIV_RunningMan = (ImageView)findViewById(R.id.running_man);
		// The background must stay a frame animation resource, because refreshUI casts it to
		// AnimationDrawable.
		mIV_RunningMan.setBackgroundResource(R.anim.running_man);
		
		Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ge_runingman_line)).getBitmap();		
		int Width_X = bitmap.getWidth();

		ImageView speedImg = (ImageView)mContext.findViewById(R.id.imageView5);
		Log.e("speedImg.getWidth()",speedImg.getWidth()+"...");

		// Two one-shot translations of 15 s each carry the runner left by lineWidth and back
		// again. fillAfter keeps the runner where each leg ends until the next leg starts. The
		// legs alternate through their end listeners instead of using a repeat mode.
		mRunningManAnimation1 = new ADTranslateAnim(0, -lineWidth, 0, 0);
		mRunningManAnimation1.setDuration(15000);
		mRunningManAnimation1.setFillAfter(true);
		mRunningManAnimation1.setFillEnabled(true);
		mRunningManAnimation1.setRepeatCount(0);
			
		mRunningManAnimation2 = new ADTranslateAnim(-lineWidth, 0, 0, 0);
		mRunningManAnimation2.setDuration(15000);
		mRunningManAnimation2.setFillAfter(true);
		mRunningManAnimation2.setFillEnabled(true);
		mRunningManAnimation2.setRepeatCount(0);
			
		mRunningManAnimation = mRunningManAnimation1;
		// When the leftward leg ends, the runner switches to the return leg and to the
		// running_man2 frames. The frame animation is started again because the newly set
		// background does not run on its own.
		mRunningManAnimation1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					runOnUiThread(new Runnable() {
						
						public void run() {
							mRunningManAnimation = mRunningManAnimation2;
							mRunningManAnimation.setInterpolator(new LinearInterpolator());
							mIV_RunningMan.setDrawingCacheEnabled(true);
							mIV_RunningMan.startAnimation(mRunningManAnimation);
	
							mIV_RunningMan.setBackgroundResource(R.anim.running_man2);
							AnimationDrawable drawable = (AnimationDrawable) mIV_RunningMan.getBackground();
							drawable.start();
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			
			
			// This mirrors the listener above: after the return leg, the runner goes back to the
			// first leg and the running_man frames, so the pair loops without end.
			mRunningManAnimation2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					runOnUiThread(new Runnable() {
						
						public void run() {
							mRunningManAnimation = mRunningManAnimation1;
							mRunningManAnimation.setInterpolator(new LinearInterpolator());
							mIV_RunningMan.setDrawingCacheEnabled(true);
							mIV_RunningMan.startAnimation(mRunningManAnimation);
	
							mIV_RunningMan.setBackgroundResource(R.anim.running_man);
							AnimationDrawable drawable = (AnimationDrawable) mIV_RunningMan.getBackground();
							drawable.start();
						}
					});
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {					
				}
	
				@Override
				public void onAnimationStart(Animation animation) {
				}
			});

			// The first leg starts at once with a linear interpolator so the runner moves at
			// constant speed. Later legs set the same interpolator in the listeners.
			mRunningManAnimation.setInterpolator(new LinearInterpolator());
			mIV_RunningMan.setDrawingCacheEnabled(true);
			mIV_RunningMan.startAnimation(mRunningManAnimation);

			mSpeedSeekbar = (ADProgramLoadSeekBar)findViewById(R.id.speed_seekbar);
			mInclineSeekbar = (ADProgramLoadSeekBar)findViewById(R.id.incline_seekbar);
						
			// Both profile bars are for display only; the user cannot drag them.
			mSpeedSeekbar.setEnabled(false);
			mInclineSeekbar.setEnabled(false);
			
			
			// Only the two program kinds load a profile here. For the other kinds, refreshUI fills
			// the bars from the current speed and incline.
			if (ADSportData.TrainingType == ADSportData.TrainingTypeProgram || ADSportData.TrainingType == ADSportData.TrainingTypeUserProgram) 
			{
				NSDictionary profile = null;	
					
				profile = ADSportData.ProgramDict;
	
				// Both arrays are read at the same index up to the speed count. The incline array
				// must therefore be at least as long as the speed array, and neither may exceed
				// the 20 slots below. Unused slots stay 0.
				NSArray aSpeed = (NSArray)profile.objectForKey("speed");
				NSArray aIncline = (NSArray)profile.objectForKey("incline");
								
				// There are 20 segments, matching the 20 intervals that refreshUI divides the
				// target time into.
				int[] sp_tar = new int[20];
				int[] inc_tar = new int[20];
			
				for(int i=0;i<aSpeed.count();i++)
				{
					NSNumber nsnum = (NSNumber)aSpeed.objectAtIndex(i);
					// Profile speeds are scaled with 16 as the base: multiplied by 1.33 above 16,
					// by 0.80 below 16, and kept as they are at exactly 16. A stored 10 becomes
					// round(13.3) = 13 when MaxSpeed is 20, and round(8.0) = 8 when it is 12.
					if(ADSportData.MaxSpeed>16){
						sp_tar[i] = (int)Math.round(nsnum.intValue()*1.33);
					}else if(ADSportData.MaxSpeed<16){
						sp_tar[i] = (int)Math.round(nsnum.intValue()*0.80);
					}else{
						sp_tar[i] = nsnum.intValue();
					}
					nsnum = (NSNumber)aIncline.objectAtIndex(i);
					
					// Incline uses the same 16-based scaling against MaxIncline: a stored 6
					// becomes round(7.98) = 8 above 16 and round(4.8) = 5 below.
					if(ADSportData.MaxIncline>16){
						inc_tar[i] = (int)Math.round(nsnum.intValue()*1.33);
						Log.e("ADADADAD",inc_tar[i]+"......");
					}else if(ADSportData.MaxIncline<16){
						inc_tar[i] = (int)Math.round(nsnum.intValue()*0.80);
						Log.e("ADADADAD",inc_tar[i]+"......");
					}else {
						inc_tar[i] = nsnum.intValue();
					}
					Bitmap bitmap2 = ((BitmapDrawable) getResources().getDrawable(R.drawable.ge_incline_metalboard1)).getBitmap();
					float Height_Y = bitmap2.getHeight();
					float Width_X2 = bitmap2.getWidth();
					Log.e("Height_YHeight_YHeight_Y",Height_Y+"");
					Log.e("Width_XWidth_XWidth_X",Width_X2+"");
					Log.e("ININININININININNININ",inc_tar[i]+"");
				}
	
				ImageView InimageView = (ImageView)findViewById(R.id.imageViewin);
				ImageView speedImg1 = (ImageView)findViewById(R.id.imageView5);
				Log.e("speedImg.getWidth()",speedImg1.getWidth()+"...");
				// Each bar gets the profile, the top of its scale and the size of its backing
				// image view. Here the speed scale is MaxSpeed cast to int, while refreshUI later
				// passes MaxSpeed + 1.
				mSpeedSeekbar.setTarget(sp_tar, (int)ADSportData.MaxSpeed, speedImg1.getWidth(),speedImg1.getHeight() );
				mInclineSeekbar.setTarget(inc_tar, ADSportData.MaxIncline, InimageView.getWidth(), InimageView.getHeight());
			}
			
			mSB_TimeProgress.setProgress(3);
			mSB_DistanceProgress.setProgress(3);
			mSB_CaloriesProgress.setProgress(3);
	}
    
    /**
     * Copies ADSportData onto the screen on each tick, in three steps: runner state and icon set
     * from Status, then the number tiles, then the profile bars and the three progress bars.
     */
    private void refreshUI() {
    	
   	// Background image	
    if(ADSportData.Status == 2) {
			AnimationDrawable drawable = (AnimationDrawable)mIV_RunningMan.getBackground();
		    if(!drawable.isRunning())
		    {
				drawable.start();
				mRunningManAnimation.resume();
		    }
		    ImageUtil.setImageViewResource(mIV_TimeIcon, getResources(), R.drawable.ge_icon_time2);	
			ImageUtil.setImageViewResource(mIV_DistanceIcon, getResources(), R.drawable.ge_icon_distance2);	
			ImageUtil.setImageViewResource(mIV_CaloriesIcon, getResources(), R.drawable.ge_icon_calories2);	
			ImageUtil.setImageViewResource(mIV_SpeedIcon, getResources(), R.drawable.ge_icon_speed2);	
			ImageUtil.setImageViewResource(mIV_HrIcon, getResources(), R.drawable.ge_icon_hrc2);	
			ImageUtil.setImageViewResource(mIV_InclineIcon, getResources(), R.drawable.ge_icon_incline2);			
		}else if((ADSportData.Status == 3)||(bExceptions==true))
		{
			// Status 3, or any time after a safe-key error has been seen, stops the runner and
			// shows the idle icons.
			AnimationDrawable drawable = (AnimationDrawable)mIV_RunningMan.getBackground();
		    if(drawable.isRunning())
		    {
				drawable.stop();
				mRunningManAnimation.pause();
		    }
		    ImageUtil.setImageViewResource(mIV_TimeIcon, getResources(), R.drawable.ge_icon_time);	
			ImageUtil.setImageViewResource(mIV_DistanceIcon, getResources(), R.drawable.ge_icon_distance);	
			ImageUtil.setImageViewResource(mIV_CaloriesIcon, getResources(), R.drawable.ge_icon_calories);	
			ImageUtil.setImageViewResource(mIV_SpeedIcon, getResources(), R.drawable.ge_icon_speed);	
			ImageUtil.setImageViewResource(mIV_HrIcon, getResources(), R.drawable.ge_icon_hrc);	
			ImageUtil.setImageViewResource(mIV_InclineIcon, getResources(), R.drawable.ge_icon_incline);	

		} else if (ADSportData.Status == 1) {
			// Status 1 also stops the runner. When StatusRest is 1, it additionally stops polling
			// and sends load status 2, and it repeats this on every tick while that state lasts.
			AnimationDrawable drawable = (AnimationDrawable)mIV_RunningMan.getBackground();
		    if(drawable.isRunning())
		    {
				drawable.stop();
				mRunningManAnimation.pause();
		    }
		    ImageUtil.setImageViewResource(mIV_TimeIcon, getResources(), R.drawable.ge_icon_time);	
			ImageUtil.setImageViewResource(mIV_DistanceIcon, getResources(), R.drawable.ge_icon_distance);	
			ImageUtil.setImageViewResource(mIV_CaloriesIcon, getResources(), R.drawable.ge_icon_calories);	
			ImageUtil.setImageViewResource(mIV_SpeedIcon, getResources(), R.drawable.ge_icon_speed);	
			ImageUtil.setImageViewResource(mIV_HrIcon, getResources(), R.drawable.ge_icon_hrc);	
			ImageUtil.setImageViewResource(mIV_InclineIcon, getResources(), R.drawable.ge_icon_incline);	
			
			if(ADSportData.StatusRest==1){
				mFuctionHandler.stopCheckSportData();
				mFuctionHandler.checkSportDataLoadStatus((byte) 2);
			}
		}	
		// The time is shown as two-digit minutes and seconds. The program branch below compares
		// this exact text with 00:01, so a format change must be made in both places.
		mTV_TimeNumber.setText(String.format("%02d:%02d", ADSportData.TimeMinute, ADSportData.TimeSecond));
		mTV_DistanceNumber.setText(String.format("%.2f",ADSportData.Distance));
		
		if(ADSportData.Calories > 0){
			mTV_CaloriesNumber.setText(String.format("%d",(int)ADSportData.Calories));
		}else{
			mTV_CaloriesNumber.setText(String.format("%d",(int)ADSportData.Calories));
		}
		mTV_SpeedNumber.setText(String.format("%.1f", ADSportData.Speed));
		mTV_HrNumber.setText(""+ADSportData.Pulse);
		mTV_InclineNumber.setText(""+ADSportData.Incline);
		// PROGRAM
		if (ADSportData.TargetTime > 0 && (ADSportData.TrainingType == ADSportData.TrainingTypeProgram ||ADSportData.TrainingType == ADSportData.TrainingTypeUserProgram)) 
		{
			
			// For program training, the target time in seconds is split into 20 equal intervals,
			// and the displayed time picks which segment to update.
			float target  = (float)(ADSportData.TargetTime*60);
			
			float curTime;
			// The elapsed time minus one is read once. At 0:00 it would be -1, so it is taken
			// as 0 instead.
			curTime = (float)(ADSportData.TimeMinute*60+ADSportData.TimeSecond-1);
			if(curTime == -1) curTime = 0;
			
			// The interval length is truncated to whole seconds: a 20 minute target gives 1200 /
			// 20 = 60.
			int intervalTime = (int)(target/20);
			// Segments are counted back from 19. With a 60 s interval, curTime 0 gives 19, 119
			// gives 19 - 1 = 18, and 1199 gives 19 - 19 = 0. The clamp keeps the result between 0
			// and 20.
			int targetPos =  19-(int)(curTime/intervalTime);
			if(targetPos>=20) targetPos = 20;
			if(targetPos<0) targetPos = 0;
			
			mSpeedSeekbar.setSelection(targetPos);
			// The returned array is edited and passed back, so the other segments keep what the
			// bar already held.
			int[] sp_tar = mSpeedSeekbar.getTarget();
			
			// The selected segment gets the current speed, truncated. For Speed 8.5 this gives 8;
			// the minus one and plus one cancel unless the decremented value equals MaxSpeed + 1.
			// Anything below 1 is raised to 1, so 0.4 becomes 1.
			int new_spd = (int)((ADSportData.Speed /ADSportData.MaxSpeed)*ADSportData.MaxSpeed);
			new_spd = new_spd-1;
			if(new_spd!=ADSportData.MaxSpeed+1) new_spd = new_spd+1;
			if(new_spd <=0 ) new_spd =1;
			sp_tar[targetPos] = new_spd;
			
			ImageView InimageView = (ImageView)findViewById(R.id.imageViewin);
			ImageView speedImg = (ImageView)findViewById(R.id.imageView5);
			// Speed is set with MaxSpeed + 1 as the top of the scale on every tick, whereas
			// prepareUI used MaxSpeed.
			mSpeedSeekbar.setTarget(sp_tar, (int)ADSportData.MaxSpeed + 1,speedImg.getWidth(), speedImg.getHeight() );
			mSpeedSeekbar.invalidate();
			
			mInclineSeekbar.setSelection(targetPos);
			int[] inc_tar = mInclineSeekbar.getTarget();
			// Incline is written as it is, without the 16-based scaling applied to profile values
			// in prepareUI.
			inc_tar[targetPos] = ADSportData.Incline;
			Bitmap bitmap2 = ((BitmapDrawable) getResources().getDrawable(R.drawable.ge_incline_metalboard1)).getBitmap();
			float Height_Y = (float)height/bitmap2.getHeight();
		
			mInclineSeekbar.setTarget(inc_tar, ADSportData.MaxIncline, InimageView.getWidth(),InimageView.getHeight());
			mInclineSeekbar.invalidate();
			
			// Once the shown time reads 00:01, polling stops and load status 2 is sent. This
			// happens on every tick that shows that text.
			if(mTV_TimeNumber.getText().toString().equals("00:01")){
				mFuctionHandler.stopCheckSportData();
				mFuctionHandler.checkSportDataLoadStatus((byte) 2);
			}
		}else{
			ImageView InimageView = (ImageView)findViewById(R.id.imageViewin);
			ImageView speedImg = (ImageView)findViewById(R.id.imageView5);
			// Without a program target, both bars are flat and all 20 segments get the current
			// value. Speed is not decremented first here, so Speed 8.5 gives 8 + 1 = 9, which is
			// one above what the program branch writes.
			int[] sp_tar = new int[20];
			int new_spd = (int)((ADSportData.Speed /ADSportData.MaxSpeed)*ADSportData.MaxSpeed);

			if(new_spd!=ADSportData.MaxSpeed+1) new_spd = new_spd+1;
			for (int i = 0; i < sp_tar.length; i++) { 
			    sp_tar[i] = new_spd; 
			}
			mSpeedSeekbar.setTarget(sp_tar, (int)ADSportData.MaxSpeed + 1,speedImg.getWidth(), speedImg.getHeight() );
			mSpeedSeekbar.invalidate();
			
			int[] inc_tar = new int[20];
			// The loop bound comes from sp_tar, which is also 20 long.
			for (int i = 0; i < sp_tar.length; i++) { 
				inc_tar[i] = ADSportData.Incline; 
			}
			
			mInclineSeekbar.setTarget(inc_tar, ADSportData.MaxIncline, InimageView.getWidth(),InimageView.getHeight());
			mInclineSeekbar.invalidate();
		}
		
		// For progress rate
		if (ADSportData.TargetTime > 0) 
		{
			// Progress maps 0 to 100 percent onto 3 to 97. A 30 minute target is 1800 s, and 900 s
			// gives (int)(0.5 * 94) + 3 = 50. At 0:00, curTime is -1 here, which still truncates
			// to 0 and shows 3.
			float target  = (float)(ADSportData.TargetTime*60);
			float curTime = (float)(ADSportData.TimeMinute*60+ADSportData.TimeSecond-1);
			mSB_TimeProgress.setProgress( (int)((curTime/target) * 94) + 3 );
		}
		
		if (ADSportData.TargetDistance > 0) 
		{
			// Distance and calories use the same 3 to 97 mapping, so 1.0 of a 2.0 target gives 50.
			// The ratio is not capped, so values past the target exceed 97 and the SeekBar clamps
			// them to its maximum.
			mSB_DistanceProgress.setProgress( (int)((ADSportData.Distance/ADSportData.TargetDistance) * 94) + 3 );
		}
		
		if (ADSportData.TargetCalories > 0) 
		{
			mSB_CaloriesProgress.setProgress( (int)((ADSportData.Calories/ADSportData.TargetCalories) * 94) + 3 );
		}
    }
    
    /**
     * Timer callbacks run on the timer's own thread, so the refresh is posted to the UI thread,
     * where views may be touched.
     */
    public class RefreshUITask extends TimerTask {  
        public void run() {  
        	runOnUiThread(new Runnable() {
        		public void run() {
        			refreshUI();
        	    }
        	});
        }  
	}  
    
    /**
     * Back does nothing, so the app leaves this screen through showWorkoutSummary or the
     * disconnect dialog.
     */
    @Override
    public void onBackPressed() {
		;
    }
    
    /**
     * Registered without a handler, so onReceive runs on the main thread. Numbered safe-key errors
     * show their own messages, the other control actions call the helpers below, and the two data
     * actions feed the debug window.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			Log.e("A668",action);
			// A disconnect request is received but nothing is done; only the completed disconnect
			// below reacts.
			if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {							
			}
			else if("CYSpecialMessageSafeKeyError1".equals(action)) {
				// safeKeyDialogAllowed lets only the first of the numbered errors 1 to A show a dialog for
				// the life of this activity. Later ones are ignored, even after the dialog is
				// closed.
				if(safeKeyDialogAllowed){
					safeKeyDialogAllowed = false;
					// Confirming the dialog stops data polling, sends load status 2 and then
					// disconnects. Each numbered error below follows the same three steps; only
					// the message differs.
					new AlertDialog.Builder(ADProgramTrainingActivity.this)
					.setMessage(R.string.error001)
		    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							mFuctionHandler.stopCheckSportData();
						  	mFuctionHandler.checkSportDataLoadStatus((byte) 2);
							mFuctionHandler.disconnect();
						}
					}).show(); 
				}
			}
			else if("CYSpecialMessageSafeKeyError2".equals(action)) {
				if(safeKeyDialogAllowed){
					safeKeyDialogAllowed = false;
					Log.e("a99", "sb");
					new AlertDialog.Builder(ADProgramTrainingActivity.this)
			    	.setMessage(R.string.error002)
			    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							mFuctionHandler.stopCheckSportData();
						  	mFuctionHandler.checkSportDataLoadStatus((byte) 2);
							mFuctionHandler.disconnect();
						}
					}).show(); 		
				}
			}
			else if("CYSpecialMessageSafeKeyError3".equals(action)) {
				if(safeKeyDialogAllowed){
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADProgramTrainingActivity.this)
					.setMessage(R.string.error003)
		    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							mFuctionHandler.stopCheckSportData();
						  	mFuctionHandler.checkSportDataLoadStatus((byte) 2);
							mFuctionHandler.disconnect();
						}
					}).show(); 
				}
			} 
			else if("CYSpecialMessageSafeKeyError4".equals(action)) {
				if(safeKeyDialogAllowed){
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADProgramTrainingActivity.this)
					.setMessage(R.string.error004)
		    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							mFuctionHandler.stopCheckSportData();
						  	mFuctionHandler.checkSportDataLoadStatus((byte) 2);
							mFuctionHandler.disconnect();
						}
					}).show(); 
				}
			} 
			else if("CYSpecialMessageSafeKeyError5".equals(action)) {
				if(safeKeyDialogAllowed){
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADProgramTrainingActivity.this)
					.setMessage(R.string.error005)
		    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							mFuctionHandler.stopCheckSportData();
						  	mFuctionHandler.checkSportDataLoadStatus((byte) 2);
							mFuctionHandler.disconnect();
						}
					}).show(); 
				}
			} 
			else if("CYSpecialMessageSafeKeyError6".equals(action)) {
				if(safeKeyDialogAllowed){
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADProgramTrainingActivity.this)
					.setMessage(R.string.error006)
		    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							mFuctionHandler.stopCheckSportData();
						  	mFuctionHandler.checkSportDataLoadStatus((byte) 2);
							mFuctionHandler.disconnect();
						}
					}).show(); 
				}
			} 
			else if("CYSpecialMessageSafeKeyError7".equals(action)) {
				if(safeKeyDialogAllowed){
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADProgramTrainingActivity.this)
					.setMessage(R.string.error007)
		    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							mFuctionHandler.stopCheckSportData();
						  	mFuctionHandler.checkSportDataLoadStatus((byte) 2);
							mFuctionHandler.disconnect();
						}
					}).show(); 
				}
			} 
			else if("CYSpecialMessageSafeKeyError8".equals(action)) {
				if(safeKeyDialogAllowed){
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADProgramTrainingActivity.this)
					.setMessage(R.string.error008)
		    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							mFuctionHandler.stopCheckSportData();
						  	mFuctionHandler.checkSportDataLoadStatus((byte) 2);
							mFuctionHandler.disconnect();
						}
					}).show(); 
				}
			} 
			else if("CYSpecialMessageSafeKeyError9".equals(action)) {
				if(safeKeyDialogAllowed){
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADProgramTrainingActivity.this)
					.setMessage(R.string.error009)
		    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							mFuctionHandler.stopCheckSportData();
						  	mFuctionHandler.checkSportDataLoadStatus((byte) 2);
							mFuctionHandler.disconnect();
						}
					}).show(); 
				}
			} 
			else if("CYSpecialMessageSafeKeyErrorA".equals(action)) {
				if(safeKeyDialogAllowed){
					safeKeyDialogAllowed = false;
					new AlertDialog.Builder(ADProgramTrainingActivity.this)
					.setMessage(R.string.error00A)
		    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							mFuctionHandler.stopCheckSportData();
						  	mFuctionHandler.checkSportDataLoadStatus((byte) 2);
							mFuctionHandler.disconnect();
						}
					}).show(); 
				}
			} 
			else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
					&& mBluetoothService.getDevice().equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
				// The dialog appears only when the device that disconnected is the one the shared
				// service uses. Because of the short-circuit, the device check is evaluated only
				// for the disconnected action.
				showMsgDialog();
			}			
			else if("CYSpecialMessageSafeKeyError".equals(action)) {
				
				Log.e("YYY", "UUU");
				// The plain safe-key error is not gated by safeKeyDialogAllowed.
				// showSafeKeyErrorDialog keeps a single dialog open and restarts its timer
				// instead.
				showSafeKeyErrorDialog();
			}
			else if("CYReadyToStopNotification".equals(action)) {
				// This is the stop signal; showWorkoutSummary ignores any repeats.
				showWorkoutSummary();
			}
			else if("CYBluetoothDidSendDataNotification".equals(action)) {
				if (ADSportData.bShowDebugWindow) {
					runOnUiThread(new Runnable() {
						public void run() {
							// Each new line is put in front, so the newest appears on top, and the
							// text is cut to its first 200 characters, which drops the oldest
							// lines.
							EditText dw = (EditText)mContext.findViewById(R.id.debug_window);
							String data = intent.getStringExtra("data");
							String orig = dw.getText().toString();
							String info = "S => " + data + "\n";
							String str = info + orig;
							if (str.length() > 200) {
								str = str.substring(0, 200);
							}
							dw.setText(str);	
						}
					});
				}
			}	
			else if("CYBluetoothDidReceiveDataNotification".equals(action)) {
				if (ADSportData.bShowDebugWindow) {
					runOnUiThread(new Runnable() {
						public void run() {
							// Received data uses the same S => prefix and the same 200-character
							// window.
							EditText dw = (EditText)mContext.findViewById(R.id.debug_window);
							String data = intent.getStringExtra("data");
							String orig = dw.getText().toString();
							String info = "S => " + data + "\n";
							String str = info + orig;
							if (str.length() > 200) {
								str = str.substring(0, 200);
							}
							dw.setText(str);	
						}
					});
				}
			}			
			else if("CYSportStatusChangedNotification".equals(action)) {					
				if (ADSportData.Status == 2 && ADSportData.StatusAction == 2) {
				}
				
				if (ADSportData.Status == 3 && ADSportData.StatusAction == 2) {
				}
				// A rest status of 2 opens a new slow-down dialog each time this notification
				// arrives. A rest status of 1 only stops polling here; refreshUI sends load status
				// 2 while that state lasts.
				if ( ADSportData.Status == 1 && ADSportData.StatusRest == 2 ) {
					showSlowDownDialog();
				}	
				if ( ADSportData.Status == 1 && ADSportData.StatusRest == 1 ) {
					mFuctionHandler.stopCheckSportData();
				}	
			}						
		}
	};	
    
    /**
     * Holds the most recently shown slow-down dialog so that showWorkoutSummary can dismiss it.
     */
    Dialog mSlowDownDialog = null;
    /**
     * Set once the summary has been started, so later stop notifications do nothing.
     */
    boolean bFinished = false;
    /**
     * Shows a borderless dialog, aligned left on a transparent window, that plays the slow-down
     * frame animation.
     */
    private void showSlowDownDialog() {  	
    
    	System.gc();
    	
	    mSlowDownDialog = new Dialog(mContext,R.style.TANCStyleNoBg);
		mSlowDownDialog.setContentView(R.layout.layout_hr_warning_dialog);		 
		ImageView anime_view = (ImageView)mSlowDownDialog.findViewById(R.id.imageViewincline);
		mSlowDownDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mSlowDownDialog.getWindow().setGravity(Gravity.LEFT);
		mSlowDownDialog.show();
		anime_view.setBackgroundResource(R.anim.speed_slow_down_anime);
		AnimationDrawable frameAnimation = (AnimationDrawable) anime_view.getBackground();
		frameAnimation.start();
	}
    
	/**
	 * Runs once: it dismisses the slow-down dialog, sends the total-reset key command, opens
	 * ADWorkoutSummaryActivity and finishes this screen. onDestroy then unregisters the receiver.
	 */
	private void showWorkoutSummary() {

		if(!bFinished)
		{
			if(mSlowDownDialog != null)
				mSlowDownDialog.dismiss();
		
			bFinished = true;
			
			mFuctionHandler.sendKeyCommand(ADFunction.CmdKeyCommandTotalReset);
			
			Intent ws = new Intent(mContext,ADWorkoutSummaryActivity.class);
		
			System.gc();
			mContext.startActivity(ws);
			mContext.finish();
		}
	}

    /**
     * Stops polling and disconnects at once, then shows a warning whose OK button repeats both
     * calls and closes the screen.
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
	 * Non-null while the safe-key dialog is showing. The timer task clears it so a later error can
	 * open a new dialog.
	 */
	Dialog mSafeKeyDialog = null;
	
	/**
	 * Replaced on each safe-key error so that only the latest 3 s countdown runs.
	 */
	Timer mSafeKeyTimer = new Timer();
	
    /**
     * The first error of a burst stops polling, sets bExceptions and shows a centered warning
     * animation. Every call, including repeats while the dialog is open, cancels the pending timer
     * and starts a new 3 s one. The dialog therefore closes 3 s after the last error, and load
     * status 2 is sent then.
     */
    private void showSafeKeyErrorDialog() { 	
    	if (mSafeKeyDialog == null) {
    		bExceptions = true;
    		
    		mFuctionHandler.stopCheckSportData();
    		
    		
    		System.gc();
    		
		    mSafeKeyDialog = new Dialog(mContext,R.style.TANCStyleNoBg);
			mSafeKeyDialog.setContentView(R.layout.layout_hr_warning_dialog);		 
			ImageView anime_view = (ImageView)mSafeKeyDialog.findViewById(R.id.imageViewincline);
			mSafeKeyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mSafeKeyDialog.getWindow().setGravity(Gravity.CENTER);
			mSafeKeyDialog.show();
			anime_view.setBackgroundResource(R.anim.safekey_warning_anime);
			AnimationDrawable frameAnimation = (AnimationDrawable) anime_view.getBackground();
			frameAnimation.start();
    	}
	
	    if (mSafeKeyTimer != null) {
			mSafeKeyTimer.cancel();
	    }
		mSafeKeyTimer = new Timer();
		mSafeKeyTimer.schedule(new TimerTask() {	
			// This task runs on the timer thread, not on the UI thread.
			public void run() {
				if (mSafeKeyDialog != null) {
		    		mSafeKeyDialog.dismiss();
		    		mSafeKeyDialog = null;
				}				
				mFuctionHandler.checkSportDataLoadStatus((byte) 2);			
			}
		}, 3000);	 
	}
    
}
