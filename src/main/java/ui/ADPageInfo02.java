/*
 * Shows the stored workouts for one period in a list and lets the user select some of them and
 * delete them. onCreate reads the range bounds and the period kind from the launching Intent and
 * wires up the views. onResume registers a receiver and starts a load, and onPause unregisters it
 * and cancels any load in progress. A RunningAsyncTask queries ADDatabaseAdapter on a worker
 * thread, then on the UI thread refills nine parallel lists that MyAdapter reads by the same
 * index. In delete mode each row shows a toggle; selected rows are kept as date-and-start-time
 * keys in mSelectedItems and sent to ADDeleteWorkout, after which the list reloads.
 */
package ui;

import android.annotation.TargetApi;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cynovia.irunningplus.adapi.ADDeleteWorkout;
import com.cynovia.irunningplus.adapi.Session;
import com.cynovia.irunningplus.utils.PreferenceHelper;
import com.baidu.navisdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The shared lists and the selection are read and written only on the UI thread; the task fills
 * its own lists on a worker thread, and they are copied across afterward.
 */
public class ADPageInfo02 extends Activity {
    private ADDatabaseAdapter mADDatabaseAdapter;
    Cursor mListCursor;

    /**
     * Parallel lists with one entry per workout row in query order, so index i in every list is
     * the same row; they are cleared together in onPreExecute and filled together in
     * onPostExecute.
     */
    ArrayList<String> mMachineTypeArrayList = new ArrayList<String>();
    ArrayList<String> mDateArrayList = new ArrayList<String>();
    ArrayList<String> mStartTimeArrayList = new ArrayList<String>();
    ArrayList<String> mEndTimeArrayList = new ArrayList<String>();
    ArrayList<String> mTimeMinuteArrayList = new ArrayList<String>();
    ArrayList<String> mTimeSecondArrayList = new ArrayList<String>();
    /**
     * Distance and average speed are kept as read from the database; getView converts them to
     * miles only when the preference is not metric.
     */
    ArrayList<Float> mDistanceArrayList = new ArrayList<Float>();
    ArrayList<Integer> mCaloriesArrayList = new ArrayList<Integer>();
    ArrayList<Float> mAvgSpeedArrayList = new ArrayList<Float>();

    private ListView mListView;
    private Button mDeleteButton = null;
    private Button mDeleteConfirmButton = null;
    private Button mCancelDeletionButton = null;
    private Button mSelectAllButton = null;
    private Button mBackButton = null;
    MyAdapter mMyAdapter = null;
    /**
     * Selection keys of the form date, a space, the trimmed start time and ":00". The same string
     * is built in selectAllButtonPressed and in getView, so both must stay in step for a row to
     * show as checked.
     */
    public List<String> mSelectedItems = new ArrayList<String>();
    /**
     * Read by getView to show or hide each row's toggle; after it changes, notifyDataSetChanged is
     * needed for visible rows to redraw.
     */
    public boolean mIsDeleteMode = false;
    /**
     * Non-null from startLoadingWorkouts until onPostExecute or onPause clears it, which keeps a
     * second load from starting while one is pending or running.
     */
    AsyncTask<Void, String, Void> mLoadingDataTask = null;
    /**
     * Not cancelable, so it closes only through onPostExecute, onPause or the delete callback.
     */
    ProgressDialog mProgressDialog = null;
    String mUnit;

    /**
     * Range bounds passed unchanged to the query; dateSi picks it: 0 uses getMonthDataList, 1
     * getDayDatalist, 2 getWeekDatalist.
     */
    String datearraystatr;
    String datearrayend;
    int dateSi=0;
    TextView mTitleTextView;
    String PREFS_NAME = "ProfileData";

    RelativeLayout IrllmageButton02;
    ImageButton ImageButton01;

    /**
     * One shared instance, so getView can detach it before setting the checked state and attach it
     * again afterward. The button's tag is the row's key: a change adds the key when it is absent
     * and removes it otherwise.
     */
    final CompoundButton.OnCheckedChangeListener toggleButtonChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String tag = (String) buttonView.getTag();
            if (!contains(tag)) {
                mSelectedItems.add(tag);
            } else {
                remove(tag);
            }
        }
    };

    /**
     * Reloads when a workout pull finishes. It is registered only between onResume and onPause,
     * and the load started in onResume covers anything missed while paused.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals("__Pull_Workout_Completed_Notification__")) {
                // Does nothing if a load is already pending or running.
                startLoadingWorkouts();
            }
        }
    };

    @TargetApi(12)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras come from the launching Intent; missing keys fall back to an empty range and
        // dateSi 0.
        Bundle bun = getIntent().getExtras();

        datearraystatr = bun.getString("datearraystatr", "");
        datearrayend = bun.getString("datearrayend", "");
        dateSi = bun.getInt("dateSi",0);

        // Keeps the screen on while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.nsdk_layout_rg_selectpt_view);

        this.getSharedPreferences(PREFS_NAME, 0);



        mTitleTextView = (TextView) findViewById(com.cynovia.irunningplus.R.id.activities_title_textView);
        mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/AndaleMono.ttf"));
        mTitleTextView.setText(com.cynovia.irunningplus.R.string.irunning_activities);

        mListView = (ListView) findViewById(com.cynovia.irunningplus.R.id.listView1);

        mDeleteButton = (Button) findViewById(com.cynovia.irunningplus.R.id.activities_btn_delete);
        mDeleteConfirmButton = (Button) findViewById(com.cynovia.irunningplus.R.id.activities_btn_delete_confirm);
        mCancelDeletionButton = (Button) findViewById(com.cynovia.irunningplus.R.id.activities_btn_cancel_deletion);
        mSelectAllButton = (Button) findViewById(com.cynovia.irunningplus.R.id.activities_btn_select_all);
        mBackButton = (Button) findViewById(com.cynovia.irunningplus.R.id.activities_btn_back);
        IrllmageButton02 = (RelativeLayout) findViewById(com.cynovia.irunningplus.R.id.IrllmageButton02);
        ImageButton01 = (ImageButton)findViewById(com.cynovia.irunningplus.R.id.ImageButton01);
        // These two views are hidden on this screen.
        IrllmageButton02.setVisibility(View.INVISIBLE);
        ImageButton01.setVisibility(View.INVISIBLE);


        // Created here, but set on the ListView from doInBackground, which posts that step to the
        // UI thread.
        mMyAdapter = new MyAdapter(this);

        mProgressDialog = new ProgressDialog(this);
       mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The user cannot dismiss it; the code closes it when a load or a delete ends.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(com.cynovia.irunningplus.R.string.loading_));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intent = new IntentFilter();
        intent.addAction("__Pull_Workout_Completed_Notification__");
        // Paired with unregisterReceiver in onPause, so each resume and pause stays balanced.
        registerReceiver(mReceiver, intent);

        // Each resume reloads, since onPause cancels any load in progress.
        startLoadingWorkouts();
    }

    /** If loading tasks not started then start it */
    protected void startLoadingWorkouts() {
        // The null check and the assignment happen under one lock, the Class object of this
        // activity, so two callers cannot both create a task.
        synchronized (getClass()) {
            if (mLoadingDataTask == null) {
                final AsyncTask<Void, String, Void> task = new RunningAsyncTask();
                mLoadingDataTask = task;
                // Execution waits 500 ms on a Timer thread and is then handed back to the UI
                // thread, because an AsyncTask must be executed from the main thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onPause may have cancelled, cleared or replaced the task during
                                // the delay, so it is checked again before execute.
                                if (mLoadingDataTask == task) {
                                    task.execute(new Void[]{});
                                }
                            }
                        });

                    }
                }, 500);
            }
        }
    }

    /** Unregister the receiver and cancel the 'LoadingData' task. */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
        synchronized (getClass()) {
            if (mLoadingDataTask != null) {
                mLoadingDataTask.cancel(true);
                mLoadingDataTask = null;
            }
        }
        // A cancelled load never dismisses its dialog; the next onResume loads and shows it again.
        mProgressDialog.dismiss();
    }

    /**
     * Goes through onBackPressed below, so the activity finishes.
     */
    public void backButtonPressed(View v) {
        ADPageInfo02.this.onBackPressed();
    }

    /**
     * Enters delete mode. Delete and Back are swapped for Confirm, Cancel and Select all, the
     * selection starts empty, and rows redraw to show their toggles.
     */
    public void deleteButtonPressed(View v) {
        mDeleteButton.setVisibility(Button.INVISIBLE);
        mBackButton.setVisibility(Button.INVISIBLE);
        mDeleteConfirmButton.setVisibility(Button.VISIBLE);
        mCancelDeletionButton.setVisibility(Button.VISIBLE);
        mSelectAllButton.setVisibility(Button.VISIBLE);
        mSelectedItems.clear();
        mIsDeleteMode = true;
        mMyAdapter.notifyDataSetChanged();
    }

    public void deleteConfirmButtonPressed(View v) {
        // With nothing selected, the press is ignored and the screen stays in delete mode.
        if (mSelectedItems.size() != 0) {
            mProgressDialog.show();
            // The selected keys are passed as they stand. The reply JSON is not read, so whenever
            // the callback runs, the screen leaves delete mode and reloads.
            ADDeleteWorkout.sharedSession(this).delete(mSelectedItems,
                    new Session.ResponseCallback() {

                        @Override
                        public void call(Session session, JSONObject json) {


                            // Posted to the UI thread, since the views and the dialog may only
                            // be touched there.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Restores the normal button set, the reverse of
                                    // deleteButtonPressed.
                                    mDeleteButton.setVisibility(Button.VISIBLE);
                                    mBackButton.setVisibility(Button.VISIBLE);
                                    mDeleteConfirmButton.setVisibility(Button.INVISIBLE);
                                    mCancelDeletionButton.setVisibility(Button.INVISIBLE);
                                    mSelectAllButton.setVisibility(Button.INVISIBLE);
                                    mIsDeleteMode = false;
                                    mProgressDialog.dismiss();
                                    // The reload redraws the list from the database, so the rows
                                    // show whatever the delete left there.
                                    startLoadingWorkouts();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Leaves delete mode without sending anything. mSelectedItems is kept until
     * deleteButtonPressed clears it on the next entry.
     */
    public void cancelDeletionButtonPressed(View v) {
        mDeleteButton.setVisibility(Button.VISIBLE);
        mBackButton.setVisibility(Button.VISIBLE);
        mDeleteConfirmButton.setVisibility(Button.INVISIBLE);
        mCancelDeletionButton.setVisibility(Button.INVISIBLE);
        mSelectAllButton.setVisibility(Button.INVISIBLE);

        mIsDeleteMode = false;
        mMyAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the selection with every loaded row's key, built exactly as getView builds it; for
     * example, a start time of "07:30 " becomes the date followed by " 07:30:00". The redraw then
     * shows every toggle checked.
     */
    public void selectAllButtonPressed(View v) {
        mSelectedItems.clear();

        // Bounded by mStartTimeArrayList; mDateArrayList has the same length because the lists are
        // filled together.
        for (int i = 0; i < mStartTimeArrayList.size(); i++) {
            String start_date = mDateArrayList.get(i);
            String start_time = mStartTimeArrayList.get(i);
            // Unlike the toggle listener, this adds without checking, so two rows with the same
            // date and start time add the same key twice.
            String tag = start_date + " " + start_time.trim() + ":00";
            mSelectedItems.add(tag);
        }

        mMyAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the first matching key and does nothing when the key is absent.
     */
    private void remove(String compareValue) {
        int index = mSelectedItems.indexOf(compareValue);
        if (index >= 0) {
            mSelectedItems.remove(index);
        }
    }

    private boolean contains(String compareValue) {
        // Matching uses equals on the whole key string, so it is case- and space-sensitive.
        return mSelectedItems.contains(compareValue);
    }

    /**
     * One load. It reads rows on a worker thread into its own lists, and only onPostExecute copies
     * them into the shared lists. A task cancelled by onPause never reaches onPostExecute, so its
     * rows are dropped and the shared lists stay as onPreExecute left them.
     */
    class RunningAsyncTask extends AsyncTask<Void, String, Void> {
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

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground. The shared lists were emptied in
            // onPreExecute, so they now hold exactly this load's rows.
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

            // Closes the dialog that onPreExecute showed.
            mProgressDialog.dismiss();

            synchronized (getClass()) {
                // Clearing the field lets the next startLoadingWorkouts create a new task; a new
                // one is needed because an AsyncTask can be executed only once.
                if (mLoadingDataTask != null) {
                    mLoadingDataTask = null;
                }
            }
        }

        @Override
        protected void onPreExecute() {


            // Lists are cleared here on the UI thread, before onPostExecute refills them, so the
            // adapter never sees rows from an earlier load mixed in.
            mProgressDialog.show();

            // clear
            mMachineTypeArrayList.clear();
            mDateArrayList.clear();
            mStartTimeArrayList.clear();
            mEndTimeArrayList.clear();
            mTimeMinuteArrayList.clear();
            mTimeSecondArrayList.clear();
            mDistanceArrayList.clear();
            mCaloriesArrayList.clear();
            mAvgSpeedArrayList.clear();
            // getCount now returns 0, so the list shows empty while the query runs.
            mMyAdapter.notifyDataSetChanged();


        }

        @Override
        protected void onProgressUpdate(String... values) {
            // onProgressUpdate already runs on the UI thread, so runOnUiThread executes the
            // runnable at once.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mMyAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        protected Void doInBackground(Void... params) {

            // doInBackground runs off the UI thread, so setting the adapter is posted back to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListView.setAdapter(mMyAdapter);
                }
            });

            // A new database adapter is opened for each load and closed once the rows are read.
            mADDatabaseAdapter = new ADDatabaseAdapter(ADPageInfo02.this);
            mADDatabaseAdapter.open();

            // dateSi chooses the query, and both bounds go in as read from the Intent.
            if(dateSi==0) {
                mListCursor = mADDatabaseAdapter.getMonthDataList(datearraystatr, datearrayend);

            }

            else if(dateSi==1) {
                mListCursor = mADDatabaseAdapter.getDayDatalist(datearraystatr, datearrayend);
            }
            else if(dateSi==2) {
                mListCursor = mADDatabaseAdapter.getWeekDatalist(datearraystatr, datearrayend);
            }


            // Column indices are looked up once before the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException if the result lacks a column.
            int col_machine_type = mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_MACHINE_TYPE);
            int col_date = mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_DATE);
            int col_start_time = mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_START_TIME);
            int col_end_time = mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_END_TIME);
            int col_time_minute = mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_TIME_MINUTE);
            int col_time_secone = mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_TIME_SECOND);
            int col_distance = mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_DISTANCE);
            int col_calories = mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_CALORIES);
            int col_avg_spd = mListCursor.getColumnIndexOrThrow(ADDatabaseAdapter.KEY_AVG_SPEED);
            // On an empty cursor, moveToFirst returns false and isAfterLast is already true, so
            // the loop adds nothing and the list ends up empty.
            mListCursor.moveToFirst();

            while (!mListCursor.isAfterLast()) {

                // All nine values of a row are appended together, keeping index i the same row in
                // every list.
                mLoadedMachineType.add(mListCursor.getString(col_machine_type));
                mLoadedDate.add(mListCursor.getString(col_date));
                mLoadedStartTime.add(mListCursor.getString(col_start_time));
                mLoadedEndTime.add(mListCursor.getString(col_end_time));
                mLoadedTimeMinute.add(mListCursor.getString(col_time_minute));
                mLoadedTimeSecond.add(mListCursor.getString(col_time_secone));
                mLoadedDistance.add(mListCursor.getFloat(col_distance));
                mLoadedCalories.add(mListCursor.getInt(col_calories));
                mLoadedAvgSpeed.add(mListCursor.getFloat(col_avg_spd));

                mListCursor.moveToNext();
            }
            mADDatabaseAdapter.close();

            return null;
        }
    }

    /**
     * Holds no data of its own; it reads the activity's shared lists directly, and its count is
     * the length of mMachineTypeArrayList.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mLayoutInflater;

        public MyAdapter(Context c) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mLayoutInflater = LayoutInflater.from(c);
        }

        public int getCount() {

            return mMachineTypeArrayList.size();
        }

        /**
         * Both return fixed values; getView reads the lists directly by index instead.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are listed newest first
            int size = mMachineTypeArrayList.size();
            // Maps the list position to a reversed index; for example, with 3 rows, position 0
            // reads index 2 and position 2 reads index 0.
            final int i = (size - position) - 1;

            // A row is built only when there is no view to recycle. Fonts and unit labels are set
            // once here and kept when the view is reused.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(com.cynovia.irunningplus.R.layout.layout_activities_list_row, null);

                holder = new ViewHolder();
                holder.mTitleTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.title_textView);
                holder.mTimeTitleTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.time_title_textView);
                holder.mDistanceTitleTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.distance_title_textView);
                holder.mCaloriesTitleTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.calories_title_textView);
                holder.mAvgSpeedTitleTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.avgspeed_title_textView);
                holder.mClimbTitleTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.climb_title_textView);
                holder.mAvgPaceTitleTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.avgpace_title_textView);
                holder.mTimeTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.time_textView);
                holder.mDistanceTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.distance_textView);
                holder.mCaloriesTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.calories_textView);
                holder.mAvgSpeedTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.avgspeed_textView);
                holder.mClimbTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.climb_textView);
                holder.mAvgPaceTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.avgpace_textView);
                holder.mTimeUnitTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.time_unit_textView);
                holder.mDistanceUnitTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.distance_unit_textView);
                holder.mCaloriesUnitTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.calories_unit_textView);
                holder.mAvgSpeedUnitTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.avgspeed_unit_textView);
                holder.mClimbUnitTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.climb_unit_textView);
                holder.mAvgPaceUnitTextView = (TextView) convertView.findViewById(com.cynovia.irunningplus.R.id.avgpace_unit_textView);
                holder.mToggleButtonSelect = (ToggleButton) convertView.findViewById(com.cynovia.irunningplus.R.id.toggleButtonSelect);

                holder.mTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Letter Gothic Std Bold.ttf"));
                holder.mTimeTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mDistanceTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mCaloriesTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mAvgSpeedTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mClimbTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mAvgPaceTitleTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mTimeUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mDistanceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mCaloriesUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mAvgSpeedUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mClimbUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mAvgPaceUnitTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mTimeTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mDistanceTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mCaloriesTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));
                holder.mAvgSpeedTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf"));

                // Only the non-metric case changes the unit labels; metric rows keep the labels
                // from the layout. Because this runs only on inflation, a recycled row keeps the
                // labels chosen when it was first built.
                if(!PreferenceHelper.getInstance().isMetric()) {
                    holder.mDistanceUnitTextView.setText(com.cynovia.irunningplus.R.string.mi);
                    holder.mAvgSpeedUnitTextView.setText(com.cynovia.irunningplus.R.string.mph);
                    holder.mClimbUnitTextView.setText(com.cynovia.irunningplus.R.string.mi);
                    holder.mAvgPaceUnitTextView.setText(com.cynovia.irunningplus.R.string.min_mi);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // For example, a start of "07:30" and an end of "08:10" give the machine type, the
            // date and " 07:30-08:10".
            holder.mTitleTextView.setText(mMachineTypeArrayList.get(i) + " " + mDateArrayList.get(i) + " " + mStartTimeArrayList.get(i) + "-" + mEndTimeArrayList.get(i));
            // Minutes and seconds are shown as stored, joined by a colon and bold across the whole
            // text.
            SpannableString mSpannableStringSpeed = new SpannableString(mTimeMinuteArrayList.get(i) + ":" + mTimeSecondArrayList.get(i));
            mSpannableStringSpeed.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.mTimeTextView.setText(mSpannableStringSpeed);
            SpannableString mSpannableStringSpeed3 = new SpannableString(String.valueOf(mCaloriesArrayList.get(i)));
            mSpannableStringSpeed3.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed3.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.mCaloriesTextView.setText(mSpannableStringSpeed3);

            if(!PreferenceHelper.getInstance().isMetric()) {
                // Multiplies by 0.6213712 (kilometres to miles), then rounds to one decimal. For
                // example, 5.0 gives 3.106856, which is 31.06856 after multiplying by 10;
                // Math.round gives 31, shown as 3.1.
                float prevDistanceMiles = mDistanceArrayList.get(i) * (float) 0.6213712;
                prevDistanceMiles = Math.round(10 * prevDistanceMiles) / (float) 10.0;

                // Same conversion for speed. For example, 12.0 gives 7.456454, which is 74.56454
                // after multiplying by 10, rounds to 75, and is shown as 7.5.
                float prevAvgSpeedMiles = mAvgSpeedArrayList.get(i) * (float) 0.6213712;
                prevAvgSpeedMiles = Math.round(10 * prevAvgSpeedMiles) / (float) 10.0;

                SpannableString mSpannableStringSpeed2 = new SpannableString(String.valueOf(prevDistanceMiles));
                mSpannableStringSpeed2.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.mDistanceTextView.setText(mSpannableStringSpeed2);
                SpannableString mSpannableStringSpeed4 = new SpannableString(String.valueOf(prevAvgSpeedMiles));
                mSpannableStringSpeed4.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed4.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.mAvgSpeedTextView.setText(mSpannableStringSpeed4);
            }

            else
            {
                // Metric values are only rounded to one decimal. For example, 5.04 becomes 50.4,
                // rounds to 50, and is shown as 5.0.
                float prevTotalDistanceInKmsFloat = mDistanceArrayList.get(i);
                prevTotalDistanceInKmsFloat = Math.round(10 * prevTotalDistanceInKmsFloat) / (float) 10.0;

                float prevAvgSpeedKmh = mAvgSpeedArrayList.get(i);
                prevAvgSpeedKmh = Math.round(10 * prevAvgSpeedKmh) / (float) 10.0;

                SpannableString mSpannableStringSpeed2 = new SpannableString(String.valueOf(prevTotalDistanceInKmsFloat));
                mSpannableStringSpeed2.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.mDistanceTextView.setText(mSpannableStringSpeed2);
                SpannableString mSpannableStringSpeed4 = new SpannableString(String.valueOf(prevAvgSpeedKmh));
                mSpannableStringSpeed4.setSpan(new StyleSpan(Typeface.BOLD), 0, mSpannableStringSpeed4.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                holder.mAvgSpeedTextView.setText(mSpannableStringSpeed4);
            }


            // In delete mode the listener is detached first, so setting the checked state on a
            // recycled view does not fire it and add or remove this row's key.
            if (mIsDeleteMode) {
                holder.mToggleButtonSelect.setOnCheckedChangeListener(null);
                // Must match the key built in selectAllButtonPressed, or selected rows will not
                // show as checked.
                String start_time = mDateArrayList.get(i) + " " + mStartTimeArrayList.get(i).trim() + ":00";

                if (contains(start_time)) {
                    holder.mToggleButtonSelect.setChecked(true);
                } else {
                    holder.mToggleButtonSelect.setChecked(false);
                }
                holder.mToggleButtonSelect.setOnCheckedChangeListener(toggleButtonChangeListener);
                // toggleButtonChangeListener reads this tag as the key to add or remove.
                holder.mToggleButtonSelect.setTag(start_time);
                holder.mToggleButtonSelect.setVisibility(View.VISIBLE);
            } else {
                // Outside delete mode the toggle is hidden but still takes up its space in the
                // row.
                holder.mToggleButtonSelect.setVisibility(View.INVISIBLE);
            }
            // Pace and climb always show "N/A"; only their unit labels depend on the preference.
            holder.mAvgPaceTextView.setText("N/A");
            holder.mClimbTextView.setText("N/A");
            return convertView;
        }

        /**
         * Caches the views of one row so a recycled row skips findViewById; it is stored as the
         * row view's tag.
         */
        class ViewHolder {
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

    @Override
    public void onBackPressed() {
        // finish ends the activity, and super.onBackPressed then runs the default back handling.
        finish();
        System.gc();
        super.onBackPressed();
    }
}
