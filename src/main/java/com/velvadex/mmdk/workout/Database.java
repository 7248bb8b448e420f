package com.velvadex.mmdk.workout;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.velvadex.mmdk.data.AbstractDatabase;

import java.sql.SQLException;

/**
 * Singleton wrapper around the workout SQLite database that hands out ORMLite DAOs.
 */
class Database extends AbstractDatabase
{
    static final String DATABASE_NAME = "mmdk_workout.db";
    /**
     * Raise this when a table changes; every entity DAO receives the old and new numbers in
     * onUpgrade.
     */
    static final int DATABASE_VERSION = 3;
    
    private DatabaseHelper mHelper;
    private static Database sInstance;
    
    /**
     * Reset the instance
     */
    static void clearInstance()
    {
    	// Lets tests, through setInstance, replace the singleton or drop it.
    	sInstance = null;
    }
    
    /**
     * Set the instance
     * @param instance
     */
    static void setInstance(Database instance)
    {
    	sInstance = instance;
    }

    /**
     * Initialize a singleton
     * @param context Android context
     */
    public static void init(Context context)
    {
        // The check and the assignment are not synchronized, so two threads calling at once could
        // each build a Database.
        if (sInstance == null)
        {
            sInstance = new Database(context);
        }
    }
    
    /**
     * Get the singleton. Must be preceded by a init() with the app context!
     * @return Singleton instance
     */
    public static Database getInstance()
    {
        // Returns null until init or getInstance(Context) has run.
        return sInstance;
    }
    
    /**
     * Create instance using context as needed
     * @param context Context
     * @return Database
     */
    public static Database getInstance(Context context)
    {
    	if (sInstance == null)
        {
            sInstance = new Database(context);
        }
    	
    	return sInstance;
    }
    
    protected Database(Context context)
    {
    	super(context);
    	mHelper = this.getDatabaseHelper(context);
    }
 
    /**
     * Get the SQL DAO
     * @param cls The entity class
     * @return The SQL DAO
     */
    public <D extends Dao<T, Long>, T> D getDao(Class<T> cls) throws SQLException
    {	
        return mHelper.getDao(cls);
    }
    
    /**
     * Overridable so subclasses can supply a different helper.
     */
    protected DatabaseHelper getDatabaseHelper(Context context)
    {
    	return new DatabaseHelper(context);
    }

    /**
     * Helper to facilitate the database interactions
     * 
     */
	protected static class DatabaseHelper extends OrmLiteSqliteOpenHelper
	{
	    private Context mAppContext;
	    
	    
	    public DatabaseHelper(Context context)
	    {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        // Keeps the application context so the DAOs built in onUpgrade don't hold on to an
	        // Activity.
	        mAppContext = context.getApplicationContext();
	    }

		@Override
		public void onCreate(SQLiteDatabase database,
				ConnectionSource connectionSource)
		{
			// A fresh install is handled as an upgrade from version 0, so every table is created
			// by the DAOs' own upgrade code.
			onUpgrade(database, connectionSource, 0, DATABASE_VERSION);
		}

		@Override
		public void onUpgrade(SQLiteDatabase database,
				ConnectionSource connectionSource, int oldVersion,
				int newVersion)
		{
			// Let every entity DAO of this database create or upgrade its table
			ActivityEntityDao dao1 = new ActivityEntityDao(mAppContext);
			// Each DAO decides on its own what to change for the given version range.
			dao1.onUpgrade(database, connectionSource, oldVersion, newVersion);
			SettingsEntityDao dao2 = new SettingsEntityDao(mAppContext);
			dao2.onUpgrade(database, connectionSource, oldVersion, newVersion);
			WorkoutEntityDao dao3 = new WorkoutEntityDao(mAppContext);
			dao3.onUpgrade(database, connectionSource, oldVersion, newVersion);
		}
	}
}
