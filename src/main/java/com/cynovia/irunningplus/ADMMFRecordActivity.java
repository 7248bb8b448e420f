/*
 * Shows a list of workouts fetched through an MMF object. Each time the screen resumes it shows a
 * loading spinner, calls auth and then getWorkouts, and the callback refills ten parallel lists
 * and tells the adapter to redraw. The inner adapter reads those lists by row position, so entry i
 * of every list must describe the same workout. Rows show time, calories, distance, average speed
 * and average pace, converted to miles when the shared preferences are not metric. Cancelling the
 * spinner closes the screen.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynovia.irunningplus.mmf.MMF;
import com.cynovia.irunningplus.mmf.MMFWorkout;
import com.cynovia.irunningplus.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists below are written only in the workouts callback, and are read on the same screen by
 * the adapter.
 */
public class ADMMFRecordActivity extends Activity {

    private ListView 			mListView;
    Activity 					mContext = null;
    ProgressDialog 				mSpinner = null;
    MyAdapter 					mMyAdapter = null;
    /**
     * Ten parallel lists with one entry per workout, in the order the callback received them. They
     * are always cleared and appended together, so they stay the same length; the adapter's row
     * count comes from the first one.
     */
    ArrayList<String> 			mMachineTypeArrayList = new ArrayList<String>();
    ArrayList<String> 			mDateArrayList = new ArrayList<String>();
    ArrayList<String> 			mStartTimeArrayList = new ArrayList<String>();
    ArrayList<String> 			mEndTimeArrayList = new ArrayList<String>();
    /**
     * Minutes and seconds are kept as plain strings with no zero padding, so 125 seconds is stored
     * as "2" and "5" and shown as "2:5".
     */
    ArrayList<String> 			mTimeMinuteArrayList = new ArrayList<String>();
    ArrayList<String> 			mTimeSecondArrayList = new ArrayList<String>();
    ArrayList<Float> 			mDistanceArrayList = new ArrayList<Float>();
    ArrayList<Integer> 			mCaloriesArrayList = new ArrayList<Integer>();
    ArrayList<Float> 			mAvgSpeedArrayList = new ArrayList<Float>();
    ArrayList<Float> 			mAvgPaceArrayList = new ArrayList<Float>();

    TextView					mTitleTextView;

    @Override
    protected void onCreate( Bundle savedInstanceState ) 
    {
        super.onCreate( savedInstanceState );

        // The screen stays on while this activity is in front.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        setContentView( R.layout.activity_adirunningplus_record );

        mContext = ADMMFRecordActivity.this;
        // The adapter exists before any data arrives, so the list starts empty (count 0) until the
        // callback fills the lists.
        mMyAdapter = new MyAdapter( mContext );

        mListView = (ListView)findViewById( R.id.listView1 );
        mListView.setAdapter( mMyAdapter );

        // One dialog is built here and reused by every onResume, which calls show on it again.
        mSpinner = new ProgressDialog( mContext );
        mSpinner.requestWindowFeature( Window.FEATURE_NO_TITLE );
        mSpinner.setMessage( getString( R.string.loading_ ) );
        // Cancelling the loading dialog, for example with the back key, ends the activity rather
        // than leaving an empty list.
        mSpinner.setOnCancelListener( new DialogInterface.OnCancelListener() 
        {
            public void onCancel( DialogInterface arg0 ) 
            {
                finish();
            }
        });

        mTitleTextView = (TextView)findViewById( R.id.activities_title_textView );
        mTitleTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/AndaleMono.ttf" ) );
        mTitleTextView.setText( R.string.mmf_activities );

    }
    
    @Override 
    public void onResume()
    {
        super.onResume();
		
        // The spinner stays up until the workouts callback runs or the screen pauses, and cancelling it closes the
        // screen. A request that never calls back leaves the spinner showing until the user
        // cancels.
        mSpinner.show();

        // A new MMF object is made on every resume, and auth is called on it before getWorkouts,
        // so coming back to this screen fetches the workouts again.
        MMF mMfitness = new MMF( mContext );
		mMfitness.auth();
		mMfitness.getWorkouts( new MMF.OnGetWorkoutsRequestCompletedListener() 
		{
			@Override
	        public void onGetWorkoutsRequestCompleted( List<MMFWorkout> listWorkout )
			{
				// Clearing first means a repeat resume replaces the rows instead of appending a
				// second copy of every workout.
				mMachineTypeArrayList.clear();
				mDateArrayList.clear();
				mStartTimeArrayList.clear();
				mEndTimeArrayList.clear();
                mTimeMinuteArrayList.clear();
                mTimeSecondArrayList.clear();
				mDistanceArrayList.clear();
				mCaloriesArrayList.clear();
				mAvgSpeedArrayList.clear();
				mAvgPaceArrayList.clear();
                
				for( MMFWorkout item : listWorkout )
				{
                    int time_taken 				= item.getTime_taken();
                    // Total seconds are split by integer division and remainder, for example 3725
                    // gives 62 and 5, so minutes are not capped at 59.
                    int i_min                 	= time_taken / 60;
                    int i_sec                 	= time_taken % 60;
                        
                    String min               	= String.valueOf( i_min );
                    String sec               	= String.valueOf( i_sec );
                    
                    mMachineTypeArrayList.add( item.getWorkout_type_name() );
                    mDateArrayList.add( item.getWorkout_date() );
                    mStartTimeArrayList.add( item.getWorkout_start_time() );
                    mEndTimeArrayList.add( item.getWorkout_end_time() );
                    mTimeMinuteArrayList.add( min ); 
                    mTimeSecondArrayList.add( sec ); 
                    mCaloriesArrayList.add( item.getCalories_burned() );
                    mDistanceArrayList.add( item.getDistance() );
                    mAvgSpeedArrayList.add( item.getAvg_speed() );
                    mAvgPaceArrayList.add( item.getAvg_pace() );
				}
				
				// Only after all ten lists are refilled does the ListView ask again for getCount
				// and getView, so no row is drawn from half-filled lists.
				mMyAdapter.notifyDataSetChanged();
				mSpinner.dismiss();
			}
		});

    }
    
    @Override
    public void onPause()
    {
        // The dialog is dismissed before the activity pauses so it is not left showing over a
        // window that is going away.
        mSpinner.dismiss();
        super.onPause();
    }

    @Override
    public void onBackPressed() 
    {
    	// The activity is finished directly, then the default back handling runs, which also ends
    	// this activity.
    	finish();
    	System.gc();
    	super.onBackPressed();
    }
        
    /**
     * Binds each row straight from the outer activity's lists by position.
     */
    public class MyAdapter extends BaseAdapter 
    {
        private LayoutInflater mLayoutInflater;

        public MyAdapter( Context context ) 
        {
            mLayoutInflater = LayoutInflater.from( context );
        }

        /**
         * Rows are never looked up as objects, so getItem returns null and getItemId returns 0 for
         * every position.
         */
        @Override
        public Object getItem( int position ) 
        {
            return null;
        }

        @Override
        public int getCount() 
        {
        	// The row count comes from the machine-type list alone, so every other list must hold
        	// at least this many entries or getView fails on get(position).
        	return mMachineTypeArrayList.size();
        }

        @Override
        public long getItemId( int position ) 
        {
            return 0;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent ) 
        {
            final ViewHolder holder;
            // Views are inflated and their fonts set only when no recycled view is offered. The
            // looked-up views are stored in the tag so a recycled row skips the findViewById
            // calls.
            if( convertView == null ) 
            {
                convertView = mLayoutInflater.inflate( R.layout.layout_activities_list_row, null );

                holder = new ViewHolder();

                holder.mTitleTextView 			= (TextView)convertView.findViewById( R.id.title_textView );
                holder.mTimeTitleTextView	 	= (TextView)convertView.findViewById( R.id.time_title_textView );
                holder.mDistanceTitleTextView	= (TextView)convertView.findViewById( R.id.distance_title_textView );
                holder.mCaloriesTitleTextView	= (TextView)convertView.findViewById( R.id.calories_title_textView );
                holder.mAvgSpeedTitleTextView	= (TextView)convertView.findViewById( R.id.avgspeed_title_textView );
                holder.mClimbTitleTextView	 	= (TextView)convertView.findViewById( R.id.climb_title_textView );
                holder.mAvgPaceTitleTextView	= (TextView)convertView.findViewById( R.id.avgpace_title_textView );

                holder.mTimeTextView 			= (TextView)convertView.findViewById( R.id.time_textView );
                holder.mDistanceTextView	 	= (TextView)convertView.findViewById( R.id.distance_textView );
                holder.mCaloriesTextView 		= (TextView)convertView.findViewById( R.id.calories_textView );
                holder.mAvgSpeedTextView	 	= (TextView)convertView.findViewById( R.id.avgspeed_textView );
                holder.mClimbTextView 			= (TextView)convertView.findViewById( R.id.climb_textView );
                holder.mAvgPaceTextView	 		= (TextView)convertView.findViewById( R.id.avgpace_textView );
                
                holder.mTimeUnitTextView     	= (TextView)convertView.findViewById( R.id.time_unit_textView );
                holder.mDistanceUnitTextView	= (TextView)convertView.findViewById( R.id.distance_unit_textView );
                holder.mCaloriesUnitTextView	= (TextView)convertView.findViewById( R.id.calories_unit_textView );
                holder.mAvgSpeedUnitTextView	= (TextView)convertView.findViewById( R.id.avgspeed_unit_textView );
                holder.mClimbUnitTextView	 	= (TextView)convertView.findViewById( R.id.climb_unit_textView );
                holder.mAvgPaceUnitTextView		= (TextView)convertView.findViewById( R.id.avgpace_unit_textView );
                
                // Typefaces are applied only when a row is first inflated, so a recycled row keeps
                // them without loading the fonts again.
                holder.mTitleTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Letter Gothic Std Bold.ttf" ) );
                holder.mTimeTitleTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mDistanceTitleTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mCaloriesTitleTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mAvgSpeedTitleTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mClimbTitleTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mAvgPaceTitleTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );

                holder.mTimeUnitTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mDistanceUnitTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mCaloriesUnitTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mAvgSpeedUnitTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mClimbUnitTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mAvgPaceUnitTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );

                holder.mTimeTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mDistanceTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mCaloriesTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mAvgSpeedTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );
                holder.mAvgPaceTextView.setTypeface( Typeface.createFromAsset( getAssets(), "fonts/Arial.ttf" ) );

                // Unit labels are changed only when a row is inflated, and only for the non-metric
                // case; metric rows keep the labels from the layout. The numbers below read the
                // preference again on every bind.
                if( PreferenceHelper.getInstance().isMetric() == false )
                {
                	holder.mDistanceUnitTextView.setText( R.string.mi );
                	holder.mAvgSpeedUnitTextView.setText( R.string.mph );
                	holder.mClimbUnitTextView.setText( R.string.mi );
                	holder.mAvgPaceUnitTextView.setText( R.string.min_mi );
                }
                
                convertView.setTag( holder );
            } 
            else 
            {
                holder = (ViewHolder)convertView.getTag();
            }
            
            // The title joins machine type, date and the start to end times, for example "type
            // date 10:00-10:30".
            holder.mTitleTextView.setText( mMachineTypeArrayList.get(position) + " " 
            							+ mDateArrayList.get(position) + " " 
            							+ mStartTimeArrayList.get(position) + "-"
            							+ mEndTimeArrayList.get(position)
            							);
            // The same variable is reused for every styled value. Each span covers the whole
            // string so the entire number is bold.
            SpannableString mSpannableStringSpeed = new SpannableString( mTimeMinuteArrayList.get(position) + ":" 
                                                                        + mTimeSecondArrayList.get(position ));
            mSpannableStringSpeed.setSpan( new StyleSpan( android.graphics.Typeface.BOLD ), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
            holder.mTimeTextView.setText( mSpannableStringSpeed );
            
            mSpannableStringSpeed = new SpannableString( String.valueOf(mCaloriesArrayList.get(position)) );
            mSpannableStringSpeed.setSpan( new StyleSpan( android.graphics.Typeface.BOLD ), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
            holder.mCaloriesTextView.setText( mSpannableStringSpeed );
            
            
            // Non-metric: distance and speed are multiplied by 0.6213712 (miles per kilometre) and
            // rounded to one decimal.
            if( PreferenceHelper.getInstance().isMetric() == false ) // mile
            {
            	// Example: 10.0 becomes 6.213712, then round(62.13712) = 62, which is divided by
            	// 10 to show 6.2.
            	float fDistance = mDistanceArrayList.get(position).floatValue() * 0.6213712f;
            	fDistance = (float)Math.round( fDistance * 10.0f ) / 10.0f;
            	
            	float fAvgSpeed = mAvgSpeedArrayList.get(position).floatValue() * 0.6213712f;
            	fAvgSpeed = (float)Math.round( fAvgSpeed * 10.0f ) / 10.0f;

            	// Pace is time per distance, so it is divided by the factor instead of multiplied:
            	// 6.0 per km gives about 9.656, shown as 9.7 by the format below. It is not
            	// rounded first, unlike distance and speed.
            	float fAvgPace = mAvgPaceArrayList.get(position).floatValue() / 0.6213712f;
                
                mSpannableStringSpeed = new SpannableString( String.valueOf( fDistance ) );
                mSpannableStringSpeed.setSpan( new StyleSpan( android.graphics.Typeface.BOLD ), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
                holder.mDistanceTextView.setText( mSpannableStringSpeed );
                mSpannableStringSpeed = new SpannableString( String.valueOf( fAvgSpeed ) );
                mSpannableStringSpeed.setSpan( new StyleSpan( android.graphics.Typeface.BOLD ), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
                holder.mAvgSpeedTextView.setText( mSpannableStringSpeed );
                // Pace is set as plain text, so unlike the other values it is not bold, and the
                // default locale's decimal separator is used.
                holder.mAvgPaceTextView.setText( String.format( "%.1f", fAvgPace ) );
            }
            else
            {
            	// Metric: values are shown as received, only rounded to one decimal the same way,
            	// for example 5.26 gives round(52.6) = 53, shown as 5.3.
            	float fDistance 	= (float)Math.round( mDistanceArrayList.get(position).floatValue() * 10.0f ) / 10.0f;
                float fAvgSpeed 	= (float)Math.round( mAvgSpeedArrayList.get(position).floatValue() * 10.0f ) / 10.0f;
            	float fAvgPace 		= mAvgPaceArrayList.get(position).floatValue();
                
            	mSpannableStringSpeed = new SpannableString( String.valueOf( fDistance ) );
                mSpannableStringSpeed.setSpan( new StyleSpan( android.graphics.Typeface.BOLD ), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
                holder.mDistanceTextView.setText( mSpannableStringSpeed );
                mSpannableStringSpeed = new SpannableString( String.valueOf( fAvgSpeed ) );
                mSpannableStringSpeed.setSpan( new StyleSpan( android.graphics.Typeface.BOLD ), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE );
                holder.mAvgSpeedTextView.setText( mSpannableStringSpeed );
                holder.mAvgPaceTextView.setText( String.format( "%.1f", fAvgPace ) );
            }
            
            // Climb has no source in the workout data used here, so every row shows "N/A".
            holder.mClimbTextView.setText( "N/A" );

            return convertView;
        }

        /**
         * Holds the row's views in three groups: labels, values and units. It is filled once per
         * inflated row and kept in the view's tag.
         */
        class ViewHolder 
        {
            TextView 		mTitleTextView;
            TextView 		mTimeTitleTextView;
            TextView 		mDistanceTitleTextView;
            TextView 		mCaloriesTitleTextView;
            TextView 		mAvgSpeedTitleTextView;
            TextView 		mClimbTitleTextView;
            TextView 		mAvgPaceTitleTextView;
            
            TextView 		mTimeTextView;
            TextView 		mDistanceTextView;
            TextView 		mCaloriesTextView;
            TextView 		mAvgSpeedTextView;
            TextView 		mClimbTextView;
            TextView 		mAvgPaceTextView;
            
            TextView 		mTimeUnitTextView;
            TextView 		mDistanceUnitTextView;
            TextView 		mCaloriesUnitTextView;
            TextView 		mAvgSpeedUnitTextView;
            TextView 		mClimbUnitTextView;
            TextView 		mAvgPaceUnitTextView;
        }
    }

}
