package com.velvadex.mmdk.route;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.velvadex.mmdk.data.AbstractDatabase;
import com.velvadex.mmdk.utils.Log;

import java.sql.SQLException;

/**
 * Manages the routes within a SQLite database.
 * The routes are stored in a database and JSON file.  The database acts as a reference to these files
 * <br>
 */
class Mmdk31_RouteDatabase extends AbstractDatabase {

    /** Name of this database */
    private static final String DATABASE_NAME = "mmdk_route.db";

    /** The version of the database */
    private static final int DATABASE_VERSION = 1;

    /** The static instance of this class */
    private static Mmdk31_RouteDatabase sInstance = null;

    /** Database helper */
    private DatabaseHelper mHelper;

    // =====================================================================================================================
    // Static methods

    /**
     * Clear the instance held within this class
     */
    protected static void clearInstance() {
        // Allows a fresh instance to be built on the next getInstance(context) or init.
        sInstance = null;
    }

    /**
     * Initialize the database
     * @param context An application context
     */
    public static void init(Context context) {
        // The first context wins; later calls keep the existing instance.
        if (sInstance == null) {
            sInstance = new Mmdk31_RouteDatabase(context);
        }
    }

    /**
     * Get the instance of this database
     * @return The database
     */
    public static Mmdk31_RouteDatabase getInstance() {
        // Null until init or getInstance(context) has run.
        return sInstance;
    }

    /**
     * Get the instance of this database, using the specified context (if the database has not been initialized before)
     * @param context
     * @return
     */
    public static Mmdk31_RouteDatabase getInstance(Context context) {
        // Same lazy creation as init, without synchronization.
        if (sInstance == null) {
            sInstance = new Mmdk31_RouteDatabase(context);
        }
        return sInstance;
    }

    /**
     * Get the filename of the database
     */
    protected static String getDatabaseFilename() {
        return DATABASE_NAME;
    }

    /**
     * Get the current version of the database
     * @return The current version
     */
    protected static int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    // =====================================================================================================================
    // Class methods

    /**
     * Constructor
     * @param context
     */
    public Mmdk31_RouteDatabase(Context context) {
        super(context);

        mHelper = new DatabaseHelper(context);
    }

    /**
     * Get a table/dao for a class
     * @param clazz The class of object representing the table
     * @return The {@link Dao} for this class
     * @throws SQLException
     */
    public <D extends Dao<T, Long>, T> D getDao(Class<T> clazz) throws SQLException {
        return mHelper.getDao(clazz);
    }

    // =====================================================================================================================
    // Helper classes

    /**
     * Database helper class to manage database creation and version management
     */
    protected static class DatabaseHelper extends OrmLiteSqliteOpenHelper {

        private Context mAppContext;

        public DatabaseHelper(Context context) {
            // The version passed here is what makes the open helper call onCreate or onUpgrade.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);

            // Keeps the application context, not the caller's, because it outlives any activity.
            mAppContext = context.getApplicationContext();
        }

        @Override
        public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
            // Creation is treated as an upgrade from version 0, so the table-creation logic lives
            // only in the DAO.
            onUpgrade(db, connectionSource, 0, DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            try {
                // The DAO constructor already converts java.sql.SQLException into
                // RuntimeException. This catch only covers the Android SQLException type.
                Mmdk31_RouteDataDao dao = new Mmdk31_RouteDataDao(mAppContext);
                dao.onUpgrade(db, connectionSource, oldVersion, newVersion);
            } catch (android.database.SQLException e) {
                Log.exception("SQLException", e);
                throw new RuntimeException(e);
            }
        }
    }
}
