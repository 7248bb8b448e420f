/*
 * Shows and edits a runner profile (name, birthday and age, gender, weight, height, photo), stores
 * it in the "ProfileData" shared preferences and pushes it to the shared Session. onCreate loads
 * the stored strings into the mTarget* working fields, seeding defaults on first run, and opens in
 * read-only mode. The edit button enables the fields, and their tap handlers open wheel dialogs
 * that change the mTarget* fields; the done button commits those fields and sends a JSON profile
 * upstream. Weight and height are held in kilograms and centimetres and converted for display when
 * PreferenceHelper reports imperial units. The log button and onResume drive login and logout
 * through Session, and a receiver registered in onCreate and removed in onDestroy reloads the
 * photo or restarts the screen.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynovia.irunningplus.adapi.Preference;
import com.cynovia.irunningplus.adapi.Session;
import com.cynovia.irunningplus.adapi.Session.ResponseCallback;
import com.cynovia.irunningplus.adapi.SessionState;
import com.cynovia.irunningplus.iroute.ADDatabaseAdapter;
import com.cynovia.irunningplus.mmf.MMF;
import com.cynovia.irunningplus.runkeeper.RunKeeper;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.velvadex.mmdk.Mmdk;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class ADSettingProfileActivity extends Activity{
	/**
	 * Request code checked in onActivityResult: RESULT_OK refreshes the Mmdk icon, and result code
	 * 2 shows an error dialog built from the returned errorCode extra.
	 */
	private static final int REQUEST_OAUTH = 1;
	Activity mContext = null;
	Button mDoneButton, mEditButton;
	View mCamera;
	TextView mAgeTextView;
	ImageView mMaleImageView, mFemaleImageView;
	RelativeLayout RelativeLayoutkmpw10;
	/**
	 * Request codes for the camera capture and the gallery picker started from the photo dialog;
	 * onActivityResult tells the two results apart by these values.
	 */
	private final static int CAMERA = 2;
	private final static int PHOTO = 3;
	
	/**
	 * Preference file name, followed by the raw strings read from it in onCreate; the numeric ones
	 * are parsed into the mTarget* fields, which the dialogs change and the done button writes
	 * back.
	 */
	String PREFS_NAME = "ProfileData", mUnit, mName, mWeight, mHeight,
			mBirthdayYear, mBirthdayMonth, mBirthdayDay, mAge,
			mGender, mPhotoPath;
	/**
	 * Package names of two external apps. packegname is opened from RelativeLayoutkmpw10 and
	 * packegname01 from fithiwaybg; each row launches its app when installed, opens a store page
	 * otherwise, and gets a highlighted background when appInstalledOrNot finds the app.
	 */
	String packegname01 = "changyow.giant.com.fit_hi_way";
	String packegname = "com.kinomap.fitness";
	TextView mBirthdayTextView1, mNameTextView1, mWeightTextView1,
			mGenderTextView1, mHeightTextView1;
	/**
	 * Working profile values changed by the dialogs; weight stays in kilograms and height in
	 * centimetres whatever unit is shown, and month and day are 1-based.
	 */
	int mTargetAge, mTargetYear, mTargetMonth, mTargetDay;
	float mTargetWeight, mTargetHeight;
	/**
	 * Set by the year wheel listener when the selected year index is a nonzero multiple of 4, and
	 * read by the month wheel listener to choose between a 29-day and a 28-day February.
	 */
	boolean fouryearonetime = false;
	
	EditText mNameEditText;
	TextView mNameTextView, mBirthdayTextView, mWeightTextView, mHeightTextView;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	Dialog mBirthdayDialog;
	Dialog mHeightDialog;
	Dialog mWeightKGSDialog;
	Dialog mWeightLBSDialog;
	/**
	 * Display strings for the imperial height wheel, loaded in onCreate; HeightAdapter shows them
	 * and HeightFTDialog preselects the entry equal to GetHeight of the current height.
	 */
	String[] mImperialHeight = null;


	/**
	 * Callback for the silent login started by the log button. If the "success" key is missing or
	 * not a boolean, b_success stays false and the user is sent to the login screen. On success
	 * the view changes are posted with runOnUiThread so they run on the UI thread whichever thread
	 * delivers the callback.
	 */
	ResponseCallback mLoginResponseCallback = new ResponseCallback() {
		@Override
		public void call(Session session, JSONObject response) {
			boolean b_success = false;
			try { b_success = response.getBoolean("success");
			} catch (JSONException e) { }
			if (b_success) { 
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Button btn = (Button)mContext.findViewById(R.id.profile_log_button);
						btn.setBackgroundResource(R.drawable.setting_profile_logout_btn);
						
						// Shows the account label and fills the account field with the email kept
						// by Preference.
						Preference pref = new Preference(mContext);
						TextView tv = (TextView)mContext.findViewById(R.id.account_textView1);
						tv.setVisibility(View.VISIBLE);
						tv = (TextView)mContext.findViewById(R.id.account_textView);
						tv.setText(pref.getEmail());
					}
				});
			} else {
				showUserLoginView();
			}
	    }
	};
	
	/**
	 * Logout callback: it ignores the response and only switches the log button back to the login
	 * image, on the UI thread.
	 */
	ResponseCallback mLogoutResponseCallback = new ResponseCallback() {
		@Override
		public void call(Session session, JSONObject response) { 
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Button btn = (Button)mContext.findViewById(R.id.profile_log_button);
					btn.setBackgroundResource(R.drawable.setting_profile_login_btn);
				}
			});
	    }
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adsetting_profile);
		mContext = this;
		// Keeps the screen on while this activity is in front.
		mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		mImperialHeight = this.getResources().getStringArray(
				R.array.imperial_height);
		
		System.out.println("PREFS_NAME" + PREFS_NAME);
		// Each profile key is read as a string with "" as its default, so an empty birthday year
		// marks a profile that has never been saved.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		mPhotoPath = settings.getString("PhotoPath", "");
		mUnit = settings.getString("Unit", "");
		mBirthdayYear = settings.getString("BirthdayYear", "");
		mBirthdayMonth = settings.getString("BirthdayMonth", "");
		mBirthdayDay = settings.getString("BirthdayDay", "");
		mAge = settings.getString("Age", "");
		mName = settings.getString("Name", "");
		mHeight = settings.getString("Height", "");
		mWeight = settings.getString("Weight", "");
		mGender = settings.getString("Gender", "");

		mCamera = findViewById(R.id.camera_textView);
		ImageView mImageView = (ImageView) findViewById(R.id.profile_photo_imageView);
		mNameTextView = (TextView) findViewById(R.id.name_textView);
		mBirthdayTextView = (TextView) findViewById(R.id.birthday_textView);
		mWeightTextView = (TextView) findViewById(R.id.weight_textView);
		mHeightTextView = (TextView) findViewById(R.id.height_textView);

		mNameTextView1 = (TextView) findViewById(R.id.name_textView1);
		mBirthdayTextView1 = (TextView) findViewById(R.id.birthday_textView1);
		mWeightTextView1 = (TextView) findViewById(R.id.weight_textView1);
		mGenderTextView1 = (TextView) findViewById(R.id.gender_textView1);
		mHeightTextView1 = (TextView) findViewById(R.id.height_textView1);

		mAgeTextView = (TextView) findViewById(R.id.age_textView);
		mMaleImageView = (ImageView) findViewById(R.id.ImageView02);
		mFemaleImageView = (ImageView) findViewById(R.id.imageView9);
		
		mNameEditText = (EditText)findViewById(R.id.name_editText);
		mEditButton = (Button)findViewById(R.id.profile_edit_button);
		mDoneButton = (Button)findViewById(R.id.profile_done_button);
		RelativeLayoutkmpw10 = (RelativeLayout) findViewById(R.id.RelativeLayoutkmpw10);
		mAgeTextView.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mNameTextView.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mBirthdayTextView.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mWeightTextView.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mHeightTextView.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));

		mNameTextView1.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mBirthdayTextView1.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mWeightTextView1.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mGenderTextView1.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));
		mHeightTextView1.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/Arial.ttf"));

		mNameTextView1.setTypeface(Typeface.DEFAULT_BOLD);
		mBirthdayTextView1.setTypeface(Typeface.DEFAULT_BOLD);
		mWeightTextView1.setTypeface(Typeface.DEFAULT_BOLD);
		mGenderTextView1.setTypeface(Typeface.DEFAULT_BOLD);
		mHeightTextView1.setTypeface(Typeface.DEFAULT_BOLD);

		// First run: today's date becomes the birthday with age 1. A default name, 170 cm, 60 kg
		// and male gender are committed at once, so later launches take the parsing branch.
		if (mBirthdayYear.equals("")) {
			Calendar mCalendar = Calendar.getInstance();
			mTargetYear = mCalendar.get(Calendar.YEAR);
			mTargetMonth = mCalendar.get(Calendar.MONTH) + 1;
			mTargetDay = mCalendar.get(Calendar.DAY_OF_MONTH);
			mTargetAge = 1;
			
		
			SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings2.edit();
			editor.putString("BirthdayYear", String.valueOf(mTargetYear));
			editor.putString("BirthdayMonth", String.valueOf(mTargetMonth));
			editor.putString("BirthdayDay", String.valueOf(mTargetDay));
			editor.putString("Age", String.valueOf(mTargetAge));
			editor.putString("Name", "Demo-Runner");
			editor.putString("Height", "170.0");
			editor.putString("Weight", "60.0");
			editor.putString("Gender", "Male");
			editor.commit();
			
			mName = "Demo-Runner";
			mHeight = "170.0";
			mWeight = "60.0";
			mTargetHeight = 170.0f;
			mTargetWeight = 60.0f;
			mGender = "Male";
			mFemaleImageView.setVisibility(View.INVISIBLE);
			mMaleImageView.setVisibility(View.VISIBLE);
		} else {
			// The stored strings are parsed as they are, which needs every key to have been
			// written together, because parseInt and parseFloat throw on an empty string. Any
			// gender other than "Male" shows the female image.
			mTargetYear = Integer.parseInt(mBirthdayYear);
			mTargetMonth = Integer.parseInt(mBirthdayMonth);
			mTargetDay = Integer.parseInt(mBirthdayDay);
			mTargetAge = Integer.parseInt(mAge);
			mTargetHeight = Float.parseFloat(mHeight);
			mTargetWeight = Float.parseFloat(mWeight);
			
			System.out.println("mTargetYear" + mTargetYear);
			System.out.println("mTargetMonth" + mTargetMonth);
			System.out.println("mTargetAge" + mTargetAge);
			System.out.println("mTargetHeight" + mTargetHeight);
			System.out.println("mTargetWeight" + mTargetWeight);
			if (mGender.equals("Male")) {

				mFemaleImageView.setVisibility(View.INVISIBLE);
				mMaleImageView.setVisibility(View.VISIBLE);
			} else {
				mFemaleImageView.setVisibility(View.VISIBLE);
				mMaleImageView.setVisibility(View.INVISIBLE);
			}
		}
		// Opens in read-only mode: the done button and name editor are hidden, and the gender
		// images, value fields and camera view stay disabled until edit is tapped.
		mDoneButton.setVisibility(View.INVISIBLE);
		mNameEditText.setVisibility(View.INVISIBLE);
		mMaleImageView.setEnabled(false);
		mFemaleImageView.setEnabled(false);
        mNameTextView.setEnabled(false);
        mBirthdayTextView.setEnabled(false);
        mWeightTextView.setEnabled(false);
        mHeightTextView.setEnabled(false);
        mCamera.setEnabled(false);
        mNameTextView1.setText(R.string.human_name);
		mBirthdayTextView1.setText(R.string.birthday);
		mWeightTextView1.setText(R.string.weight);
		mGenderTextView1.setText(R.string.gender);
		mHeightTextView1.setText(R.string.height);
        mNameTextView.setText(mName);
		mBirthdayTextView.setText(String.valueOf(mTargetYear) + "/"
				+ String.valueOf(mTargetMonth) + "/" + String.valueOf(mTargetDay));		
		
        Button log_btn = (Button)mContext.findViewById(R.id.profile_log_button);
		

		PreferenceHelper ph = new PreferenceHelper(this);
		// Values are stored in metric units. The imperial display multiplies kilograms by
		// 2.2046225 and truncates, so 60 kg shows as 132 lbs; height goes through GetHeight, so
		// 170 cm shows as 5 feet 6 inch.
		if (ph.isMetric()) {
			mWeightTextView.setText(
					String.valueOf((int)mTargetWeight) + getString(R.string.kgs));
			mHeightTextView.setText(
					String.valueOf((int)mTargetHeight) + getString(R.string.cm));
		} else {
			mWeightTextView.setText(
					String.valueOf((int)(mTargetWeight*2.2046225f)) +getString(R.string.lbs));
			mHeightTextView.setText(GetHeight(mTargetHeight));
		}
		mAgeTextView.setText(String.valueOf(mTargetAge));

		// Opens the app named by packegname. When that app is not installed,
		// getLaunchIntentForPackage returns null and startActivity throws, so the catch opens the
		// app's store web page instead.
		RelativeLayoutkmpw10.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {	
			      String packegname = "com.kinomap.fitness";
		try{
		       Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packegname); 
		              
		          startActivity(launchIntent);
				}
				catch (Exception e) {
					Intent intent = new Intent(
		    				Intent.ACTION_VIEW,
		    				Uri.parse("http://play.google.com/store/apps/details?id="
		    						+ packegname));			    				
		    				startActivity(intent);
				}
				
			}				
		});
		
	
		// Edit mode: swaps the edit button for the done button and enables the gender images,
		// value fields and camera view so their click handlers respond.
		mEditButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mDoneButton.setVisibility(View.VISIBLE);
				mEditButton.setVisibility(View.INVISIBLE);
				mMaleImageView.setEnabled(true);
				mFemaleImageView.setEnabled(true);
		        mNameTextView.setEnabled(true);
		        mBirthdayTextView.setEnabled(true);
		        mWeightTextView.setEnabled(true);
		        mHeightTextView.setEnabled(true);
		        mCamera.setEnabled(true);
			}
		});
		// Commits the working fields to preferences, returns to read-only mode, copies age, height
		// and weight into PreferenceHelper, and uploads the profile through Session.
		mDoneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				System.out.println("PREFS_NAME" + PREFS_NAME);
				SharedPreferences settings2 = getSharedPreferences(PREFS_NAME,
						0);
				SharedPreferences.Editor editor = settings2.edit();
				editor.putString("BirthdayYear", String.valueOf(mTargetYear));
				editor.putString("BirthdayMonth", String.valueOf(mTargetMonth));
				editor.putString("BirthdayDay", String.valueOf(mTargetDay));
				editor.putString("Age", String.valueOf(mTargetAge));
				// An empty name editor keeps the previous name, so tapping done without opening
				// the editor does not clear it.
				if (!mNameEditText.getText().toString().equals("")) {
					editor.putString("Name", mNameEditText.getText().toString());
					mName = mNameEditText.getText().toString();
					mNameTextView.setText(mName);
				}
				editor.putString("Height", String.valueOf(mTargetHeight));
				editor.putString("Weight", String.valueOf(mTargetWeight));
				editor.putString("Gender", mGender);
				editor.commit();

				mNameTextView.setVisibility(View.VISIBLE);
				mDoneButton.setVisibility(View.INVISIBLE);
				mEditButton.setVisibility(View.VISIBLE);
				mNameEditText.setVisibility(View.INVISIBLE);
				mMaleImageView.setEnabled(false);
				mFemaleImageView.setEnabled(false);
		        mNameTextView.setEnabled(false);
		        mBirthdayTextView.setEnabled(false);
		        mWeightTextView.setEnabled(false);
		        mHeightTextView.setEnabled(false);
		        mCamera.setEnabled(false);

		        // PreferenceHelper gets age, height and weight as numbers here; gender is written
		        // to it straight away by the gender image handlers.
		        PreferenceHelper ph = new PreferenceHelper(mContext);
		        ph.setAge(mTargetAge);
		        ph.setHeight(mTargetHeight);
		        ph.setWeight(mTargetWeight);
		         
		        // Builds the JSON profile. The name is read back from the preferences just
		        // committed. Birth is year-month-day without zero padding, so month 3 and day 7
		        // end in "-3-7". Gender is "1" for "male" in any letter case and "0" otherwise.
		        // Weight is in kg and height in cm, as floats. A JSONException is swallowed, so a
		        // failed put sends a partial object.
		        JSONObject profile = new JSONObject();
		        try {
		        	profile.put("name", settings2.getString("Name", "DemoRunner"));
					profile.put("birth",  
							String.valueOf(mTargetYear) + "-" + String.valueOf(mTargetMonth) + 
							"-" +	String.valueOf(mTargetDay)); // birth
					profile.put("gender", mGender.equalsIgnoreCase("male")? "1":"0"); // gender (0 for female, 1 for male.)
					profile.put("weight", mTargetWeight); // weight (unit: kg);
					profile.put("height", mTargetHeight); // height (unit: cm);
				} catch (JSONException e) { }
		        
		        // The update is not awaited: no file is passed and the callback ignores the
		        // response.
		        Session session = Session.sharedSession(getApplicationContext());
		        session.updateUserData(profile, null, new ResponseCallback() {
					@Override
					public void call(Session session, JSONObject response) {
					}
				});
			}
		});
		// The visible image shows the current gender, so tapping it switches to the other one;
		// here male becomes Female. PreferenceHelper is updated at once, while the "Gender"
		// preference waits for the done button.
		mMaleImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mMaleImageView.setVisibility(View.INVISIBLE);
				mFemaleImageView.setVisibility(View.VISIBLE);
				mGender = "Female";
				
				PreferenceHelper ph = new PreferenceHelper(ADSettingProfileActivity.this.mContext);
				ph.setIsMale(false);
			}
		});
		// Mirror of the male handler: switches back to Male and records it in PreferenceHelper
		// straight away.
		mFemaleImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mMaleImageView.setVisibility(View.VISIBLE);
				mFemaleImageView.setVisibility(View.INVISIBLE);
				mGender = "Male";
				
				PreferenceHelper ph = new PreferenceHelper(ADSettingProfileActivity.this.mContext);
				ph.setIsMale(true);
			}
		});

		// Restores the stored photo; a stored path whose file is gone shows a toast instead.
		if (!mPhotoPath.equals("")) {
			File file = new File(mPhotoPath);
			if (file.exists()) {
				Bitmap mBitmap = BitmapFactory.decodeFile(mPhotoPath);
				mImageView.setImageBitmap(mBitmap);
			} else {
				Toast.makeText(ADSettingProfileActivity.this,
						R.string.file_doesnot_exits, Toast.LENGTH_LONG).show();
			}
		}

		// Asks whether to take a camera picture or pick one from the gallery; both start an
		// activity for a result, handled in onActivityResult under CAMERA or PHOTO.
		mCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ADSettingProfileActivity.this);
				builder.setMessage("照片選取方式").setPositiveButton(
						"相機拍照", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.MIME_TYPE,
										"image/jpeg");
								Intent mIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Environment.getDataDirectory()
												.getAbsolutePath());
								startActivityForResult(mIntent, CAMERA);
							}
						}).setNegativeButton("相簿選取",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								// 開啟Pictures畫面Type設定為image
								intent.setType("image/*");
								// 使用Intent.ACTION_GET_CONTENT這個Action
								intent.setAction(Intent.ACTION_GET_CONTENT);
								// 取得相片後返回本畫面
								ADSettingProfileActivity.this.startActivityForResult(
										intent, PHOTO);
							}
						});
				AlertDialog logout_dialog = builder.create();
				logout_dialog.show();
			}
		});
		// Tapping the name swaps the label for the editor, prefilled with the current name; the
		// text is kept only when done is tapped.
		mNameTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mNameTextView.setVisibility(View.INVISIBLE);
				mNameEditText.setVisibility(View.VISIBLE);
				mNameEditText.setText(mName);
			}
		});
		mBirthdayTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BirthdayDialog(mTargetYear, mTargetMonth, mTargetDay);
			}
		});
		// The dialog follows the unit setting at the moment of the tap, so the wheel shows
		// kilograms or pounds while mTargetWeight stays in kilograms.
		mWeightTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PreferenceHelper ph = new PreferenceHelper(mContext);
				if (ph.isMetric()) {
					WeightKGSDialog();
				} else {
					WeightLBSDialog();
				}
			}
		});
		mHeightTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PreferenceHelper ph = new PreferenceHelper(mContext);
				if (ph.isMetric()) {
					HeightCMDialog();
				} else {
					HeightFTDialog();
				}
			}
		});
		
		
		// The same button logs in or out, depending on the session state at the moment of the tap.
		log_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session session = Session.sharedSession(getApplicationContext());
				if (session.getSessionState() == SessionState.OPENED) {
					// Logout: resets the profile to defaults in preferences and in the working
					// fields, clears the photo path and account labels, drops all local database
					// data, resets the pull date, and logs out of the session and the linked
					// services.
					Calendar mCalendar = Calendar.getInstance();
					mTargetYear = mCalendar.get(Calendar.YEAR);
					mTargetMonth = mCalendar.get(Calendar.MONTH) + 1;
					mTargetDay = mCalendar.get(Calendar.DAY_OF_MONTH);
					mTargetAge = 1;
					
				
					SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings2.edit();
					editor.putString("BirthdayYear", String.valueOf(mTargetYear));
					editor.putString("BirthdayMonth", String.valueOf(mTargetMonth));
					editor.putString("BirthdayDay", String.valueOf(mTargetDay));
					editor.putString("Age", String.valueOf(mTargetAge));
					editor.putString("Name", "Demo-Runner");
					editor.putString("Height", "170.0");
					editor.putString("Weight", "60.0");
					editor.putString("Gender", "Male");
					editor.putString("PhotoPath", "");
					editor.commit();
					mName = "Demo-Runner";
					mHeight = "180.0";
					mWeight = "70.0";
					mGender = "Male";
					mFemaleImageView.setVisibility(View.INVISIBLE);
					mMaleImageView.setVisibility(View.VISIBLE);
					TextView tv = (TextView)mContext.findViewById(R.id.account_textView1);
					tv.setVisibility(View.INVISIBLE);
					tv = (TextView)mContext.findViewById(R.id.account_textView);
					tv.setText("");
					
					ADDatabaseAdapter db_adapter = new ADDatabaseAdapter(mContext);
					db_adapter.open();
					db_adapter.dropAllDatas();
					db_adapter.close();
					
					Preference pref = new Preference(mContext);
					pref.setPullDate("2013-01-01 00:00:00");
	        		
	        		session.logout(null);
					
					RunKeeper rk = new RunKeeper(mContext);
					new MMF(mContext);
			        // A linked rk account is authorized and then deauthorized, in the same order
			        // as the toggle in onResume.
			        if (rk.isActivitied()) {
			        	rk.auth();
			            rk.deAuth();
					}
			        
					Mmdk.logoutUser();
					
					// Starting a fresh instance and finishing this one rebuilds every view from
					// the reset preferences.
					Intent intent = new Intent(mContext, ADSettingProfileActivity.class);
					mContext.startActivity(intent);
					mContext.finish();						
				} else {
					// Login: the pull date is reset first. A silent login runs when the session
					// reports it is ready for one; otherwise the login screen replaces this one.
					Preference pref = new Preference(mContext);
					pref.setPullDate("2013-01-01 00:00:00");
	        		if (session.isReadyForlogin(null, null)) {
	        			session.trySilenceLogin(mLoginResponseCallback);
	        		} else 
	        			showUserLoginView();
				}
			}
		});
		
		// Both actions are handled by mReceiver; this registration is paired with
		// unregisterReceiver in onDestroy.
		IntentFilter intent = new IntentFilter();
		intent.addAction("photo_download_completed");
		intent.addAction("profile_update_completed");
		registerReceiver(mReceiver, intent);
		
if (appInstalledOrNot(packegname)) {
	RelativeLayoutkmpw10.setBackgroundResource(R.drawable.profile_link_oact);
}
		
		RelativeLayout fithiwaybg = (RelativeLayout)findViewById(R.id.fithiwaybg);
		
		  // Same launch-or-store pattern for packegname01, with two fallbacks: a market: URI
		  // first, and if that also fails, a web store page. The web page depends on the default
		  // locale, and the country CN gets a regional store page.
		  fithiwaybg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					try{			    				
			    				Intent intent = getPackageManager().getLaunchIntentForPackage(packegname01); 
						          startActivity(intent);
			    		}
			    		catch (Exception e) {
			    			try{
			    				Intent intent = new Intent(
			    				Intent.ACTION_VIEW,
			    				Uri.parse("market://details?id="
			    						+ packegname01));			    				
			    				startActivity(intent);
			    			}
			    			catch (Exception e1) {
			    				if(Locale.getDefault().getCountry().toUpperCase().equals("CN") || Locale.getDefault().getCountry().equals("zh-CN")){
				    				Intent intent = new Intent(
				    				Intent.ACTION_VIEW,
				    				Uri.parse("http://shouji.baidu.com/software/11323339.html"));			    				
				    				startActivity(intent);
				    			}
				    			else{
				    				Intent intent = new Intent(
				    				Intent.ACTION_VIEW,
				    				Uri.parse("http://play.google.com/store/apps/details?id="
				    						+ packegname01));			    				
				    				startActivity(intent);
				    			}
			    			}

			    		}
				}
			   });
	  
	  if (appInstalledOrNot(packegname01)) {
		  fithiwaybg.setBackgroundResource(R.drawable.profile_link_oact);
		}
	}

	/**
	 * Reports whether a package is installed: getPackageInfo throws NameNotFoundException for an
	 * unknown package, which becomes false.
	 */
	private boolean appInstalledOrNot(String uri) {
	    PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try {
	        pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
	        app_installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}
	
	
	/**
	 * Broadcasts "_go_back_to_training_page_" before this screen closes, then finishes.
	 */
	@Override
	public void onBackPressed()
	{
		Intent bc = new Intent("_go_back_to_training_page_");
		sendBroadcast(bc);

		finish();
		System.gc();
		super.onBackPressed();
	}

	/**
	 * Converts centimetres to a feet-and-inches string. Inches are cm × 0.39370078, feet are that
	 * value divided by 12 and truncated, and the remainder is rounded to hundredths and then cut
	 * to whole inches by integer division. Example: 170 cm is 66.93 in, so 5 feet and 6.93 in,
	 * giving "5 feet 6 inch" with the localized words. HeightFTDialog compares this string with
	 * mImperialHeight, so the two must match in format.
	 */
	private String GetHeight(float Height) {
		String mHeightFt = "";
		int foot = (int) ((Height * 0.39370078f) / 12.0f);
		int inch = Math.round(((Height * 0.39370078f) % 12.0f) * 100.0f) / 100;
		mHeightFt = String.valueOf(foot) + " " + getString(R.string.feet) + " "
				+ String.valueOf(inch) + " " + getString(R.string.inch);
		return mHeightFt;
	}
	


	/**
	 * Builds and shows the birthday dialog. The wheels hold indexes, not values: the year index is
	 * year − 1900, and the month and day indexes are value − 1. The wheels start at the mTarget*
	 * values, the listeners keep the day wheel's length in step with the month and leap year, and
	 * OK accepts only a date that is not in the future.
	 */
	private void BirthdayDialog(int Year, int Month, int Day) {
		mBirthdayDialog = new Dialog(this, R.style.TANCStyle3);
		mBirthdayDialog.setContentView(R.layout.layout_profile_birthday_dialog);
		year = (WheelView) mBirthdayDialog.findViewById(R.id.year);
		month = (WheelView) mBirthdayDialog.findViewById(R.id.month);
		day = (WheelView) mBirthdayDialog.findViewById(R.id.day);

		View mOKButton = mBirthdayDialog
				.findViewById(R.id.birthday_ok_button);
		View mCancelButton = mBirthdayDialog
				.findViewById(R.id.birthday_cancel_button);
		mBirthdayDialog.show();
		mBirthdayDialog.getWindow().setGravity(Gravity.CENTER);

		Calendar mCalendar = Calendar.getInstance();
		int mYEAR = mCalendar.get(Calendar.YEAR);

		// Years run from 1900 to the current year, so the year wheel cannot move past this year.
		NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, 1900,
				mYEAR, "%d");
		yearAdapter.setItemResource(R.layout.wheel_text_item);
		yearAdapter.setItemTextResource(R.id.text);
		year.setViewAdapter(yearAdapter);
		year.setCyclic(false);

		NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this, 1, 12,
				"%d");
		monthAdapter.setItemResource(R.layout.wheel_text_item);
		monthAdapter.setItemTextResource(R.id.text);
		month.setViewAdapter(monthAdapter);
		month.setCyclic(true);
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, 31,
				"%d");
		dayAdapter.setItemResource(R.layout.wheel_text_item);
		dayAdapter.setItemTextResource(R.id.text);
		day.setViewAdapter(dayAdapter);
		day.setCyclic(true);

		// Month indices are zero-based; adjust the day wheel to the month length
		month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Month indexes 0, 2, 4, 6, 7, 9 and 11 (January, March, May, July, August,
				// October, December) get 31 days. Index 1, February, gets 29 days in a leap year
				// and 28 otherwise, and the other months get 30. Each change installs a new day
				// adapter.
				if (fouryearonetime == true) {
					if (newValue == 0 || newValue == 2 || newValue == 4
							|| newValue == 6 || newValue == 7 || newValue == 9 || newValue == 11) {
						NumericWheelAdapter dayAdapter = new NumericWheelAdapter(
								ADSettingProfileActivity.this, 1, 31, "%d");
						dayAdapter.setItemResource(R.layout.wheel_text_item);
						dayAdapter.setItemTextResource(R.id.text);
						day.setViewAdapter(dayAdapter);
						day.setCyclic(true);
					} else if (newValue == 1) {
						NumericWheelAdapter dayAdapter = new NumericWheelAdapter(
								ADSettingProfileActivity.this, 1, 29, "%d");
						dayAdapter.setItemResource(R.layout.wheel_text_item);
						dayAdapter.setItemTextResource(R.id.text);
						day.setViewAdapter(dayAdapter);
						day.setCyclic(true);
					} else {
						NumericWheelAdapter dayAdapter = new NumericWheelAdapter(
								ADSettingProfileActivity.this, 1, 30, "%d");
						dayAdapter.setItemResource(R.layout.wheel_text_item);
						dayAdapter.setItemTextResource(R.id.text);
						day.setViewAdapter(dayAdapter);
						day.setCyclic(true);
					}
				} else {
					if (newValue == 0 || newValue == 2 || newValue == 4
							|| newValue == 6 || newValue == 7 || newValue == 9 || newValue == 11) {
						NumericWheelAdapter dayAdapter = new NumericWheelAdapter(
								ADSettingProfileActivity.this, 1, 31, "%d");
						dayAdapter.setItemResource(R.layout.wheel_text_item);
						dayAdapter.setItemTextResource(R.id.text);
						day.setViewAdapter(dayAdapter);
						day.setCyclic(true);
					} else if (newValue == 1) {
						NumericWheelAdapter dayAdapter = new NumericWheelAdapter(
								ADSettingProfileActivity.this, 1, 28, "%d");
						dayAdapter.setItemResource(R.layout.wheel_text_item);
						dayAdapter.setItemTextResource(R.id.text);
						day.setViewAdapter(dayAdapter);
						day.setCyclic(true);
					} else {
						NumericWheelAdapter dayAdapter = new NumericWheelAdapter(
								ADSettingProfileActivity.this, 1, 30, "%d");
						dayAdapter.setItemResource(R.layout.wheel_text_item);
						dayAdapter.setItemTextResource(R.id.text);
						day.setViewAdapter(dayAdapter);
						day.setCyclic(true);
					}
				}
			}
		});
		// Year index is an offset from 1900; index 0 (1900) is not a leap year
		year.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A nonzero multiple of 4 marks a leap year; index 84, for example, is 1900 + 84.
				// The day wheel is rebuilt here only while February is selected; for other months
				// the flag takes effect at the next month change.
				if (newValue > 0 && newValue % 4 == 0) {
					fouryearonetime = true;
					if (month.getCurrentItem() == 1) {
						NumericWheelAdapter dayAdapter = new NumericWheelAdapter(
								ADSettingProfileActivity.this, 1, 29, "%d");
						dayAdapter.setItemResource(R.layout.wheel_text_item);
						dayAdapter.setItemTextResource(R.id.text);
						day.setViewAdapter(dayAdapter);
						day.setCyclic(true);
					}
				} else {
					fouryearonetime = false;
					if (month.getCurrentItem() == 1) {
						NumericWheelAdapter dayAdapter = new NumericWheelAdapter(
								ADSettingProfileActivity.this, 1, 28, "%d");
						dayAdapter.setItemResource(R.layout.wheel_text_item);
						dayAdapter.setItemTextResource(R.id.text);
						day.setViewAdapter(dayAdapter);
						day.setCyclic(true);
					}
				}
			}
		});
		// The wheels are positioned year first, then month, then day, so a change reported by the
		// year wheel sets the leap flag before the month wheel picks February's length.
		year.setCurrentItem(mTargetYear - 1900);
		month.setCurrentItem(mTargetMonth - 1);
		day.setCurrentItem(mTargetDay - 1);

		mOKButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Calendar mCalendar = Calendar.getInstance();
				int mYEAR = mCalendar.get(Calendar.YEAR);
				// Accepts only a date that is not after today. In the current year, the month
				// index must not exceed Calendar.MONTH (also 0-based) and the day must not exceed
				// today's day of month; any earlier year is accepted. A rejected choice just
				// closes the dialog and changes nothing.
				if ((year.getCurrentItem() + 1900) == mYEAR) {

					if (month.getCurrentItem() <= mCalendar
							.get(Calendar.MONTH)) {
						if ((day.getCurrentItem() + 1) <= mCalendar
								.get(Calendar.DAY_OF_MONTH)) {
							mBirthdayTextView.setText(String
									.valueOf(year.getCurrentItem() + 1900)
									+ "/"
									+ String.valueOf(month.getCurrentItem() + 1)
									+ "/"
									+ String.valueOf(day.getCurrentItem() + 1));
							mAgeTextView.setText(String.valueOf(GetAge(
									year.getCurrentItem() + 1900,
									month.getCurrentItem() + 1,
									day.getCurrentItem() + 1)));
							// Only the working fields and labels change here; the preferences are
							// written when done is tapped.
							mTargetYear = year.getCurrentItem() + 1900;
							mTargetMonth = month.getCurrentItem() + 1;
							mTargetDay = day.getCurrentItem() + 1;
							mTargetAge = GetAge(year.getCurrentItem() + 1900,
									month.getCurrentItem() + 1,
									day.getCurrentItem() + 1);
							mBirthdayDialog.dismiss();
						} else {
							mBirthdayDialog.dismiss();
						}
					} else {
						mBirthdayDialog.dismiss();
					}
				} else if ((year.getCurrentItem() + 1900) < mYEAR) {
					mBirthdayTextView.setText(String.valueOf(year
							.getCurrentItem() + 1900)
							+ "/"
							+ String.valueOf(month.getCurrentItem() + 1)
							+ "/" + String.valueOf(day.getCurrentItem() + 1));
					mAgeTextView.setText(String.valueOf(GetAge(
							year.getCurrentItem() + 1900,
							month.getCurrentItem() + 1,
							day.getCurrentItem() + 1)));
					mTargetYear = year.getCurrentItem() + 1900;
					mTargetMonth = month.getCurrentItem() + 1;
					mTargetDay = day.getCurrentItem() + 1;
					mTargetAge = GetAge(year.getCurrentItem() + 1900,
							month.getCurrentItem() + 1,
							day.getCurrentItem() + 1);
					mBirthdayDialog.dismiss();
				} else {
					mBirthdayDialog.dismiss();
				}
			}
		});

		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mBirthdayDialog.dismiss();
			}
		});
	}

	/**
	 * Returns the age in whole years for a birth date with a 1-based month, measured against
	 * today. The same calendar year gives 0. Otherwise the year difference is reduced by one if
	 * this year's birthday has not come yet, that is, a later month, or the same month with a
	 * later day. Example: birth month 8, current month 5 and a 30-year gap give 29; the same month
	 * and day as today give 30.
	 */
	public static int GetAge(int Year, int Month, int Day) {

		int mAge = 0;
		Calendar mCalendar = Calendar.getInstance();
		int mYEAR = mCalendar.get(Calendar.YEAR);
		int mMONTH = mCalendar.get(Calendar.MONTH) + 1;
		int mDAY = mCalendar.get(Calendar.DAY_OF_MONTH);

		if (mYEAR == Year) {

			mAge = 0;

		} else {

			if (Month > mMONTH) {

				mAge = mYEAR - Year - 1;

			} else if (Month == mMONTH && mDAY >= Day) {

				mAge = mYEAR - Year;

			} else if (Month == mMONTH && mDAY < Day) {

				mAge = mYEAR - Year - 1;

			} else if (Month < mMONTH) {

				mAge = mYEAR - Year;

			} else {

				mAge = mYEAR - Year - 1;

			}

		}

		return mAge;
	}

	/**
	 * Kilogram picker over 20..150. The wheel index is kg − 20, so 60 kg starts at index 40, and
	 * OK stores index + 20 as the new weight.
	 */
	private void WeightKGSDialog() {
		mWeightKGSDialog = new Dialog(this, R.style.TANCStyle3);
		mWeightKGSDialog.setContentView(R.layout.layout_profile_weight_dialog);

		View mOKButton = mWeightKGSDialog
				.findViewById(R.id.weight_ok_button);
		View mCancelButton = mWeightKGSDialog
				.findViewById(R.id.weight_cancel_button);
		final WheelView mWeightWheelView = (WheelView) mWeightKGSDialog
				.findViewById(R.id.weight);
		NumericWheelAdapter mWeightAdapter = new NumericWheelAdapter(this, 20,
				150, "%d");
		mWeightAdapter.setItemResource(R.layout.wheel_weightkgs_item);
		mWeightAdapter.setItemTextResource(R.id.text);
		mWeightWheelView.setViewAdapter(mWeightAdapter);
		// The cast truncates, so 59.87 kg, as produced by the pound dialog, starts at index 39 (59
		// kg).
		mWeightWheelView.setCurrentItem((int) (mTargetWeight - 20));
		mWeightWheelView.setCyclic(false);

		mWeightKGSDialog.show();
		mOKButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				float weight = mWeightWheelView.getCurrentItem() + 20;

				mTargetWeight = weight;
				mWeightTextView.setText(String.valueOf((int) mTargetWeight)
						+ " " + getString(R.string.kgs));

				mWeightKGSDialog.dismiss();
			}
		});

		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mWeightKGSDialog.dismiss();
			}
		});
	}

	/**
	 * Pound picker over 44..331 that still stores kilograms. The start index is kg × 2.2046225 −
	 * 44, truncated: 60 kg is 132.28 lb, giving index 88. OK converts index + 44 pounds back with
	 * 0.45359236, so 132 lb becomes 59.87 kg, while the label shows the whole pounds picked.
	 */
	private void WeightLBSDialog() {
		mWeightLBSDialog = new Dialog(this, R.style.TANCStyle3);
		mWeightLBSDialog.setContentView(R.layout.layout_profile_weight_dialog);

		View mOKButton = mWeightLBSDialog.findViewById(R.id.weight_ok_button);
		View mCancelButton = mWeightLBSDialog
				.findViewById(R.id.weight_cancel_button);
		final WheelView mWeightWheelView = (WheelView) mWeightLBSDialog
				.findViewById(R.id.weight);
		NumericWheelAdapter mWeightAdapter = new NumericWheelAdapter(this, 44,
				331, "%d");
		mWeightAdapter.setItemResource(R.layout.wheel_weightlbs_item);
		mWeightAdapter.setItemTextResource(R.id.text);
		mWeightWheelView.setViewAdapter(mWeightAdapter);
		mWeightWheelView.setCurrentItem((int) (mTargetWeight * 2.2046225f - 44));
		mWeightWheelView.setCyclic(false);

		mWeightLBSDialog.show();
		mOKButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				float weight2 = mWeightWheelView.getCurrentItem() + 44;

				mTargetWeight = weight2 * 0.45359236f;
				mWeightTextView.setText(String.valueOf((int) weight2) + " "
						+ getString(R.string.lbs));

				mWeightLBSDialog.dismiss();
			}
		});

		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mWeightLBSDialog.dismiss();
			}
		});
	}

	/**
	 * Centimetre picker over 100..200. The index is cm − 100, so 170 cm starts at 70. Unlike the
	 * weight dialogs, OK also writes "Height" to preferences straight away, as a float string such
	 * as "170.0", before done is tapped.
	 */
	private void HeightCMDialog() {
		mHeightDialog = new Dialog(this, R.style.TANCStyle3);
		mHeightDialog.setContentView(R.layout.layout_profile_height_dialog);

		final WheelView mHeightWheelView = (WheelView) mHeightDialog
				.findViewById(R.id.height);

		View mOKButton = mHeightDialog.findViewById(R.id.height_ok_button);
		View mCancelButton = mHeightDialog.findViewById(R.id.height_cancel_button);
		

		NumericWheelAdapter mHeightAdapter = new NumericWheelAdapter(this, 100,
				200, "%d");
		mHeightAdapter.setItemResource(R.layout.wheel_heightcm_item);
		mHeightAdapter.setItemTextResource(R.id.text);
		mHeightWheelView.setViewAdapter(mHeightAdapter);
		mHeightWheelView.setCurrentItem((int) (mTargetHeight - 100));;
		mHeightWheelView.setCyclic(false);

		mHeightDialog.show();

		mOKButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				float height = mHeightWheelView.getCurrentItem()+100;
				
				 SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			        SharedPreferences.Editor editor = settings.edit();
					editor.putString("Height", String.valueOf((float) (mHeightWheelView.getCurrentItem() + 100)));
					 System.out.println("mHeightAdapter.getItemResource()" + height);
					 System.out.println("Height" + mHeightWheelView.getCurrentItem() + 100.0f );
					editor.commit();
				mTargetHeight = height;
				mHeightTextView.setText(String.valueOf((int) mTargetHeight)
						+ getString(R.string.cm));
				mHeightDialog.dismiss();
			}
		});

		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mHeightDialog.dismiss();
			}
		});

	}

	/**
	 * Finds the mImperialHeight entry whose text equals GetHeight of the current height and
	 * returns its index, or 0 when no entry matches.
	 */
	private int GetFTNumber(String Height) {
		for (int i = 0; i < mImperialHeight.length; i++) {
			if (GetHeight(mTargetHeight).equals(mImperialHeight[i])) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Feet-and-inches picker backed by HeightAdapter. The start item is found by comparing
	 * GetHeight(mTargetHeight) with each display string; when none matches, the wheel is not
	 * positioned. OK writes the "Height" preference straight away and shows the result again
	 * through GetHeight.
	 */
	private void HeightFTDialog() {
		mHeightDialog = new Dialog(this, R.style.TANCStyle3);
		mHeightDialog.setContentView(R.layout.layout_profile_height_dialog);

		View mOKButton = mHeightDialog.findViewById(R.id.height_ok_button);
		View mCancelButton = mHeightDialog.findViewById(R.id.height_cancel_button);
		final WheelView mHightWheelView = (WheelView) mHeightDialog
				.findViewById(R.id.height);
		mHightWheelView.setVisibleItems(5);
		mHightWheelView.setViewAdapter(new HeightAdapter(this));

		// Set current value
		for (int i = 0; i < mImperialHeight.length; i++) {
			if (GetHeight(mTargetHeight).equals(mImperialHeight[i])) {
				mHightWheelView.setCurrentItem(i);
				break;
			}
		}

		mHeightDialog.show();

		mOKButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Treats item i as 39 + i inches converted to centimetres: item 0 is 99.06 cm, and
				// item 27 is 66 in, 167.64 cm.
				float height = (mHightWheelView.getCurrentItem()) * 2.54f + 99.06f;
				System.out.println("mHightWheelView.getCurrentItem()" + mHightWheelView.getCurrentItem()  );
				
				 SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			        SharedPreferences.Editor editor = settings.edit();
					editor.putString("Height", String.valueOf(mHightWheelView.getCurrentItem()*2.54f + 99.06f));
					System.out.println("Height" + height);
					editor.commit();
				mTargetHeight = height;
				mHeightTextView.setText(String.valueOf(GetHeight(mTargetHeight)));

				mHeightDialog.dismiss();
			}
		});

		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mHeightDialog.dismiss();
			}
		});
	}  

	/**
	 * Wheel adapter whose items are the mImperialHeight strings. The item count is the array
	 * length, and getItem sets the text on the inflated wheel_heightft_item row itself.
	 */
	private class HeightAdapter extends AbstractWheelTextAdapter {

		protected HeightAdapter(Context context) {
			super(context, R.layout.wheel_heightft_item, NO_RESOURCE);
			setItemTextResource(R.id.height_ft_textview);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView mTextView = (TextView) view
					.findViewById(R.id.height_ft_textview);
			mTextView.setText(mImperialHeight[index]);
			return view;
		}

		@Override
		public int getItemsCount() {
			return mImperialHeight.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return mImperialHeight[index];
		}
	}

	/**
	 * Handles three request codes: REQUEST_OAUTH, then CAMERA and PHOTO. The camera and gallery
	 * branches need non-null data and swallow every exception, so a failure part-way skips the
	 * remaining steps without any message.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		switch (requestCode) {
		case (REQUEST_OAUTH):
			if (resultCode == Activity.RESULT_OK) {
				mmfUserLogged();
			} else if (resultCode == 2) {
				// Result code 2 counts as a login error; the errorCode extra defaults to 0 and is
				// formatted into login_error_msg.
				int code = data.getIntExtra("errorCode", 0);
				userLoginError(getString(R.string.login_error_msg,code));
			}
			break;
		}

		// Camera result: the bitmap in the "data" extra is written to a new private file named
		// "ss", a random number from 0 to 41, the timestamp and ".jpg". The file is then shown,
		// stored as PhotoPath and uploaded, so each capture gets its own file name.
		if (requestCode == CAMERA && data != null) {
			Bitmap bitmap;
			FileOutputStream out;
			Date date = new Date();
			SimpleDateFormat sdFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String strDate = sdFormat.format(date);
			Random ran = new Random();
			String sss = null;
			try {
				sss = "ss" + ran.nextInt(42) + strDate + ".jpg";
				bitmap = (Bitmap) data.getExtras().get("data");
				out = openFileOutput(sss, Context.MODE_PRIVATE); // 建立檔案
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out); // 寫入檔案
				File file = getFileStreamPath(sss);
				File full_path = new File(file.getPath());
				ImageView mImageView = (ImageView) findViewById(R.id.profile_photo_imageView);
				mImageView.setImageBitmap(bitmap);
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("PhotoPath", full_path.getAbsolutePath());
				editor.commit();

				Session session = Session.sharedSession(getApplicationContext());
				session.updateUserData(null, full_path, null);
			} catch (Exception e) {
			}
		} else if (requestCode == PHOTO && data != null) {
			// Gallery result: the picture is saved as a JPEG in private app storage; that path is
			// stored and uploaded.
			Uri uri = data.getData();
			ContentResolver cr = ADSettingProfileActivity.this
					.getContentResolver();
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory
						.decodeStream(cr.openInputStream(uri));
				ImageView mImageView = (ImageView) findViewById(R.id.profile_photo_imageView);
				mImageView.setImageBitmap(bitmap);
				// The fixed file name means each gallery pick overwrites the previous copy.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, openFileOutput("gallery_photo.jpg", Context.MODE_PRIVATE));
				File full_path = getFileStreamPath("gallery_photo.jpg");
				Log.e("full_path", uri.getPath());
				Log.e("full_path", full_path.getAbsolutePath());
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("PhotoPath", full_path.getAbsolutePath());
				editor.commit();

				Session session = Session.sharedSession(getApplicationContext());
				session.updateUserData(null, full_path, null);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Sets the Mmdk icon from Mmdk.isUserLoggedIn; called after a REQUEST_OAUTH result and after a
	 * logout from the Mmdk toggle.
	 */
	private void mmfUserLogged() {
		ImageView mmf_iv = (ImageView)mContext.findViewById(R.id.mmf_activity);
		if (!Mmdk.isUserLoggedIn()) {
			mmf_iv.setImageResource(R.drawable.profile_mmf);
		} else {
			mmf_iv.setImageResource(R.drawable.profile_mmf_authed);
		}		
	}
	
	/**
	 * Shows a one-button error dialog; the button only closes it.
	 */
	private void userLoginError(String msg) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	
	        }
	    };
		
	    new AlertDialog.Builder(this).
	    setTitle(R.string.login_error).
	    setMessage(msg).setNeutralButton(R.string.ok, listener).
	    create().show();
	}

	@Override
	public void onResume() {	
	    super.onResume();

	    Session session = Session.sharedSession(getApplicationContext());
	    // With stored credentials, a silent login runs. Its callback sets the logout button, shows
	    // the account email, and wires the RunKeeper and VelvaDex toggles. Each toggle
	    // restarts this screen, or refreshes the icon, after a change.
	    if (session.isReadyForlogin(null, null)){
	    	session.trySilenceLogin(new ResponseCallback() {
				
				@Override
				public void call(Session session, JSONObject response) {
					// The logged-in UI is shown only after a successful login.
					if (response == null || !response.optBoolean("success")) {
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Besides the changes mLoginResponseCallback makes, this path also
							// sets the button text to the logout string.
							Button btn = (Button)mContext.findViewById(R.id.profile_log_button);
							btn.setBackgroundResource(R.drawable.setting_profile_logout_btn);
							btn.setText(getResources().getString(R.string.logout));
							
							Preference pref = new Preference(mContext);
							TextView tv = (TextView)mContext.findViewById(R.id.account_textView1);
							tv.setVisibility(View.VISIBLE);
							tv = (TextView)mContext.findViewById(R.id.account_textView);
							tv.setText(pref.getEmail());
							
							ImageView runkeeper_iv = (ImageView)mContext.findViewById(R.id.runkeeper_activity);
							ImageView mmf_iv = (ImageView)mContext.findViewById(R.id.mmf_activity);
							
							final RunKeeper rk = new RunKeeper(mContext);
							new MMF(mContext);
							
					        if (rk.isActivitied()) {									        	
					        	runkeeper_iv.setImageResource(R.drawable.profile_runkeeper_activitied);
							}
							
							if (Mmdk.isUserLoggedIn()) {								
								mmf_iv.setImageResource(R.drawable.profile_mmf_activitied);
							}

							runkeeper_iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Deactivating authorizes and then deauthorizes rk, clears all
									// WebView cookies and restarts the screen so the icons are
									// redrawn; activating restarts the screen only when
									// authorization succeeds.
									if (rk.isActivitied()) {	
										rk.auth();
									    rk.deAuth();	
										
										CookieManager.getInstance().removeAllCookie();
										Intent intent = new Intent(mContext, ADSettingProfileActivity.class);
										mContext.startActivity(intent);
										mContext.finish();
									} else {
										rk.auth(new RunKeeper.OnRunkeeperAuthFinishedListener() {
											
											@Override
											public void onAuthFinished(boolean success) {
												if (success){
													Intent intent = new Intent(mContext, ADSettingProfileActivity.class);
													mContext.startActivity(intent);
													mContext.finish();
												}
											}
										});
									}
									
								}
							});
							
							mmf_iv.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// When Mmdk.loginUser returns false, the login_error_fail
									// dialog is shown; logging out refreshes the icon through
									// mmfUserLogged.
									if (!Mmdk.isUserLoggedIn()) {
										if (!Mmdk.loginUser(1, ADSettingProfileActivity.this)) {
											userLoginError(getString(R.string.login_error_fail));
										}
									} else {
										Mmdk.logoutUser();
										mmfUserLogged();
									}
									
								}
							});

						}
					});
					
				}
			});
	    }
	    else if (session.getSessionState() == SessionState.OPENED) {
	    	// With no silent login available but a session already open, only the button image
	    	// switches to logout.
	    	Button btn = (Button)mContext.findViewById(R.id.profile_log_button);
			btn.setBackgroundResource(R.drawable.setting_profile_logout_btn);
	    }
	}
	
	/**
	 * "photo_download_completed" rereads PhotoPath and shows the file when it exists, skipping an
	 * empty or missing path without a message; "profile_update_completed" restarts this activity
	 * so every field is reloaded from preferences.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("photo_download_completed".equals(action)) {
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
                mPhotoPath = settings.getString("PhotoPath", "");
                if (!mPhotoPath.equals("")) {
        			File file = new File(mPhotoPath);
        			if (file.exists()) {
        				Bitmap bitmap = BitmapFactory.decodeFile(mPhotoPath);
        				ImageView image_view = (ImageView)mContext.findViewById(R.id.profile_photo_imageView);
        				image_view.setImageBitmap(bitmap);
        			}
        		}
            } else if ("profile_update_completed".equals(action)) {
        		Intent reopen = new Intent(mContext, ADSettingProfileActivity.class);
        		startActivity(reopen);
        		finish();
            }
        }
    };
    
    /**
     * Unregisters the receiver registered in onCreate; a receiver still registered when the
     * activity is destroyed would leak it.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(mReceiver);
    }
    

    /**
     * Replaces this screen with the login screen by starting ADProfileLoginActivity and finishing
     * this activity.
     */
    private void showUserLoginView() {
		Intent mIntent = new Intent(mContext, ADProfileLoginActivity.class);
		startActivity(mIntent);
		finish();
		System.gc();
	}
	
}
