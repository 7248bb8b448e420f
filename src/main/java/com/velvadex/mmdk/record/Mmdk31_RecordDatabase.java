/*
 * Keeps one process-wide record database in a static field and hands out ORMLite DAOs from an open
 * helper for the file mmdk31_record.db at version 2. Callers must run init or getInstance(Context)
 * before getInstance(), which returns null until one of them has run; clearInstance drops the
 * reference so the next init builds a new instance. Creating and upgrading the schema is handed to
 * the save-info and time-series DAOs, and a fresh database is treated as an upgrade from version
 * 0.
 */
package com.velvadex.mmdk.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.velvadex.mmdk.data.AbstractDatabase;
import com.velvadex.mmdk.utils.Log;

import java.sql.SQLException;

/**
 * <p><b><i>Mmdk31_RecordDatabase</i></b></p>
 *
 *
 */
class Mmdk31_RecordDatabase extends AbstractDatabase {


    //--------------------------------------------------------------
    // Class Data

    // instance
    private static Mmdk31_RecordDatabase sInstance;

    // members
    private DatabaseHelper mHelper;

    //----------------------------------
    // DATABASE

    private static final String DATABASE_NAME = "mmdk31_record.db";
    /**
     * Raising this number makes the helper call onUpgrade with the old and new version numbers on
     * devices that already have the database.
     */
    private static final int DATABASE_VERSION = 2;

    //--------------------------------------------------------------
    // Initialization

    protected static void clearInstance() {
        sInstance = null;
    }

    //--------------------------------------------------------------
    // Getter/Setter

    /***
     * Initialize the Mmdk31_RecordDatabase singleton.
     */
    public static void init(Context context) {
        // Only the first call creates the instance; later calls keep the existing one even when
        // they pass a different Context.
        if (sInstance == null) {
            sInstance = new Mmdk31_RecordDatabase(context);
        }
    }

    /***
     * Get the singleton instance of Mmdk31_RecordDatabase.
     * @return singleton instance.
     */
    public static Mmdk31_RecordDatabase getInstance() {
        return sInstance;
    }

    /***
     * Get the singleton instance of Mmdk31_RecordDatabase.  If it doesn't exist, create the instance first.
     * @return singleton instance.
     */
    public static Mmdk31_RecordDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mmdk31_RecordDatabase(context);
        }
        return sInstance;
    }

    /*
     * Returns the database name
     */
    protected static String getDatabaseFilename() {
        return DATABASE_NAME;
    }

    /*
     * Returns the database version
     */
    protected static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    //--------------------------------------------------------------
    // Lifecycle

    /**
     * Constructor.
     */
    public Mmdk31_RecordDatabase(Context context) {
        super(context);
        // getDao delegates to this helper, so every DAO handed out by this instance comes from it.
        mHelper = new DatabaseHelper(context);
    }

    //--------------------------------------------------------------
    // SQL helpers

    public <D extends Dao<T, Long>, T> D getDao(Class<T> clazz) throws SQLException {
        return mHelper.getDao(clazz);
    }

    //--------------------------------------------------------------
    // Database Helper Class

    protected static class DatabaseHelper extends OrmLiteSqliteOpenHelper {

        private Context mAppContext;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            // The application context is stored rather than the one passed in, so the helper does
            // not hold on to a shorter-lived context.
            mAppContext = context.getApplicationContext();
        }

        @Override
        public void onCreate(SQLiteDatabase database, final ConnectionSource connectionSource) {
            // A new database runs as an upgrade from version 0, so each DAO's onUpgrade must
            // create its tables when oldVersion is 0.
            onUpgrade(database, connectionSource, 0, DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, final ConnectionSource connectionSource, int oldVersion, int newVersion) {
            try {
                // Save-info tables are upgraded before time-series tables. An SQLException from
                // either is logged and rethrown unchecked, so opening the database fails instead
                // of going on with a schema in an unknown state.
                new Mmdk31_SaveInfoDao(mAppContext).onUpgrade(database, connectionSource, oldVersion, newVersion);
                new Mmdk31_TimeSeriesDao(mAppContext).onUpgrade(database, connectionSource, oldVersion, newVersion);
            } catch (android.database.SQLException e) {
                Log.exception("SQLException", e);
                throw new RuntimeException(e);
            }
        }
    }
}
