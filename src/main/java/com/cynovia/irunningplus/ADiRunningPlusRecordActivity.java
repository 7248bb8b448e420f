/*
 * Lists the workout records stored in the local database and lets the user pick records and delete
 * them through a remote delete session. Nine parallel lists hold one column each, and the same
 * index across them is one record. RunningAsyncTask empties those lists on the UI thread, reads
 * every row into its own lists on a background thread, then copies them back and refreshes
 * MyAdapter. onResume registers a broadcast receiver and starts a load, while onPause unregisters
 * it and cancels any pending load. Selected records are kept as "date startTime:00" keys, which
 * are built the same way in selectAllButtonPressed and getView.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.irunningplus.adapi.ADDeleteWorkout;
import com.cynovia.irunningplus.adapi.Session;
import com.cynovia.irunningplus.iroute.ADDatabaseAdapter;
import com.cynovia.irunningplus.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import ui.ADCPage02;

/**
 * Owns the shared record lists, the delete-mode state, the progress dialog and at most one pending
 * load task, which MyAdapter, the receiver and RunningAsyncTask all use.
 */
public class ADiRunningPlusRecordActivity extends Activity{

	/**
	 * Index i in each of these nine lists describes the same database row, in cursor order.
	 * getCount uses only mMachineTypeArrayList, so all nine must stay the same length; they are
	 * only ever cleared and refilled together.
	 */
	ArrayList<String> mMachineTypeArrayList = new ArrayList<String>();
	ArrayList<String> mDateArrayList = new ArrayList<String>();
	ArrayList<String> mStartTimeArrayList = new ArrayList<String>();
	ArrayList<String> mEndTimeArrayList = new ArrayList<String>();
	ArrayList<String> mTimeMinuteArrayList = new ArrayList<String>();
	ArrayList<String> mTimeSecondArrayList = new ArrayList<String>();
	ArrayList<Float> mDistanceArrayList = new ArrayList<Float>();
	ArrayList<Integer> mCaloriesArrayList = new ArrayList<Integer>();
	ArrayList<Float> mAvgSpeedArrayList = new ArrayList<Float>();
	
	TextView mTitleTextView;
	private ListView mListView;
	
	String PREFS_NAME = "ProfileData";
	private Button mDeleteButton = null, mDeleteConfirmButton = null, mCancelDeletionButton = null, mSelectAllButton = null, mBackButton = null;
	MyAdapter mMyAdapter = null;
	/**
	 * Holds keys of the records chosen for deletion, each made of the date, a space, the trimmed
	 * start time and ":00". For example, a start time of " 07:30" gives a key ending in
	 * "07:30:00". The list is passed as-is to ADDeleteWorkout.delete.
	 */
	public List<String>	mSelectedItems = new ArrayList<String>();
    /**
     * When this is true, getView shows each row's toggle and restores its checked state from
     * mSelectedItems.
     */
    public boolean mIsDeleteMode = false;
    
    
    private ADDatabaseAdapter mADDatabaseAdapter;
    Cursor mListCursor;
    /**
     * A null value means no load is pending or running. It is read and written under a lock on the
     * activity's class object, which onPause also uses.
     */
    AsyncTask<Void, String, Void> mLoadingDataTask = null;
	/**
	 * One dialog is shared by loads and deletions. Because it is not cancelable, the user cannot
	 * dismiss it while work is pending.
	 */
	ProgressDialog mProgressDialog = null;
	
	private ImageButton ImageButton01 = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*Stop Screen Turn-off*/
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_adirunningplus_record);
		
		getSharedPreferences(PREFS_NAME, 0);
		
		mTitleTextView = (TextView)findViewById(R.id.activities_title_textView);
		mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/AndaleMono.ttf"));
		mTitleTextView.setText(R.string.irunning_activities);
		
		mListView = (ListView)findViewById(R.id.listView1);
		mDeleteButton = (Button)findViewById(R.id.activities_btn_delete);
		mDeleteConfirmButton = (Button)findViewById(R.id.activities_btn_delete_confirm);
		mCancelDeletionButton = (Button)findViewById(R.id.activities_btn_cancel_deletion);
		mSelectAllButton = (Button)findViewById(R.id.activities_btn_select_all);
		mBackButton = (Button)findViewById(R.id.activities_btn_back);
		ImageButton01 = (ImageButton)findViewById(R.id.ImageButton01);
		
		// The adapter reads the activity's lists directly. It is attached to mListView later, from
		// doInBackground, and not here.
		mMyAdapter = new MyAdapter(this);
		
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.loading_));
		
		//Switch to ADCPage02 and close this page
		ImageButton01.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The new page opens without a transition, and finish removes this page from the
				// back stack.
				Intent intent = new Intent(ADiRunningPlusRecordActivity.this, ADCPage02.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// The receiver is only registered while the activity is resumed, and unregisterReceiver in
		// onPause undoes this registration.
		IntentFilter intent = new IntentFilter();
		intent.addAction("__Pull_Workout_Completed_Notification__");
		registerReceiver(mReceiver, intent);
		
		// Every resume reloads the list from scratch.
		startLoadingWorkouts();
	}
	
	/**
	 * A new task is created only when none is pending, so a call made during a load, such as a
	 * broadcast arriving mid-load, does nothing. Execution is delayed by 500 ms on a Timer thread
	 * and then handed back to the UI thread, because AsyncTask.execute must be called on the main
	 * thread.
	 */
	protected void startLoadingWorkouts() {
		synchronized (getClass()) {
			if (mLoadingDataTask == null) {
				mLoadingDataTask = new RunningAsyncTask();
				final AsyncTask<Void, String, Void> task = mLoadingDataTask;
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The field is compared with this timer's task because onPause may
								// have cancelled, cleared or replaced the task during the delay.
								if (mLoadingDataTask == task)
									task.execute();
							}
						});
					}
				}, 500);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This must pair with the registerReceiver call in onResume; unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		unregisterReceiver(mReceiver);
		
		synchronized (getClass()) {
			if (mLoadingDataTask != null) {
				// A cancelled task does not run onPostExecute, so the lists keep whatever
				// onPreExecute left, which is empty, until the next load. If the task was still
				// waiting out its 500 ms delay, clearing the field makes the timer's identity
				// check fail, so it never starts.
				mLoadingDataTask.cancel(true);
				mLoadingDataTask = null;
			}
		}
		// A cancelled load never dismisses its dialog; the next onResume loads and shows it again.
		mProgressDialog.dismiss();
	}

	public void backButtonPressed(View view) {
    	onBackPressed();
    }
	
	/**
	 * Enters delete mode: the delete and back buttons are swapped for confirm, cancel and
	 * select-all, the selection is emptied, and the list is redrawn so every row shows its toggle.
	 */
	public void deleteButtonPressed(View view) {
    	mDeleteButton.setVisibility(View.INVISIBLE);
    	mBackButton.setVisibility(View.INVISIBLE);
    	mDeleteConfirmButton.setVisibility(View.VISIBLE);
    	mCancelDeletionButton.setVisibility(View.VISIBLE);
    	mSelectAllButton.setVisibility(View.VISIBLE);
    	mSelectedItems.clear();
    	mIsDeleteMode = true;
    	mMyAdapter.notifyDataSetChanged();
    }
    
    public void deleteConfirmButtonPressed(View view) {

    	// With nothing selected, no request is sent and the screen stays in delete mode.
    	if (mSelectedItems.size() == 0)
    		return;
    	
    	mProgressDialog.show();
    	
    	// The response is not inspected, so any answer from the session ends delete mode and
    	// reloads the list from the local database. mSelectedItems is not cleared here; the next
    	// deleteButtonPressed clears it.
    	ADDeleteWorkout.sharedSession(this).delete(mSelectedItems, new Session.ResponseCallback() {
			@Override
			public void call(Session session, JSONObject response) {
				//	Leave delete mode once the deletion has answered
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						mDeleteButton.setVisibility(View.VISIBLE);
				    	mBackButton.setVisibility(View.VISIBLE);
				    	mDeleteConfirmButton.setVisibility(View.INVISIBLE);
				    	mCancelDeletionButton.setVisibility(View.INVISIBLE);
				    	mSelectAllButton.setVisibility(View.INVISIBLE);
				    	mIsDeleteMode = false;
				    	mProgressDialog.dismiss();
				    	// The reload shows whatever the local database holds after the deletion.
				    	startLoadingWorkouts();
					}
				});				
			}
		});
    }
    
    /**
     * Leaves delete mode without touching mSelectedItems. Stale keys do not carry over, because
     * deleteButtonPressed clears the list on the next entry.
     */
    public void cancelDeletionButtonPressed(View view) {

    	mDeleteButton.setVisibility(View.VISIBLE);
    	mBackButton.setVisibility(View.VISIBLE);
    	mDeleteConfirmButton.setVisibility(View.INVISIBLE);
    	mCancelDeletionButton.setVisibility(View.INVISIBLE);
    	mSelectAllButton.setVisibility(View.INVISIBLE);
    	mIsDeleteMode = false;
    	mMyAdapter.notifyDataSetChanged();
    }
    
    /**
     * Rebuilds the selection from every loaded record, using the same key format as getView so
     * that contains() matches each row's toggle. For example, three loaded records give three
     * keys. The loop uses the size of mStartTimeArrayList, which equals the size of mDateArrayList
     * because the lists are parallel.
     */
    public void selectAllButtonPressed(View view) {
    	
    	mSelectedItems.clear();
    	for (int i=0;i<mStartTimeArrayList.size();i++) {
	    	String start_time = mDateArrayList.get(i)  + " " + mStartTimeArrayList.get(i).trim() + ":00";
			
			mSelectedItems.add(start_time);
		}
    	
    	mMyAdapter.notifyDataSetChanged();
    }
    
	/**
     * for CheckedChange
     */
    final CompoundButton.OnCheckedChangeListener
    toggleButtonChangeListener = new CompoundButton.OnCheckedChangeListener() 
    {
        // Membership is flipped instead of reading isChecked, so the selection stays correct only
        // because getView detaches this listener while it restores a toggle's checked state. The
        // key is read from the toggle's tag at click time.
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
            String compare_str = (String) buttonView.getTag();

            if (contains(compare_str))
                ADiRunningPlusRecordActivity.this.remove(compare_str);
            else
                mSelectedItems.add(compare_str);
        }
    };
    
    private void remove(String compareValue)
    {
        // Only the first occurrence is removed, and a key that is not present leaves the list
        // unchanged.
        int index = mSelectedItems.indexOf(compareValue);
        if (index >= 0)
            mSelectedItems.remove(index);
    }

    private boolean contains(String compareValue)
    {
        return mSelectedItems.contains(compareValue);
    }
	
    /**
     * Builds rows from the activity's parallel lists by position alone; getItem and getItemId
     * carry no data.
     */
    public class MyAdapter extends BaseAdapter 
	{
		private LayoutInflater	mLayoutInflater;
		
		public MyAdapter(Context context)
		{
			mLayoutInflater = LayoutInflater.from(context);
		}
		
		//Tell Listview row number you want.
		public int getCount()
		{
			return mMachineTypeArrayList.size();
		}

		public Object getItem(int position) 
		{
			return null;
		}

		public long getItemId(int position) 
		{
			return 0;
		}

		/**
		 * Rows are mapped in reverse order, so the record loaded last is shown first. For example,
		 * with 5 records, position 0 reads index 4 and position 4 reads index 0.
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			//show the records in reverse of the order they were loaded
			final int tmp_position = mMachineTypeArrayList.size() - position - 1;
			ViewHolder viewHolder = null;
			// Views are inflated and cached in a ViewHolder only when there is no recycled row.
			// Typefaces and unit labels are set once per inflated row, so a recycled row keeps the
			// units it was created with.
			if(convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.layout_activities_list_row, null);
				
				viewHolder = new ViewHolder();
				viewHolder.mTitleTextView = (TextView)convertView.findViewById(R.id.title_textView);
				viewHolder.mTimeTitleTextView = (TextView)convertView.findViewById(R.id.time_title_textView);
				viewHolder.mDistanceTitleTextView = (TextView)convertView.findViewById(R.id.distance_title_textView);
				viewHolder.mCaloriesTitleTextView = (TextView)convertView.findViewById(R.id.calories_title_textView);
				viewHolder.mAvgSpeedTitleTextView = (TextView)convertView.findViewById(R.id.avgspeed_title_textView);
				viewHolder.mClimbTitleTextView = (TextView)convertView.findViewById(R.id.climb_title_textView);
				viewHolder.mAvgPaceTitleTextView = (TextView)convertView.findViewById(R.id.avgpace_title_textView);
				viewHolder.mTimeTextView = (TextView)convertView.findViewById(R.id.time_textView);
				viewHolder.mDistanceTextView = (TextView)convertView.findViewById(R.id.distance_textView);
				viewHolder.mCaloriesTextView = (TextView)convertView.findViewById(R.id.calories_textView);
				viewHolder.mAvgSpeedTextView = (TextView)convertView.findViewById(R.id.avgspeed_textView);
				viewHolder.mClimbTextView = (TextView)convertView.findViewById(R.id.climb_textView);
				viewHolder.mAvgPaceTextView = (TextView)convertView.findViewById(R.id.avgpace_textView);
				viewHolder.mTimeUnitTextView = (TextView)convertView.findViewById(R.id.time_unit_textView);
				viewHolder.mDistanceUnitTextView = (TextView)convertView.findViewById(R.id.distance_unit_textView);
				viewHolder.mCaloriesUnitTextView = (TextView)convertView.findViewById(R.id.calories_unit_textView);
				viewHolder.mAvgSpeedUnitTextView = (TextView)convertView.findViewById(R.id.avgspeed_unit_textView);
				viewHolder.mClimbUnitTextView = (TextView)convertView.findViewById(R.id.climb_unit_textView);
				viewHolder.mAvgPaceUnitTextView = (TextView)convertView.findViewById(R.id.avgpace_unit_textView);
				viewHolder.mToggleButtonSelect = (ToggleButton)convertView.findViewById(R.id.toggleButtonSelect);
								
				viewHolder.mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Letter Gothic Std Bold.ttf"));
				viewHolder.mTimeTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mDistanceTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mCaloriesTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mAvgSpeedTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mClimbTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mAvgPaceTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mTimeUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mDistanceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mCaloriesUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mAvgSpeedUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mClimbUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mAvgPaceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mTimeTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mDistanceTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mCaloriesTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				viewHolder.mAvgSpeedTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
				
				// In imperial mode the unit labels are replaced; in metric mode they keep the
				// defaults from the layout.
				if(PreferenceHelper.getInstance().isMetric() == false)
				{
					viewHolder.mDistanceUnitTextView.setText(R.string.mi);
					viewHolder.mAvgSpeedUnitTextView.setText(R.string.mph);
					viewHolder.mClimbUnitTextView.setText(R.string.mi);
					viewHolder.mAvgPaceUnitTextView.setText(R.string.min_mi);
				}

				convertView.setTag(viewHolder);
			}
			else
			{
				//get exist object 
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			//Show "workout Type Date Start_time-End_time"
			viewHolder.mTitleTextView.setText(mMachineTypeArrayList.get(tmp_position) + " " + mDateArrayList.get(tmp_position) + " " + mStartTimeArrayList.get(tmp_position) + "-" + mEndTimeArrayList.get(tmp_position));
			//Show "min:sec"
			SpannableString mSpannableStringSpeed = new SpannableString(mTimeMinuteArrayList.get(tmp_position) + ":" + mTimeSecondArrayList.get(tmp_position));
			// The bold span covers the whole minute:second text.
			mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.mTimeTextView.setText(mSpannableStringSpeed);
			//show calories
			SpannableString mSpannableStringSpeed3 = new SpannableString(String.valueOf(mCaloriesArrayList.get(tmp_position)));
			mSpannableStringSpeed3.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed3.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			viewHolder.mCaloriesTextView.setText(mSpannableStringSpeed3);
			
			/*Convert km to miles when not metric*/
			if(PreferenceHelper.getInstance().isMetric() == false)
			{	
				// Multiplying by 0.6213712 converts kilometres to miles, so the stored values are
				// taken to be metric.
				float tmp_dist = (float)mDistanceArrayList.get(tmp_position)*0.6213712f;
				
				// This rounds to one decimal place: Math.round returns an int, which is cast to
				// float before dividing by 10. For example, 5.0 km becomes 3.106856, then
				// 31.06856, then 31, then 3.1.
				tmp_dist = (float)Math.round(tmp_dist*10)/10;

				float tmp_spd = (float)mAvgSpeedArrayList.get(tmp_position)*0.6213712f;
				
				tmp_spd = (float)Math.round(tmp_spd*10)/10;
				
				SpannableString mSpannableStringSpeed2 = new SpannableString(String.valueOf(tmp_dist));
				mSpannableStringSpeed2.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.mDistanceTextView.setText(mSpannableStringSpeed2);
				SpannableString mSpannableStringSpeed4 = new SpannableString(String.valueOf(tmp_spd));
				mSpannableStringSpeed4.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed4.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.mAvgSpeedTextView.setText(mSpannableStringSpeed4);
			}
			else 
			{
				float tmp_dist = (float)mDistanceArrayList.get(tmp_position);
				float tmp_spd = (float)mAvgSpeedArrayList.get(tmp_position);
				
				// The same one-decimal rounding is applied without conversion. For example, 4.26
				// becomes 42.6, then 43, then 4.3.
				tmp_dist = (float)Math.round(tmp_dist*10)/10;
				tmp_spd = (float)Math.round(tmp_spd*10)/10;
				
				SpannableString mSpannableStringSpeed2 = new SpannableString(String.valueOf(tmp_dist));
				mSpannableStringSpeed2.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.mDistanceTextView.setText(mSpannableStringSpeed2);
				SpannableString mSpannableStringSpeed4 = new SpannableString(String.valueOf(tmp_spd));
				mSpannableStringSpeed4.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed4.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				viewHolder.mAvgSpeedTextView.setText(mSpannableStringSpeed4);
			}
			
			//If Delete mode, Show check box.
			if(mIsDeleteMode == true)
			{
				//detach the listener while the checked state is restored
				viewHolder.mToggleButtonSelect.setOnCheckedChangeListener(null);
				
				// Builds the key in the same format as selectAllButtonPressed, so rows selected in
				// either way match each other.
				String start_time = mDateArrayList.get(tmp_position)  + " " + mStartTimeArrayList.get(tmp_position).trim() + ":00";
				
				//if selected, show check box status
				if(contains(start_time))
				{
					// The listener is detached at this point, so restoring the state here does not
					// add or remove the key.
					viewHolder.mToggleButtonSelect.setChecked(true);
				}
				else
				{
					viewHolder.mToggleButtonSelect.setChecked(false);
				}
                //Set checkbox Tag
				viewHolder.mToggleButtonSelect.setOnCheckedChangeListener(toggleButtonChangeListener);
                // The tag is reset on every bind, so a recycled toggle reports this row's key and
                // not the key of the row it last showed.
                viewHolder.mToggleButtonSelect.setTag(start_time);
                
				viewHolder.mToggleButtonSelect.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE keeps the toggle's space, so the row layout does not shift between
				// modes.
				viewHolder.mToggleButtonSelect.setVisibility(View.INVISIBLE);
			}
			//Climb and average pace are not shown
			viewHolder.mAvgPaceTextView.setText("N/A");
			viewHolder.mClimbTextView.setText("N/A");
			return convertView;
		}
		
		/**
		 * Caches a row's child views; each one is stored as the row's tag and looked up again on
		 * recycling.
		 */
		class ViewHolder
		{
			TextView mTitleTextView;
			TextView mTimeTitleTextView;
			TextView mDistanceTitleTextView;
			TextView mCaloriesTitleTextView;
			TextView mAvgSpeedTitleTextView;
			TextView mClimbTitleTextView;
			TextView mAvgPaceTitleTextView;
			TextView mTimeTextView;
			TextView mDistanceTextView;
			TextView mCaloriesTextView;
			TextView mAvgSpeedTextView;
			TextView mClimbTextView;
			TextView mAvgPaceTextView;
			TextView mTimeUnitTextView;
			TextView mDistanceUnitTextView;
			TextView mCaloriesUnitTextView;
			TextView mAvgSpeedUnitTextView;
			TextView mClimbUnitTextView;
			TextView mAvgPaceUnitTextView;
			public ToggleButton mToggleButtonSelect;
					
		}
	}	
    
    //Reload workouts when the pull-completed broadcast arrives
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// Reloads only for the pull-completed action, which is also the only action in the filter
		// set up in onResume.
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("__Pull_Workout_Completed_Notification__")) {
				startLoadingWorkouts();
			}
		}
	};
	
	//Use AsyncTask to show sql data
	class RunningAsyncTask extends AsyncTask<Void, String, Void>
	{
		// Rows read in doInBackground; copied into the shared lists on the UI thread.
		private final ArrayList<String> mLoadedMachineType = new ArrayList<String>();
		private final ArrayList<String> mLoadedDate = new ArrayList<String>();
		private final ArrayList<String> mLoadedStartTime = new ArrayList<String>();
		private final ArrayList<String> mLoadedEndTime = new ArrayList<String>();
		private final ArrayList<String> mLoadedTimeMinute = new ArrayList<String>();
		private final ArrayList<String> mLoadedTimeSecond = new ArrayList<String>();
		private final ArrayList<Float> mLoadedDistance = new ArrayList<Float>();
		private final ArrayList<Integer> mLoadedCalories = new ArrayList<Integer>();
		private final ArrayList<Float> mLoadedAvgSpeed = new ArrayList<Float>();

		/**
		 * Runs on the UI thread. It appends the background rows to the lists that onPreExecute
		 * emptied, refreshes the adapter, dismisses the dialog and clears mLoadingDataTask so that
		 * a later startLoadingWorkouts can create a new task.
		 */
		@Override
		protected void onPostExecute(Void result)
		{
			mMachineTypeArrayList.addAll(mLoadedMachineType);
			mDateArrayList.addAll(mLoadedDate);
			mStartTimeArrayList.addAll(mLoadedStartTime);
			mEndTimeArrayList.addAll(mLoadedEndTime);
			mTimeMinuteArrayList.addAll(mLoadedTimeMinute);
			mTimeSecondArrayList.addAll(mLoadedTimeSecond);
			mDistanceArrayList.addAll(mLoadedDistance);
			mCaloriesArrayList.addAll(mLoadedCalories);
			mAvgSpeedArrayList.addAll(mLoadedAvgSpeed);
			mMyAdapter.notifyDataSetChanged();
			mProgressDialog.dismiss();
			
			synchronized (getClass()) {
				if (mLoadingDataTask != null) {
					mLoadingDataTask = null;
				}
			}
		}
		
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, so the dialog is visible while rows are
			// being read.
			mProgressDialog.show();
			
			// The lists are cleared on the UI thread before onPostExecute refills them. Each load
			// therefore replaces the previous rows instead of appending to them.
			mMachineTypeArrayList.clear();
			mDateArrayList.clear();
			mStartTimeArrayList.clear();
			mEndTimeArrayList.clear();
			mTimeMinuteArrayList.clear();
			mTimeSecondArrayList.clear();
			mDistanceArrayList.clear();
			mCaloriesArrayList.clear();
			mAvgSpeedArrayList.clear();	
			mMyAdapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					mMyAdapter.notifyDataSetChanged();
				}
			});
		}
		
		/**
		 * Runs on a worker thread. The list view is attached through runOnUiThread because views
		 * may only be changed on the main thread. Every row is then copied into the task-owned
		 * lists and never into the shared ones.
		 */
		@Override
		protected Void doInBackground(Void... arg0) 
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					mListView.setAdapter(mMyAdapter);	
				}
			});
				
				mADDatabaseAdapter = new ADDatabaseAdapter(ADiRunningPlusRecordActivity.this);
				mADDatabaseAdapter.open();
				mListCursor = mADDatabaseAdapter.getAllSportData();
				// getColumnIndexOrThrow throws IllegalArgumentException if the query result lacks
				// any of these columns, and that ends the load with an exception.
				int col_machine_type	= mListCursor.getColumnIndexOrThrow("machine_type");
				int col_date 			= mListCursor.getColumnIndexOrThrow("date");
				int col_start_time 		= mListCursor.getColumnIndexOrThrow("start_time");
				int col_end_time 		= mListCursor.getColumnIndexOrThrow("end_time");
				int col_time_minute 	= mListCursor.getColumnIndexOrThrow("time_minute");
				int col_time_secone 	= mListCursor.getColumnIndexOrThrow("time_second");
				int col_distance 		= mListCursor.getColumnIndexOrThrow("distance");
				int col_calories 		= mListCursor.getColumnIndexOrThrow("calories");
				int col_avg_spd 		= mListCursor.getColumnIndexOrThrow("avg_speed");
				// For an empty result, moveToFirst returns false and isAfterLast is true, so the
				// loop body never runs and zero rows are loaded.
				mListCursor.moveToFirst();
	
	            while(!mListCursor.isAfterLast()) 
	            {
	            	String machine_type 	= mListCursor.getString(col_machine_type);
	            	String date 			= mListCursor.getString(col_date);
	            	String start_time 		= mListCursor.getString(col_start_time);
	            	String end_time 		= mListCursor.getString(col_end_time);
	            	String time_min 		= mListCursor.getString(col_time_minute);
	            	String time_sec 		= mListCursor.getString(col_time_secone);
	            	// The cursor converts each stored value to the requested type, so distance and
	            	// speed are read as float and calories as int.
	            	float distance 			= mListCursor.getFloat(col_distance);
	            	int calories 			= mListCursor.getInt(col_calories);
	            	float avg_spd 			= mListCursor.getFloat(col_avg_spd);
	            	
	            	mLoadedMachineType.add(machine_type);
	            	mLoadedDate.add(date);
	            	mLoadedStartTime.add(start_time);
	            	mLoadedEndTime.add(end_time);
	            	mLoadedTimeMinute.add(time_min);
	            	mLoadedTimeSecond.add(time_sec);
	            	mLoadedDistance.add(distance);
	            	mLoadedCalories.add(calories);
	            	mLoadedAvgSpeed.add(avg_spd);

	                mListCursor.moveToNext(); 
	            }
				// The database adapter is closed once all rows have been copied.
				mADDatabaseAdapter.close();
			return null;
		}	
	}

	@Override
	public void onBackPressed() {
		finish();
		System.gc();
		super.onBackPressed();
	}
}
