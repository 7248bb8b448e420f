package com.velvadex.mmdk.request;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.velvadex.mmdk.data.AbstractDatabase;
import com.velvadex.mmdk.utils.Log;

import java.sql.SQLException;

/**
 * The OrmLite database for retriever retry records.
 */
class RequestDatabase extends AbstractDatabase {
	
	// Name and version of the database.
	private static final String DATABASE_NAME = "mmdk_request.db";
	private static final int DATABASE_VERSION = 1;
	
	// The instance.
	private static RequestDatabase sInstance;
	
	// The SQLite helper.
	private DatabaseHelper mHelper;
	
	/**
	 * @return The static instance of the database (if it's initialized).
	 */
	public static RequestDatabase getInstance(){
		// Returns null until getInstance(Context) has been called.
		return sInstance;
	}
	
	/**
	 * Returns the static instance of this database, creating one if necessary.
	 * @param context The application or activity context.
	 * @return The singleton of the database.
	 */
	public static RequestDatabase getInstance(Context context){
		// Lazy creation with no locking: calls racing from two threads can build two instances.
		if (sInstance == null) {
			sInstance = new RequestDatabase(context);
		}
		return sInstance;
	}
	
	protected static String getDatabaseFilename() {
		return DATABASE_NAME;
	}

	protected static int getDatabaseVersion() {
		return DATABASE_VERSION;
	}

	/**
	 * Constructor for singleton pattern.
	 * @param context The application context.
	 */
	private RequestDatabase(Context context) {
		super(context);
		mHelper = new DatabaseHelper(context);
	}

	/**
	 * Database creation and table building.
	 */
	protected static class DatabaseHelper extends OrmLiteSqliteOpenHelper {
		
		private Context mAppContext;
		
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Holds the application context rather than the one passed in, so an activity passed
			// here is not kept alive.
			mAppContext = context.getApplicationContext();
		}
		
		@Override
		public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
			// A new database is built by running every upgrade step from version 0, so creating
			// and upgrading share one path.
			onUpgrade(database, connectionSource, 0, DATABASE_VERSION);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, 
				int oldVersion, int newVersion) {
			try {
				// Create and upgrade the RetrieverRetryRecordDao
				new RetrieverRetryRecordDao(mAppContext).onUpgrade(db, connectionSource, oldVersion, newVersion);
			} catch (android.database.SQLException e) {
				Log.exception("SQLException", e);
				// Rethrows unchecked so the helper fails to open instead of continuing with a
				// partly built schema.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The DAO type is fixed by the caller's assignment and has Long ids; a mismatch fails only at
	 * the cast.
	 */
	public <D extends Dao<T, Long>, T> D getDao(Class<T> elementClass) throws SQLException {
		return mHelper.getDao(elementClass);
	}
}
