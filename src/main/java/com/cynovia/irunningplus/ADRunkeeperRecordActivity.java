/*
 * Shows a list of recent RunKeeper fitness activities: each time the screen resumes it shows a
 * loading dialog, requests an activity feed and then fetches one activity summary at a time. Each
 * summary is turned into display values and appended to a set of parallel lists that share one
 * index, and the inner adapter reads those lists by row position. The next summary request starts
 * from the callback of the previous one, so rows arrive in feed order. The chain ends when every
 * feed item has a row or when a summary comes back missing. When the metric preference is off,
 * distances and speeds are converted to miles only at display time.
 */
package com.cynovia.irunningplus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.irunningplus.runkeeper.FitnessActivityFeed;
import com.cynovia.irunningplus.runkeeper.FitnessActivityItem;
import com.cynovia.irunningplus.runkeeper.FitnessActivitySummary;
import com.cynovia.irunningplus.runkeeper.RunKeeper;
import com.cynovia.irunningplus.utils.PreferenceHelper;

import java.util.ArrayList;

public class ADRunkeeperRecordActivity extends Activity
{
	Activity mContext = null;
	
	/**
	 * Shown in onResume and dismissed when the summary chain ends, when a summary is null, or on
	 * pause; cancelling it finishes the whole activity.
	 */
	ProgressDialog mSpinner = null;
	MyAdapter mMyAdapter = null;
	
	private ListView mListView;
	TextView mTitleTextView;
	
	RunKeeper mRunKeeper = null;
	/**
	 * Holds the feed from the latest request and stays null until the first feed callback;
	 * requestWorkoutSummary treats null as nothing left to load.
	 */
	FitnessActivityFeed mFitnessActivityFeed = null;
	
	/**
	 * Parallel lists: index i in each list describes the i-th feed item. The size of
	 * mMachineTypeArrayList doubles as the count of loaded summaries and as the adapter's row
	 * count, so it must grow together with the other lists.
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
	ArrayList<Float> mClimbArrayList = new ArrayList<Float>();
	ArrayList<Float> mAvgPaceArrayList = new ArrayList<Float>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_adirunningplus_record);
		
		mContext = this;
		
		mRunKeeper = new RunKeeper(mContext);
		// The RunKeeper instance is created and authorised here because onResume, which always
		// follows onCreate, sends its requests through it.
		mRunKeeper.auth();
		
		mMyAdapter = new MyAdapter(mContext);
		
		mListView = (ListView) findViewById(R.id.listView1);
		
		// The adapter is attached while the lists are empty, so the list shows no rows until the
		// first summary triggers notifyDataSetChanged.
		mListView.setAdapter(mMyAdapter);
		
		mSpinner = new ProgressDialog(mContext);
        mSpinner.requestWindowFeature(1);
        mSpinner.setMessage(getString(R.string.loading_));
        mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() 
        {
            public void onCancel(DialogInterface dialog) 
            {
            	ADRunkeeperRecordActivity.this.finish();
            }
        });
		
		mTitleTextView = (TextView)findViewById(R.id.activities_title_textView);
		mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/AndaleMono.ttf"));
		mTitleTextView.setText(R.string.runkeeper_activities);
		
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		mSpinner.show();
		
		// Each resume requests a fresh feed. The lists are cleared inside the callback rather than
		// before the request, so the old rows stay visible until the new feed arrives. Clearing
		// them also makes the summary chain restart at index 0.
		mRunKeeper.requestActivityFeed(25, new RunKeeper.OnRKFeedRequestCompletedListener() 
		{
			public void onFeedRequestCompleted(FitnessActivityFeed feed) 
			{
				mFitnessActivityFeed = feed;
				
				mMachineTypeArrayList.clear();
				mDateArrayList.clear();
				mStartTimeArrayList.clear();
				mEndTimeArrayList.clear();
				mTimeMinuteArrayList.clear();
				mTimeSecondArrayList.clear();
				mDistanceArrayList.clear();
				mCaloriesArrayList.clear();
				mAvgSpeedArrayList.clear();
				mClimbArrayList.clear();
				mAvgPaceArrayList.clear();
				
				requestWorkoutSummary();
			}
		});
	}
	
	// Requests the summaries one after another until every feed item has been loaded
	protected void requestWorkoutSummary()
	{
		int pos = 0;
		
		// The next position equals the number of rows already stored, because each successful
		// summary appends one entry to each list. For example, with a 3-item feed and 2 rows
		// loaded, pos is 2; once 3 rows are loaded, the else branch ends the chain.
		if(mFitnessActivityFeed != null && mMachineTypeArrayList.size() < mFitnessActivityFeed.getItems().size())
		{
			pos = mMachineTypeArrayList.size();
		}
		else
		{
			// Reached once every feed item has a row, including when the feed is empty or failed.
			// The loading dialog is also dismissed when a summary request returns nothing.
			mSpinner.dismiss();
			return;
		}
		
		FitnessActivityItem item = mFitnessActivityFeed.getItems().get(pos);
		
        // The callback for this item's URI either appends a row and moves on to the next item, or
        // stops the chain when the summary is null.
        mRunKeeper.requestActivitySummary(item.getUri(), new RunKeeper.OnRKSummaryRequestCompletedListener() 
        {
            public void onSumaryRequestCompleted(FitnessActivitySummary summary) 
            {
            	
            	if(summary != null)
            	{
            		// The cast applies to the duration before the division, so whole seconds are
            		// split. For example, 1865 s gives min 31 and sec 5, which the row shows as
            		// "31:5" because there is no zero padding.
            		int min = (int) summary.getDuration() / 60;
            		int sec = (int) summary.getDuration() % 60;
            		
            		// Total distance is converted from metres to kilometres, for example 5230 m
            		// becomes 5.23 km.
            		float distance = (float)summary.getTotal_distance() / 1000.0f;
            		
            		float avg_spd = 0;
            		
            		// The guard skips the division for zero-length activities, so their average
            		// speed stays 0.
            		if(summary.getDuration() > 0.0)
            		{
            			// Kilometres divided by hours gives km/h: 5.23 / (1865 / 3600 ≈ 0.518) ≈
            			// 10.10 km/h.
            			avg_spd = (float) ((distance) / (summary.getDuration() / (3600.0 )));
            		}
            		
            		// All of these lists except the pace list get one entry per summary, which
            		// keeps their indexes aligned with the feed order.
            		mMachineTypeArrayList.add(summary.getEquipment());
        			mDateArrayList.add(summary.getDateString());
	    			mStartTimeArrayList.add(summary.getStartTimeString());
	    			mEndTimeArrayList.add(summary.getEndTimeString());
	    			mTimeMinuteArrayList.add(String.valueOf(min));
	    			mTimeSecondArrayList.add(String.valueOf(sec));
	    			mCaloriesArrayList.add((int)summary.getTotal_calories());
            		mDistanceArrayList.add(distance);
            		mAvgSpeedArrayList.add(avg_spd);
            		mClimbArrayList.add((float)summary.getClimb());
            		    			            		            		
        			// The appends above must happen before this call, since the next position is
        			// read from the list size; the next item is requested before the refresh below
        			// is posted.
        			requestWorkoutSummary();
            		
            		// The data-set change is posted to the UI thread so the ListView is told about
            		// the new row from the thread that draws it.
            		runOnUiThread(new Runnable()
            		{
						@Override
						public void run() 
						{
			    			mMyAdapter.notifyDataSetChanged();
						}
            		});
            	}
            	else
            	{
            		// Without a summary the chain cannot advance, so the loading dialog is closed.
            		mSpinner.dismiss();
            	}
            }
        });
	}
	
	@Override
	public void onPause()
	{
		// The dialog is closed whenever the activity leaves the foreground; onResume shows it
		// again and restarts loading from a new feed.
		mSpinner.dismiss();
		super.onPause();
	}
	
	public void onBackPressed()
	{
		// finish() and a garbage-collection request run before the default back handling.
		finish();
		System.gc();
		super.onBackPressed();
	}
	
	/**
	 * Builds one row per loaded summary by reading the outer activity's parallel lists at the row
	 * position.
	 */
	public class MyAdapter extends BaseAdapter 
	{
		private LayoutInflater mLayoutInflater;
		static final String FONT_FILE = "fonts/Letter Gothic Std Bold.ttf";
		
		public MyAdapter(Context ctx) 
		{
			mLayoutInflater = LayoutInflater.from(ctx);
		}

		/**
		 * The row count follows the number of loaded summaries, not the feed size, so rows appear
		 * one by one as the summaries arrive.
		 */
		public int getCount() 
		{
			return mMachineTypeArrayList.size();
		}
				
		/**
		 * Caches the row's view lookups. It is stored as the row's tag, so recycled rows skip
		 * findViewById.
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
		}

		/**
		 * Row data is read straight from the outer lists by position, so no item object or stable
		 * id is provided.
		 */
		public Object getItem(int position) 
		{
			return null;
		}

		public long getItemId(int position) 
		{
			return 0;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
						
			// Inflation happens only when there is no recycled row to reuse. Fonts and imperial
			// unit labels are set only at this point, so recycled rows keep whatever was applied
			// when they were first created.
			if(convertView == null) 
			{
				convertView = mLayoutInflater.inflate(R.layout.layout_activities_list_row, null);
				holder = new ViewHolder();
				
				// ~~~~~ initialize Text View ~~~~~
				holder.mTitleTextView = (TextView) convertView.findViewById(R.id.title_textView);
				
				holder.mTimeTitleTextView = (TextView) convertView.findViewById(R.id.time_title_textView);
				holder.mDistanceTitleTextView = (TextView) convertView.findViewById(R.id.distance_title_textView);
				holder.mCaloriesTitleTextView = (TextView) convertView.findViewById(R.id.calories_title_textView);
				holder.mAvgSpeedTitleTextView = (TextView) convertView.findViewById(R.id.avgspeed_title_textView);
				holder.mClimbTitleTextView = (TextView) convertView.findViewById(R.id.climb_title_textView);
				holder.mAvgPaceTitleTextView = (TextView) convertView.findViewById(R.id.avgpace_title_textView);
				
				holder.mTimeTextView = (TextView) convertView.findViewById(R.id.time_textView);
				holder.mDistanceTextView = (TextView) convertView.findViewById(R.id.distance_textView);
				holder.mCaloriesTextView = (TextView) convertView.findViewById(R.id.calories_textView);
				holder.mAvgSpeedTextView = (TextView) convertView.findViewById(R.id.avgspeed_textView);
				holder.mClimbTextView = (TextView) convertView.findViewById(R.id.climb_textView);
				holder.mAvgPaceTextView = (TextView) convertView.findViewById(R.id.avgpace_textView);
				
				holder.mTimeUnitTextView = (TextView) convertView.findViewById(R.id.time_unit_textView);
				holder.mDistanceUnitTextView = (TextView) convertView.findViewById(R.id.distance_unit_textView);
				holder.mCaloriesUnitTextView = (TextView) convertView.findViewById(R.id.calories_unit_textView);
				holder.mAvgSpeedUnitTextView = (TextView) convertView.findViewById(R.id.avgspeed_unit_textView);
				holder.mClimbUnitTextView = (TextView) convertView.findViewById(R.id.climb_unit_textView);
				holder.mAvgPaceUnitTextView = (TextView) convertView.findViewById(R.id.avgpace_unit_textView);
				
				// ~~~~~ init typeface of text views ~~~~~
				holder.mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(),FONT_FILE));
				
				holder.mTimeTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mDistanceTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mCaloriesTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mAvgSpeedTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mClimbTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mAvgPaceTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				
				holder.mTimeUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mDistanceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mCaloriesUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mAvgSpeedUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mClimbUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mAvgPaceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				
				holder.mTimeTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mDistanceTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mCaloriesTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mAvgSpeedTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				holder.mAvgPaceTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf"));
				
				// With the metric preference off, the unit labels are replaced with mile-based
				// strings; otherwise they keep the text from the layout.
				if(!PreferenceHelper.getInstance().isMetric())
				{
					holder.mDistanceUnitTextView.setText(R.string.mi);
					holder.mAvgSpeedUnitTextView.setText(R.string.mph);
					holder.mClimbUnitTextView.setText(R.string.mi);
					holder.mAvgPaceUnitTextView.setText(R.string.min_mi);
				}
				
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Title format is "equipment date start-end", all taken from the same index.
			holder.mTitleTextView.setText(mMachineTypeArrayList.get(position)+" "+mDateArrayList.get(position)+" "+mStartTimeArrayList.get(position)+"-"+mEndTimeArrayList.get(position));
						
			SpannableString mSpannableStringSpeed = new SpannableString(mTimeMinuteArrayList.get(position)+":"+mTimeSecondArrayList.get(position));
			// The bold span covers the whole string, from 0 to its length.
			mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.mTimeTextView.setText(mSpannableStringSpeed);						
						
			SpannableString mSpannableString3 = new SpannableString(String.valueOf(mCaloriesArrayList.get(position)));
			mSpannableString3.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableString3.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.mCaloriesTextView.setText(mSpannableString3);
			
			if(!PreferenceHelper.getInstance().isMetric())
			{
				// Kilometres are multiplied by the miles-per-km factor and rounded to one decimal:
				// 5.23 × 0.6213712 ≈ 3.2498, times 10 is 32.498, which rounds to 32, giving 3.2.
				float distanceMile = (float)mDistanceArrayList.get(position) * 0.6213712f;			
				distanceMile = ((float)(Math.round(distanceMile*10))/(float)10);
				
				// Speed uses the same factor and rounding: 10.095 km/h × 0.6213712 ≈ 6.273, times
				// 10 rounds to 63, giving 6.3 mph.
				float avgSpeedMile = (float)mAvgSpeedArrayList.get(position) * 0.6213712f;
				avgSpeedMile = ((float)(Math.round(avgSpeedMile*10))/(float)10);
				
				SpannableString mSpannableString1 = new SpannableString(String.valueOf(distanceMile));
				mSpannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableString1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mDistanceTextView.setText(mSpannableString1);		
				
				SpannableString mSpannableString2 = new SpannableString(String.valueOf(avgSpeedMile));
				mSpannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableString2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mAvgSpeedTextView.setText(mSpannableString2);	
				
				// Climb is stored in metres, so it is converted to kilometres before miles.
				float climbMile = (float)mClimbArrayList.get(position) / 1000.0f * 0.6213712f;
				// One decimal in the default locale; for example, 120 m becomes 0.12 km, which is
				// 0.0746 mi and shows as "0.1".
				holder.mClimbTextView.setText(String.format("%.1f", climbMile));
				
				// The average pace list is never filled, so only use it when a value exists
				if(position < mAvgPaceArrayList.size())
				{
					float avgPaceMile = (float)mAvgPaceArrayList.get(position) * 0.6213712f;
					holder.mAvgPaceTextView.setText(String.format("%.1f", avgPaceMile));
				}
			}
			else
			{
				// Stored distance and speed are already in km and km/h, so they are only rounded
				// to one decimal, for example 5.23 becomes 5.2.
				float distanceKm = (float)mDistanceArrayList.get(position);			
				distanceKm = ((float)(Math.round(distanceKm*10))/(float)10);
				
				float avgSpeedKmh = (float)mAvgSpeedArrayList.get(position);
				avgSpeedKmh = ((float)(Math.round(avgSpeedKmh*10))/(float)10);
				
				// The climb value is shown here in the stored unit, metres. The imperial branch
				// converts it to miles.
				float climbKm = (float)mClimbArrayList.get(position);
				
				SpannableString mSpannableString1 = new SpannableString(String.valueOf(distanceKm));
				mSpannableString1.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableString1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mDistanceTextView.setText(mSpannableString1);		
				
				SpannableString mSpannableString2 = new SpannableString(String.valueOf(avgSpeedKmh));
				mSpannableString2.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableString2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.mAvgSpeedTextView.setText(mSpannableString2);	
								
				// Shows the stored metres with one decimal, for example 120 becomes "120.0".
				holder.mClimbTextView.setText(String.format("%.1f", climbKm));
			}
			
			// This line runs after both unit branches, so every row's pace field ends up showing
			// "N/A", replacing any value set in the imperial branch.
			holder.mAvgPaceTextView.setText("N/A");			
			
			return convertView;
		}
	}
}
