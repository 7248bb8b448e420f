/*
 * Lets the user set time, distance and calorie targets by dragging three rotary knobs, then start
 * a workout. Each knob's ImageView tag selects its range and units-per-turn inside a shared
 * listener class. Each knob gets its own listener instance, so the accumulated value, click sector
 * and rotation matrix are kept per knob. A drag turns angle changes into value changes, updates
 * the number text and arc, rotates the knob image and plays a click. doneBtnPressed copies the
 * positive targets into ADSportData's static fields and opens ADLoadingActivity.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.utils.ImageUtil;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.cynovia.irunningplus.views.ADArcImageView;

public class ADManualTargetSettingActivity extends Activity {
	/**
	 * These start as 30/0/0 to match the initial texts. The time knob's listener counts its own
	 * value from 0, however, so its first drag replaces 30 with a value counted from 0.
	 */
	private int mTargerTime = 30;
	private int mTargetDistance = 0;
	private int mTargetCalories = 0;

	Activity mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admanual_target_setting);

		mContext = this;
		mContext.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		View control = mContext.findViewById(R.id.control_time);
		ImageView targetIcon = (ImageView) control.findViewById(R.id.typeicon);
		ImageUtil.setImageViewResource(targetIcon, getResources(), R.drawable.ge_icon_time);
		TextView targetTypeText = (TextView) control.findViewById(R.id.typetitle);
		targetTypeText.setText(R.string.time);

		ImageView rotater = (ImageView) control.findViewById(R.id.rotater);
		rotater.setTag("time");
		rotater.setOnTouchListener(new RotaterOnTouchListener());

		TextView numbercanvas = (TextView) control.findViewById(R.id.numbercanvas);
		numbercanvas.setText("30");
		ADArcImageView arcImageView = (ADArcImageView) control.findViewById(R.id.circle_imageview);
		// A full circle for 30 minutes matches the drag mapping: 30 × 12° = 360°.
		arcImageView.setDraw(360f);

		control = mContext.findViewById(R.id.control_distance);
		targetIcon = (ImageView) control.findViewById(R.id.typeicon);
		ImageUtil.setImageViewResource(targetIcon, getResources(), R.drawable.ge_icon_distance);
		targetTypeText = (TextView) control.findViewById(R.id.typetitle);
		targetTypeText.setText(R.string.distance);

		TextView targetUnitText = (TextView) control.findViewById(R.id.typeunit);
		targetUnitText.setText("/" + PreferenceHelper.getInstance().getDistanceUnit());

		rotater = (ImageView) control.findViewById(R.id.rotater);
		rotater.setTag("distance");
		rotater.setOnTouchListener(new RotaterOnTouchListener());


		numbercanvas = (TextView) control.findViewById(R.id.numbercanvas);
		numbercanvas.setText("0");
		arcImageView = (ADArcImageView) control.findViewById(R.id.circle_imageview);
		arcImageView.setDraw(30f);

		control = mContext.findViewById(R.id.control_calories);
		targetIcon = (ImageView) control.findViewById(R.id.typeicon);
		ImageUtil.setImageViewResource(targetIcon, getResources(), R.drawable.ge_icon_calories);
		targetTypeText = (TextView) control.findViewById(R.id.typetitle);
		targetTypeText.setText(R.string.calories);

		targetUnitText = (TextView) control.findViewById(R.id.typeunit);
		targetUnitText.setText(R.string.slash_cal);

		rotater = (ImageView) control.findViewById(R.id.rotater);
		rotater.setTag("calories");
		rotater.setOnTouchListener(new RotaterOnTouchListener());

		numbercanvas = (TextView) control.findViewById(R.id.numbercanvas);
		numbercanvas.setText("0");
		arcImageView = (ADArcImageView) control.findViewById(R.id.circle_imageview);
		arcImageView.setDraw(30f);
		
		
		// Up to 100 simultaneous streams; the loaded click sound plays each time a drag crosses
		// into a new 60° sector.
		mSoundPool = new SoundPool(100, AudioManager.STREAM_SYSTEM, 0); 
		mNockSoundId = mSoundPool.load(mContext, R.raw.click_sound, 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_adprogram_target_setting, menu);
		return true;
	}

	/**
	 * At least one target must be positive. Only positive targets overwrite ADSportData, so a zero
	 * target leaves that static field as it was. finish() keeps this screen out of the back stack.
	 */
	public void doneBtnPressed(View sender) {

		if (mTargerTime <= 0 && mTargetDistance <= 0 && mTargetCalories <= 0) {
			Toast toast = Toast.makeText(getApplicationContext(), "You must choose at last target!", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			if (mTargerTime > 0) {
				ADSportData.TargetTime = mTargerTime;
			}

			if (mTargetDistance > 0) {
				ADSportData.TargetDistance = mTargetDistance;
			}

			if (mTargetCalories > 0) {
				ADSportData.TargetCalories = mTargetCalories;
			}

			Intent intent = new Intent(this, ADLoadingActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		System.gc();
	}
	
	private SoundPool mSoundPool = null;
	private int mNockSoundId = -1;
	private class RotaterOnTouchListener implements View.OnTouchListener {

		/**
		 * Size 5 so that getQuadrant's results 1–4 can index it directly; cleared on ACTION_DOWN.
		 */
		boolean[] quadrantTouched = new boolean[5];
		/**
		 * Shared by every move on this knob; postRotate composes rotations, so the image angle
		 * tracks the total drag.
		 */
		Matrix matrix = new Matrix();
		private double startAngle;
		
		double value = 0;
		/**
		 * -1 marks a listener that has not been touched yet; the first touch sets it to 0.
		 */
		double currentValue = -1;
		double min = 0.0;
		double max = 999.0;
		double perCycle = 120;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Limits are reapplied on every touch: time 0–99 at 30 per turn, distance 0–99 at 12
			// per turn, calories 0–990 at 120 per turn.
			if(v.getTag().equals("time") ){
				max = 99;
				min = 0;
				perCycle = 30;
				
				if (currentValue == -1) {
					currentValue = 0;
				}
			} else if(v.getTag().equals("distance")){
				max = 99;
				min = 0;
				perCycle = 12;
				
				if (currentValue == -1) {
					currentValue = 0;
				}
			} else if(v.getTag().equals("calories")){
				max = 990;
				min = 0;
				perCycle = 120;
				
				if (currentValue == -1) {
					currentValue = 0;
				}
			}
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				for (int i = 0; i < quadrantTouched.length; i++) {
					quadrantTouched[i] = false;
				}
				
				
				startAngle = getAngle(event.getX(), event.getY(), (ImageView) v);
				break;
			case MotionEvent.ACTION_MOVE:
				
				
				double currentAngle = getAngle(event.getX(), event.getY(), (ImageView) v);
				
				
				// The sector index is floor(angle/60), and getAngle gives 0–360. For example, 130°
				// gives sector 2; a change of sector plays the click and blocks this thread for 10
				// ms.
				int nicks = (int) (Math.signum(currentAngle) * Math.floor(Math.abs(currentAngle) / 60));
				if(value != nicks){
					mSoundPool.play(mNockSoundId, 1, 1, 0, 0, 1);
					SystemClock.sleep(10);
					value = nicks;
				}
				
				
				
				// Angles grow counterclockwise, so a clockwise drag gives a positive difference
				// and raises the value. Across the 0°/360° seam the jump is folded: start 5° and
				// current 355° gives -350°, which becomes +10°.
				double diffAngle = startAngle - currentAngle;

				
						
				if(diffAngle > 300){
					diffAngle = -(360 - diffAngle);
				}
				
				if(diffAngle < -300){
					diffAngle = (360 + diffAngle);
				}
				//adjust values...
				diffAngle /= 360 / perCycle;
				
				currentValue += diffAngle;
				
				if(currentValue < min){
					currentValue = min;
				}
				
				if(currentValue > max){
					currentValue = max;
				}

				if(v.getTag().equals("time")){
					View control = mContext.findViewById(R.id.control_time);
					ADArcImageView arcImage = (ADArcImageView)control.findViewById(R.id.circle_imageview);
					TextView numberCanvas = (TextView)control.findViewById(R.id.numbercanvas);
					// Truncation applies only to the displayed and stored target; currentValue
					// keeps the fraction, so slow drags still accumulate.
					mTargerTime = (int)currentValue;
					numberCanvas.setText(""+mTargerTime);
					
					// The degrees per unit make the arc full at exactly one turn: 30 × 12, 12 × 30
					// and 120 × 3 all equal 360. Beyond one turn the arc stays full.
					if(mTargerTime < perCycle){
						arcImage.setDraw(mTargerTime * 12 );
					}else{
						arcImage.setDraw(360);
					}
				} else if(v.getTag().equals("distance")){
					View control = mContext.findViewById(R.id.control_distance);
					ADArcImageView arcImage = (ADArcImageView)control.findViewById(R.id.circle_imageview);
					TextView numberCanvas = (TextView)control.findViewById(R.id.numbercanvas);
					mTargetDistance = (int)currentValue;
					numberCanvas.setText(""+mTargetDistance);
					if(mTargetDistance < perCycle){
						arcImage.setDraw(mTargetDistance * 30 );
					}else{
						arcImage.setDraw(360);
					}
				} else if(v.getTag().equals("calories")){
					View control = mContext.findViewById(R.id.control_calories);
					ADArcImageView arcImage = (ADArcImageView)control.findViewById(R.id.circle_imageview);
					TextView numberCanvas = (TextView)control.findViewById(R.id.numbercanvas);
					mTargetCalories = (int)currentValue;
					numberCanvas.setText(""+mTargetCalories);
					if(mTargetCalories < perCycle){
						arcImage.setDraw(mTargetCalories * 3 );
					}else{
						arcImage.setDraw(360);
					}
				}
				
				// Uses the unfolded difference; 350° and -10° rotate to the same position, so the
				// image still follows the finger.
				rotateIt((float) (startAngle-currentAngle),(ImageView)v);

				// Moving the reference forward means each move event applies only its own
				// increment.
				startAngle = currentAngle;
				break;
			}

			// Uses the same centred, y-flipped coordinates as getAngle.
			quadrantTouched[getQuadrant(event.getX() - (v.getWidth() / 2), v.getHeight() - event.getY() - (v.getHeight() / 2))] = true;

			return true;
		}


		/**
		 * Returns degrees counterclockwise from the right-hand horizontal, with the screen's y
		 * axis flipped upward. Quadrant 1 gives 0–90. Quadrants 2 and 3 mirror through 180: for
		 * example, x=-1, y=1 gives 180-45 = 135. Quadrant 4 adds a negative asin to 360.
		 */
		private double getAngle(double xTouch, double yTouch, View view) {
			double x = xTouch - (view.getWidth() / 2d);
			double y = view.getHeight() - yTouch - (view.getHeight() / 2d);

			switch (getQuadrant(x, y)) {
			case 1:
				return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
			case 2:
			case 3:
				return 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
			case 4:
				return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
			default:
				return 0;
			}
		}

		/**
		 * Points on an axis count as x ≥ 0 (right) or y ≥ 0 (upper).
		 */
		private int getQuadrant(double x, double y) {
			if (x >= 0) {
				return y >= 0 ? 1 : 4;
			} else {
				return y >= 0 ? 2 : 3;
			}
		}
		
		/**
		 * Rotates about the view's centre.
		 */
		private void rotateIt(final float degree,View view){
			
			
			
			ImageView mInnerImageView = (ImageView)view;

			int width = view.getWidth();
			int height = view.getHeight();

			matrix.postRotate(degree,width/2,height/2);

			mInnerImageView.setImageMatrix(matrix);
			
			Log.d("*******", "" + degree);    

		}

	}
}
