/*
 * Lets the user pick a target heart rate as a share of a maximum computed as 220 minus the profile
 * age. The share is either one of three fixed percentages or a percentage typed on an on-screen
 * number pad. Each preset takes two taps: the first shows only that option's red marker, and a
 * second tap on the same option stores the value in ADSportData.TargetHr and opens
 * ADTimeTargetSettingActivity. The digit handlers build the percent string, and btnOkPressed
 * range-checks it before committing. An info panel can replace the options and be closed again.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynovia.cyapi.ADSportData;
import com.cynovia.irunningplus.utils.PreferenceHelper;

public class ADHrTargetSettingActivity extends Activity {
	
	/**
	 * Set to this activity in onCreate before anything reads it, so view lookups and dialogs built
	 * later use it as their context.
	 */
	Activity mContext = null;
	
	// UI Stuff
	ImageView mImageView55 = null;
	ImageView mImageView65 = null;
	ImageView mImageView75 = null;
	
	TextView mImageViewcustom = null;
	
	TextView mTextView55BMP = null;
	TextView mTextView65BMP = null;
	TextView mTextView75BMP = null;
	TextView mTextViewcustom = null;
	
	TextView mTextView55 = null;
	TextView mTextView65 = null;
	TextView mTextView75 = null;
	
	TextView mTextViewcustomBMP = null;
	
	ImageView mImageViewinfo = null;
	ImageView mImageView55red = null;
	ImageView mImageView65red = null;
	ImageView mImageView75red = null;
	ImageView mImageViewoption = null;
	ImageView mImageViewcustomred = null;
	RelativeLayout mRelativeLayout = null;
	
	HorizontalScrollView mHorizontalScrollView = null;
	
	
	TextView mImageViewinfotext = null;
	
	ImageView mImageViewcancel = null;
	
	TextView mTextViewTitle = null;
	
	// Variables
	String percent = "";
	
	/**
	 * Every path that calls finishMe assigns this first, so the initial 30 is never the value
	 * handed on.
	 */
	int mTargetHr = 30; //!< Target heart rate value
	/**
	 * Overwritten from PreferenceHelper in onCreate. All percentages are taken of 220 minus this
	 * value, so age 20 gives a maximum of 200 bpm.
	 */
	int mAge = 20; //!< Age of the user
	/**
	 * -1 means no preset is armed. The first tap on a preset sets it, and the second tap checks it
	 * before committing; optionCustomPressed never changes it.
	 */
	int mHrSelection =-1;//!< 1:55% 2:65% 3:75%
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adhr_target_setting);
		
		mContext = this; //!< Set up activity context

		// Keeps the display awake for as long as this window is shown.
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //!< Keep screen on
		
		PreferenceHelper ph = new PreferenceHelper(mContext); //!< Get user profile
		// Read only once, so a profile age changed elsewhere is not seen until the activity is
		// created again.
		mAge = ph.getAge(); //!< Retrieve age in user profile
		
		// UI Stuff
		mImageView55 = (ImageView) mContext.findViewById(R.id.hrc_55imageView);
		mImageView65 = (ImageView) mContext.findViewById(R.id.hrc_65imageView);
		mImageView75 = (ImageView) mContext.findViewById(R.id.hrc_75imageView);
		mImageViewcustom = (TextView) mContext.findViewById(R.id.hrc_customimageView);
		mTextView55BMP = (TextView) mContext.findViewById(R.id.hrc_55_bmptextView);
		mTextView65BMP = (TextView) mContext.findViewById(R.id.hrc_65_bmptextView);
		mTextView75BMP = (TextView) mContext.findViewById(R.id.hrc_75_bmptextView);
		mTextViewcustomBMP = (TextView) mContext.findViewById(R.id.hrc_custom_bmptextView);
		 
		mTextView55 = (TextView) mContext.findViewById(R.id.hrc_55textView);
		mTextView65 = (TextView) mContext.findViewById(R.id.hrc_65textView);
		mTextView75 = (TextView) mContext.findViewById(R.id.hrc_75textView);
		mTextViewcustom = (TextView) mContext.findViewById(R.id.hrc_customtextView);


		mImageViewinfo = (ImageView) mContext.findViewById(R.id.hrc_info_imageView);
		
		mImageView55red = (ImageView) mContext.findViewById(R.id.hrc_55redimageView);
		mImageView65red = (ImageView) mContext.findViewById(R.id.hrc_65redimageView);
		mImageView75red = (ImageView) mContext.findViewById(R.id.hrc_75redimageView);
		mImageViewoption = (ImageView) mContext.findViewById(R.id.hrc_optionimageView);
		mImageViewcustomred = (ImageView) mContext.findViewById(R.id.hrc_customredimageView);
		mRelativeLayout = (RelativeLayout) mContext.findViewById(R.id.numberlayout);				
		
		mHorizontalScrollView = (HorizontalScrollView) mContext.findViewById(R.id.horizontalScrollView1);
		mImageViewinfotext = (TextView) mContext.findViewById(R.id.hrc_infotext_imageView);
		mImageViewcancel = (ImageView) mContext.findViewById(R.id.hrc_cancel_imageView);
		
		mTextViewTitle = (TextView) mContext.findViewById(R.id.hrc_titletextView);
		
		mTextView55.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mTextView65.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
		mTextView75.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
		
		mTextView55BMP.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
		mTextView65BMP.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
		mTextView75BMP.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
		mTextViewcustomBMP.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
		
		mTextView55.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
		mTextViewTitle.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
		mTextViewcustom.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
		
		
		
		// Shows the maximum itself, e.g. age 30 gives 190 followed by the bpm text.
		mTextViewTitle.setText(getString(R.string.your_max_hr_) + String.valueOf(220 - mAge) + " " + getString(R.string.bpm));
		mTextView55.setText(R.string.warm_up);
		mTextView65.setText(R.string.fat_burning);
		mTextView75.setText(R.string.endurance_training);
		
		// The cast truncates rather than rounds: age 33 gives 187 × 0.55 = 102.85, shown as 102.
		// option55Pressed recomputes the same expression, so the committed value matches this
		// label.
		mTextView55BMP.setText(String.valueOf((int)( (220-mAge)*(0.55))) + getString(R.string.bpm));
		mTextView65BMP.setText(String.valueOf((int)( (220-mAge)*(0.65))) + getString(R.string.bpm));
		mTextView75BMP.setText(String.valueOf((int)( (220-mAge)*(0.75))) + getString(R.string.bpm));
		
		// The option handlers treat an INVISIBLE marker as "not yet armed", so all markers must
		// start INVISIBLE rather than GONE.
		mImageView55red.setVisibility(View.INVISIBLE);
		mImageView65red.setVisibility(View.INVISIBLE);
		mImageView75red.setVisibility(View.INVISIBLE);
		mImageViewcustomred.setVisibility(View.INVISIBLE);

		// GONE so the text takes no space until showHrInfo reveals it.
		mImageViewinfotext.setVisibility(View.GONE);

		// The cancel icon appears only while the info panel is open.
		mImageViewcancel.setVisibility(View.INVISIBLE);		
		
		
	}
	
	
	//!< A warning dialog showing the given message
	protected void dialog(String string) {
		// Modal warning with a single OK button whose listener does nothing, so tapping it only
		// dismisses the dialog. show does not block, so the caller carries on at once.
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		alert.setTitle(R.string.warning);
		alert.setMessage(string);

		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		alert.setNeutralButton(R.string.ok, OkClick);
		alert.show();
	}
	
	/* Select 55% of max HR */
	public void option55Pressed(View view){
		// First tap, while the marker is hidden, arms this preset: it records selection 1, shows
		// only its own marker and hides the custom labels and number pad. A second tap finds the
		// marker visible and falls to the commit branch.
		if(mImageView55red.getVisibility()==View.INVISIBLE){
			mHrSelection = 1;
			mImageView55red.setVisibility(View.VISIBLE);

			mImageView65red.setVisibility(View.INVISIBLE);
			mImageView75red.setVisibility(View.INVISIBLE);
			mImageViewcustomred.setVisibility(View.INVISIBLE);				
			
			mTextViewcustomBMP.setVisibility(View.INVISIBLE);				
			mTextViewcustom.setVisibility(View.INVISIBLE);																				
							
			mImageViewoption.setVisibility(View.INVISIBLE);
			mRelativeLayout.setVisibility(View.GONE);
		}else if(mHrSelection == 1){
			// With age 20 this stores (int)(200 × 0.55) = 110 before finishMe publishes it.
			mTargetHr = (int)( (220-mAge)*(0.55));
			
			finishMe();
		}
	}
	
	/* select 65% of max HR */
	public void option65Pressed(View view){
		// Same two-tap pattern as option55Pressed, keyed on selection 2.
		if(mImageView65red.getVisibility()==View.INVISIBLE){
			mHrSelection = 2;
			mImageView55red.setVisibility(View.INVISIBLE);
			mImageView65red.setVisibility(View.VISIBLE);
			mImageView75red.setVisibility(View.INVISIBLE);
			mImageViewcustomred.setVisibility(View.INVISIBLE);				
			
			mTextViewcustomBMP.setVisibility(View.INVISIBLE);				
			mTextViewcustom.setVisibility(View.INVISIBLE);

			mImageViewoption.setVisibility(View.INVISIBLE);
			mRelativeLayout.setVisibility(View.GONE);
		}else if(mHrSelection == 2) {
			// Age 20 gives (int)(200 × 0.65) = 130.
			mTargetHr = (int)( (220-mAge)*(0.65));
			finishMe();
		}
		
	}
	
	/* select 75% of max HR */
	public void option75Pressed(View view){
		// Same two-tap pattern, keyed on selection 3.
		if(mImageView75red.getVisibility()==View.INVISIBLE){
			mHrSelection = 3;
			mImageView55red.setVisibility(View.INVISIBLE);
			mImageView65red.setVisibility(View.INVISIBLE);
			mImageView75red.setVisibility(View.VISIBLE);
			
			mImageViewcustomred.setVisibility(View.INVISIBLE);				
			
			mTextViewcustomBMP.setVisibility(View.INVISIBLE);				
			mTextViewcustom.setVisibility(View.INVISIBLE);
																
			mImageViewoption.setVisibility(View.INVISIBLE);
			mRelativeLayout.setVisibility(View.GONE);	
		}else if(mHrSelection == 3)
		{			
			// Age 20 gives (int)(200 × 0.75) = 150.
			mTargetHr = (int)( (220-mAge)*(0.75));
			finishMe();		
		}		
		
	}
	
	/* select custom heart rate */
	public void optionCustomPressed(View view){
		// Toggles custom entry. Opening it hides the preset markers and shows the pad; a second
		// tap closes it again without committing anything. mHrSelection is left unchanged, but
		// because the preset markers are now hidden, the next preset tap re-arms that preset
		// instead of committing.
		if(mImageViewcustomred.getVisibility()==View.INVISIBLE){
			// Clears the digit buffer, but both labels keep their last text until a digit or X is
			// pressed.
			percent="";
			
			mImageView55red.setVisibility(View.INVISIBLE);
			mImageView65red.setVisibility(View.INVISIBLE);
			mImageView75red.setVisibility(View.INVISIBLE);			
			
			mTextViewcustomBMP.setVisibility(View.VISIBLE);				
			mTextViewcustom.setVisibility(View.VISIBLE);																				
							
			mImageViewoption.setVisibility(View.VISIBLE);
			mRelativeLayout.setVisibility(View.VISIBLE);	
			
			mImageViewcustomred.setVisibility(View.VISIBLE);
		}else{
			
			mTextViewcustomBMP.setVisibility(View.INVISIBLE);				
			mTextViewcustom.setVisibility(View.INVISIBLE);															
							
			mImageViewoption.setVisibility(View.INVISIBLE);
			mRelativeLayout.setVisibility(View.GONE);			
			mImageViewcustomred.setVisibility(View.INVISIBLE);
		}
		
		
	}
	
	/* infomation of heart rate control */
	public void showHrInfo(View view)
	{	
		
		// Swaps the option strip for the explanation text and the cancel icon. It also closes the
		// number pad and hides the info icon, so the panel cannot be opened twice.
		mImageViewinfotext.setVisibility(View.VISIBLE);

		mHorizontalScrollView.setVisibility(View.GONE);
	
		mImageViewcancel.setVisibility(View.VISIBLE);

		
		mRelativeLayout.setVisibility(View.GONE);
		mImageViewinfo.setVisibility(View.INVISIBLE);
	}
	
	/* hide method */
	public void hideHrInfo(View view)
	{
		// Restores the option strip but leaves every marker hidden, so an armed choice needs a
		// fresh first tap; the number pad stays closed.
		mImageViewinfotext.setVisibility(View.GONE);
		
		mHorizontalScrollView.setVisibility(View.VISIBLE);
		
		mImageView55red.setVisibility(View.INVISIBLE);
		mImageView65red.setVisibility(View.INVISIBLE);
		mImageView75red.setVisibility(View.INVISIBLE);		
		mImageViewcustomred.setVisibility(View.INVISIBLE);
		
		mImageViewcancel.setVisibility(View.INVISIBLE);

		mImageViewinfo.setVisibility(View.VISIBLE);
			
		
	}	
	
	/* 0-9 number pressed */
	public void btnNum1Pressed(View view) {
		
		// The label holds the digits plus a trailing %, so the limit of 4 allows three digits at
		// most: 75% still accepts one more digit, 750% does not. Each digit recomputes the preview
		// in integer arithmetic, e.g. age 20 and 75 gives 200 × 75 / 100 = 150 bpm.
		if(mTextViewcustom.length()<4){
			percent = percent + "1";
			mTextViewcustomBMP.setText(
					String.valueOf((220-mAge)*Integer.parseInt(percent)/100)
					+ getString(R.string.bpm));
			mTextViewcustom.setText(percent + "%");
		}
	}
	/**
	 * Same as btnNum1Pressed with digit 2; the handlers for digits 3 to 9 repeat this pattern.
	 */
	public void btnNum2Pressed(View view) {
		if(mTextViewcustom.length()<4){
			percent = percent + "2";
			mTextViewcustomBMP.setText(String.valueOf((220-mAge)*Integer.parseInt(percent)/100)+ getString(R.string.bpm));
			mTextViewcustom.setText(percent + "%");
		}
	}
	public void btnNum3Pressed(View view) {
		if(mTextViewcustom.length()<4){
			percent = percent + "3";
			mTextViewcustomBMP.setText(String.valueOf((220-mAge)*Integer.parseInt(percent)/100)+ getString(R.string.bpm));
			mTextViewcustom.setText(percent + "%");
		}
	}
	public void btnNum4Pressed(View view) {
		if(mTextViewcustom.length()<4){
			percent = percent + "4";
			mTextViewcustomBMP.setText(String.valueOf((220-mAge)*Integer.parseInt(percent)/100)+ getString(R.string.bpm));
			mTextViewcustom.setText(percent + "%");
		}
	}
	public void btnNum5Pressed(View view) {
		if(mTextViewcustom.length()<4){
			percent = percent + "5";
			mTextViewcustomBMP.setText(String.valueOf((220-mAge)*Integer.parseInt(percent)/100)+ getString(R.string.bpm));
			mTextViewcustom.setText(percent + "%");
		}
	}
	public void btnNum6Pressed(View view) {
		if(mTextViewcustom.length()<4){
			percent = percent + "6";
			mTextViewcustomBMP.setText(String.valueOf((220-mAge)*Integer.parseInt(percent)/100)+ getString(R.string.bpm));
			mTextViewcustom.setText(percent + "%");
		}
	}	
	
	public void btnNum7Pressed(View view) {
		
		if(mTextViewcustom.length()<4){
			percent = percent + "7";
			mTextViewcustomBMP.setText(String.valueOf((220-mAge)*Integer.parseInt(percent)/100)+ getString(R.string.bpm));
			mTextViewcustom.setText(percent + "%");
		}
	}
	public void btnNum8Pressed(View view) {
		if(mTextViewcustom.length()<4){
			percent = percent + "8";
			mTextViewcustomBMP.setText(String.valueOf((220-mAge)*Integer.parseInt(percent)/100)+ getString(R.string.bpm));
			mTextViewcustom.setText(percent + "%");
		}
	}
	public void btnNum9Pressed(View view) {
		if(mTextViewcustom.length()<4){
			percent = percent + "9";
			mTextViewcustomBMP.setText(String.valueOf((220-mAge)*Integer.parseInt(percent)/100)+ getString(R.string.bpm));
			mTextViewcustom.setText(percent + "%");
		}
	}
	public void btnNum0Pressed(View view) {
		// Zero is accepted only after another digit, so the buffer never starts with 0 and can
		// never be 0 alone.
		if(!percent.equals("")){
			if(mTextViewcustom.length()<4){
				percent = percent + "0";
				mTextViewcustomBMP.setText(String.valueOf((220-mAge)*Integer.parseInt(percent)/100)+ getString(R.string.bpm));
				mTextViewcustom.setText(percent + "%");
			}
		}
	}
	
	/**
	 * Empty handler: calling it changes no state.
	 */
	public void btnNonPressed(View view)
	{
	}
	
	public void btnXPressed(View view)
	{
		// Clears the typed percentage and resets both labels to zero. The pad stays open, so entry
		// can start again.
		percent="";
		
		mTextViewcustomBMP.setText("0" + getString(R.string.bpm));
		mTextViewcustom.setText("0%");			
	}
	
	public void btnOkPressed(View view)
	{
		// An empty buffer only shows the under-30 warning and changes nothing.
		if(!percent.equals("")){
			// Integer division truncates: age 20 and 33 percent gives 200 × 33 / 100 = 66 bpm.
			int lastno = (220-mAge)*Integer.parseInt(percent)/100;

			// Results below 30 or above 230 show a warning and clear the entry to 0%. For age 20,
			// 14 percent gives 28 and is refused; 115 percent gives exactly 230 and is accepted,
			// while 116 gives 232 and is refused.
			if(lastno<30){
				dialog(getString(R.string.min_bpm_must_exceed_30_));
				percent = "";
				mTextViewcustomBMP.setText("0" + getString(R.string.bpm));
				mTextViewcustom.setText("0%");	
			}else if(lastno>230){
				dialog(getString(R.string.min_bpm_must_not_exceed_230_));
				percent = "";
				mTextViewcustomBMP.setText("0" + getString(R.string.bpm));
				mTextViewcustom.setText("0%");	
			}else{
				mTargetHr = lastno;
				finishMe();
			}
						
		}else{
			dialog(getString(R.string.min_bpm_must_exceed_30_));
		}
	}

	/**
	 * Publishes mTargetHr through the static ADSportData.TargetHr and opens
	 * ADTimeTargetSettingActivity. finish only schedules this activity's closing, so the lines
	 * after it still run.
	 */
	private void finishMe()
	{
		finish();
		
		ADSportData.TargetHr = mTargetHr;
		
		Intent intent = new Intent(mContext, ADTimeTargetSettingActivity.class);
		startActivity(intent);
		
	}
	
	
    /**
     * Back closes the screen without publishing anything, so ADSportData.TargetHr keeps whatever
     * value it had.
     */
    @Override
    public void onBackPressed() {
    	finish();
    	System.gc();
	}
}
