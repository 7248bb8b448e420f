/*
 * Stores workout records in a single SQLite table and answers the date-range and upload-status
 * queries the screens and sync code need. A private singleton SQLiteOpenHelper creates or upgrades
 * the table, and open() must be called before any query, because every query method uses
 * mDatabase, which stays null until then. Dates and times are stored as text and ranges use
 * BETWEEN, so filtering is plain string comparison and callers must pass bounds in the same format
 * as the stored values. Rows count as not uploaded until uploaded is 1, and updateAllRows marks
 * every row at once.
 */
package ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite wrapper
 */
public class ADDatabaseAdapter {
    /**
     * Column names; callers reading the returned cursors use these to look up columns.
     */
    public static String KEY_MACHINE_TYPE = "machine_type";
    public static String KEY_DATE = "date";
    public static String KEY_START_TIME = "start_time";
    public static String KEY_END_TIME = "end_time";
    public static String KEY_TIME_MINUTE = "time_minute";
    public static String KEY_TIME_SECOND = "time_second";
    public static String KEY_DISTANCE = "distance";
    public static String KEY_CALORIES = "calories";
    public static String KEY_AVG_SPEED = "avg_speed";
    public static String KEY_ROWID = "id";
    public static String KEY_COMMIT = "uploaded";

    public static String DATABASE_NAME = "database";
    private static final String DATABASE_CREATE =
            "create table sportdata (id integer primary key autoincrement, machine_type text, date text, start_time text,end_time text,time_minute text,time_second text,distance float,calories integer,avg_speed float, uploaded integer);";
    private static String DATABASE_TABLE = "sportdata";
    /**
     * Raising this runs onUpgrade; only the step from version 1 keeps existing rows.
     */
    private static final int DATABASE_VERSION = 2;

    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    private final Context mCtx;

    public ADDatabaseAdapter(Context ctx) {
        this.mCtx = ctx;
    }


    public synchronized ADDatabaseAdapter open() throws SQLException {
        mDatabaseHelper = DatabaseHelper.getInstance(mCtx);
        // getWritableDatabase creates the table through onCreate on first use, or runs onUpgrade
        // when the stored version is older.
        mDatabase = mDatabaseHelper.getWritableDatabase();
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public void close() {
        if (mDatabase != null) {
            mDatabase.close();
        }
        // After close, the query methods need another open() before use.
        mDatabase = null;
    }

    public long createSportData(String machine_type, String date, String start_time, String end_time,
                                String time_minute, String time_second, float distance,
                                int calories, float avg_speed) {
        // uploaded is left unset, so the new row is stored with NULL and is returned by
        // getNonCommitRows until updateAllRows runs.
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_MACHINE_TYPE, machine_type);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_START_TIME, start_time);
        initialValues.put(KEY_END_TIME, end_time);
        initialValues.put(KEY_TIME_MINUTE, time_minute);
        initialValues.put(KEY_TIME_SECOND, time_second);
        initialValues.put(KEY_DISTANCE, distance);
        initialValues.put(KEY_CALORIES, calories);
        initialValues.put(KEY_AVG_SPEED, avg_speed);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        return mDatabase.insert(DATABASE_TABLE, null, initialValues);
    }

    public Cursor getAllSportData() {
        return mDatabase.query(DATABASE_TABLE, new String[]{KEY_ROWID,
                KEY_MACHINE_TYPE, KEY_DATE, KEY_START_TIME, KEY_END_TIME, KEY_TIME_MINUTE, KEY_TIME_SECOND,
                KEY_DISTANCE, KEY_CALORIES, KEY_AVG_SPEED, KEY_COMMIT}, null, null, null, null,
                KEY_DATE + " asc, " + KEY_START_TIME + " asc");
    }

    /**
     * Treats both NULL and any value other than 1 as pending, which covers rows created before the
     * uploaded column existed.
     */
    public Cursor getNonCommitRows() {
        return mDatabase.rawQuery("select * from sportdata where uploaded is null or uploaded <> 1", null);
    }

    public Cursor getMonthData(String Cdata1, String Cdata2){
        int iy=0,im=0;
        // Cdata1 is the year and Cdata2 the month; both must be numeric or parseInt throws
        // NumberFormatException.
        im=Integer.parseInt(Cdata2);
        im++;
        iy=Integer.parseInt(Cdata1);
        if(im>12){
            iy++;
        }
        String sqlstr= "SELECT AVG("+KEY_AVG_SPEED+"),SUM("+KEY_DISTANCE+"),SUM("+KEY_CALORIES+"),SUM("+KEY_TIME_MINUTE+") FROM (SELECT " + KEY_AVG_SPEED + "," + KEY_DISTANCE + ","+KEY_CALORIES+","
              + KEY_TIME_MINUTE + " ,"+KEY_DATE+" from "+DATABASE_TABLE+" "+"WHERE date BETWEEN ? AND ?   )";
        Log.e("sqlstr", sqlstr);
        // Bounds are built as text, e.g. "2015","03" gives "2015/03/01" to "2015/03/31", so Cdata2
        // must match the stored month form. The aggregates return one row even when nothing
        // matches, holding NULLs in that case.
        return mDatabase.rawQuery(sqlstr, new String[]{Cdata1+"/"+Cdata2+"/01", Cdata1+"/"+Cdata2+"/31"});       
    }


    public Cursor getMonthDataList(String Cdata1, String Cdata2){
        int iy=0,im=0;
        im=Integer.parseInt(Cdata2);
        im++;
        iy=Integer.parseInt(Cdata1);
        if(im>12){
            iy++;
        }
        String sqlstr = "SELECT "+KEY_ROWID+","
                +KEY_MACHINE_TYPE+","+KEY_START_TIME+","+KEY_END_TIME+","+KEY_TIME_MINUTE+","+KEY_CALORIES+","+KEY_TIME_SECOND+","+KEY_DISTANCE+","+KEY_CALORIES+","+KEY_AVG_SPEED+","+KEY_COMMIT+", "+KEY_DATE+" from "+DATABASE_TABLE+" "+"WHERE date BETWEEN ? AND ?   ";
        Log.e("sqlstr", sqlstr);
        // Column order here differs from getAllSportData, so read columns by name rather than by
        // position.
        return mDatabase.rawQuery(sqlstr, new String[]{Cdata1+"/"+Cdata2+"/01", Cdata1+"/"+Cdata2+"/31"});
    }
    public Cursor getWeekData(String Cdata1, String Cdata2){

        String sqlstr="SELECT AVG("+KEY_AVG_SPEED+") ,SUM("+KEY_DISTANCE+"),SUM("+KEY_CALORIES+") ,SUM("+KEY_TIME_MINUTE+") FROM (SELECT " + KEY_AVG_SPEED + "," + KEY_DISTANCE + ","+KEY_CALORIES+","
                + KEY_TIME_MINUTE + " ,"+KEY_DATE+" from "+DATABASE_TABLE+" "+"WHERE date BETWEEN ? AND ?  )";
        Log.e("sqlstr", sqlstr);
        // Both bounds are used as given and are inclusive.
        return mDatabase.rawQuery(sqlstr, new String[]{Cdata1, Cdata2});
    }
    public Cursor getWeekDatalist(String Cdata1, String Cdata2){

        String sqlstr="SELECT "+KEY_ROWID+","
        		+KEY_MACHINE_TYPE+","+KEY_START_TIME+","+KEY_END_TIME+","+KEY_TIME_MINUTE+","+KEY_CALORIES+","+KEY_TIME_SECOND+","+KEY_DISTANCE+","+KEY_CALORIES+","+KEY_AVG_SPEED+","+KEY_COMMIT+", "+KEY_DATE+" from "+DATABASE_TABLE+" "+"WHERE date BETWEEN ? AND ?";
        Log.e("sqlstr", sqlstr);
        return mDatabase.rawQuery(sqlstr, new String[]{Cdata1, Cdata2});
    }

    public Cursor getDayData(String Cdata1, String Cdata2){

        String sqlstr="SELECT AVG("+KEY_AVG_SPEED+") ,SUM("+KEY_DISTANCE+"),SUM("+KEY_CALORIES+") ,SUM("+KEY_TIME_MINUTE+") FROM (SELECT " + KEY_AVG_SPEED + "," + KEY_DISTANCE + ","+KEY_CALORIES+","
                + KEY_TIME_MINUTE + " ,"+KEY_DATE+" from "+DATABASE_TABLE+" "+"WHERE date BETWEEN ? AND ?  )";
        Log.e("sqlstr", sqlstr);
        // Only Cdata1 is used: "2015/03/07" becomes the range "2015/03/07" to "2015/03/07
        // 23:59:59", matching that exact date text and any value that starts with it followed by a
        // time.
        return mDatabase.rawQuery(sqlstr, new String[]{Cdata1, Cdata1+" 23:59:59"});
    }
    public Cursor getDayDatalist(String Cdata1, String Cdata2){

        String sqlstr="SELECT "+KEY_ROWID+","
        		+KEY_MACHINE_TYPE+","+KEY_START_TIME+","+KEY_END_TIME+","+KEY_TIME_MINUTE+","+KEY_CALORIES+","+KEY_TIME_SECOND+","+KEY_DISTANCE+","+KEY_CALORIES+","+KEY_AVG_SPEED+","+KEY_COMMIT+", "+KEY_DATE+" from "+DATABASE_TABLE+" "+"WHERE date BETWEEN ? AND ?  ";
        Log.e("sqlstr", sqlstr);
        return mDatabase.rawQuery(sqlstr, new String[]{Cdata1, Cdata1+" 23:59:59"});
    }

    public void updateAllRows() {
        // Marks every row, not only those returned by getNonCommitRows.
        mDatabase.execSQL("update sportdata set uploaded=1");
    }

    public Cursor getLastRecord() {
        // Ordering uses start_time text alone, so the date column plays no part in choosing the
        // row.
        return mDatabase.rawQuery("SELECT * FROM sportdata ORDER BY start_time DESC limit 1", null);
    }

    public void dropAllDatas() {
        // Drops and recreates the table, leaving an empty table with the current schema.
        mDatabase.execSQL("DROP TABLE IF EXISTS sportdata");
        mDatabase.execSQL(DATABASE_CREATE);
    }

	/* Singleton Design Pattern */

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private static DatabaseHelper helper = null;

        /**
         * synchronized so concurrent first calls create only one helper; the Context from the
         * first call is the one kept.
         */
        public synchronized static DatabaseHelper getInstance(Context context) {
            if (helper == null) {
                helper = new DatabaseHelper(context);
            }
            return helper;
        }

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 only lacked the uploaded column, so it is added in place and rows are
            // kept; any other older version drops and recreates the table, losing its data.
            if (oldVersion == 1) {
                db.execSQL("ALTER TABLE sportdata ADD COLUMN uploaded integer");
            } else {
                db.execSQL("DROP TABLE IF EXISTS sportdata");
                onCreate(db);
            }
        }
    }
}
