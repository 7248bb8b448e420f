/*
 * Keeps time series rows in an ORMLite DAO taken from the record database singleton at
 * construction. add merges a new series with any rows already stored under the same timestamp: it
 * reads them, builds one combined series, deletes the old rows and inserts the combined one. The
 * other methods delete or list rows by save id, find rows by timestamp, update a row, and create
 * or alter the table on upgrade. Each SQLException outside the constructor and onUpgrade is logged
 * and turned into a zero or null result.
 */
package com.velvadex.mmdk.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Utility;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Used to manage the database interaction for the time series table
 *
 */
class Mmdk31_TimeSeriesDao
{
	private Dao<Mmdk31_TimeSeries, Long> mDatabaseDao;
	
	public Mmdk31_TimeSeriesDao(final Context ctx)
	{
		Mmdk31_RecordDatabase database = Mmdk31_RecordDatabase.getInstance(ctx);
		try {
			mDatabaseDao = database.getDao(Mmdk31_TimeSeries.class);
		} catch (SQLException e) {
			Log.exception(e);
			// Every method needs the DAO, so a failure to get it is rethrown unchecked instead of
			// leaving the field null.
			throw new RuntimeException(e);
		}
	}
	
	public int add(Mmdk31_TimeSeries series)
	{
		int result = 0;
		try {
			List<Mmdk31_TimeSeries> currentSeries = null;
			if (series.getTimestamp() != null) {
				currentSeries = getFromTimeStamp(series.getTimestamp());
			}

			Date now = new Date();
			// Rows already stored under this timestamp get the new series appended, and the list
			// constructor merges them into one object; two stored rows plus the new series become
			// one row.
			if (!Utility.isEmpty(currentSeries)) {
				currentSeries.add(series);
				Mmdk31_TimeSeries combinedSeries = new Mmdk31_TimeSeries(currentSeries);
				// The combined series gets the current time as its create date only if the merge
				// left it null; its update date is always set to now.
				if (combinedSeries.getCreateDate() == null) {
					combinedSeries.setCreateDate(now);
				}

				combinedSeries.setUpdateDate(now);

				DeleteBuilder<Mmdk31_TimeSeries, Long> deleteBuilder = mDatabaseDao.deleteBuilder();
				// The old rows for this timestamp are removed before the insert, so the timestamp
				// is left with the one merged row.
				deleteBuilder.where().eq("timestamp", series.getTimestamp());
				result = deleteBuilder.delete();

				// result adds the deleted count to the created count, so merging two stored rows
				// returns 3.
				result += mDatabaseDao.create(combinedSeries);
			} else {
				series.setCreateDate(now);
				series.setUpdateDate(now);

				result = mDatabaseDao.create(series);
			}
		} catch (SQLException e) {
			Log.exception(e);
		}
		return result;
	}
	
 	public int deleteFromSaveId(long saveId)
 	{
		int result=0;
		try
		{
			final DeleteBuilder<Mmdk31_TimeSeries, Long> deleteBuilder = mDatabaseDao.deleteBuilder();
			deleteBuilder.where().eq("saveId", saveId);
			result = deleteBuilder.delete();
		}
		catch (SQLException e)
		{
			Log.exception(e);
		}
		return result;
 	}

 	public List<Mmdk31_TimeSeries> getListFromSaveId(long saveId)
 	{
 		List<Mmdk31_TimeSeries> result=null;
 		try
 		{
 			// Rows for a save id come back sorted by ascending timestamp.
 			result = mDatabaseDao.queryBuilder().orderBy("timestamp", true).where().eq("saveId", saveId).query();
 		}
 		catch (SQLException e)
 		{
 			Log.exception(e);
 		}
 		
 		return result;
 	}
 	
 	public List<Mmdk31_TimeSeries> getFromTimeStamp(long timestamp)
 	{
 		List<Mmdk31_TimeSeries> result=null;
 		try
 		{
 			QueryBuilder<Mmdk31_TimeSeries, Long> query = mDatabaseDao.queryBuilder();
 			Where<Mmdk31_TimeSeries, Long> where = query.where();
 			result = where.eq("timestamp", timestamp).query();
 		}
 		catch (SQLException e)
 		{
 			Log.exception(e);
 		}

 		return result;
 	}

 	/**
 	 * Update the specified time series.
 	 * @param series
 	 * @return
 	 */
 	public int update(Mmdk31_TimeSeries series)
 	{
 		int result=0;
 		try
 		{
 			result = mDatabaseDao.update(series);
 		}
 		catch (SQLException e)
 		{
 			Log.exception(e);
 		}
 		
 		return result;
 	}
 	 	
	/**
	 * Called when the database is upgraded.
	 * @param database
	 * @param connectionSource
	 * @param oldVersion
	 * @param newVersion
	 */
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		try
		{
			// An old version of 0 or below means the table does not exist yet, so it is created
			// from the entity class.
			if (oldVersion <= 0)
			{
				// Create the table
				TableUtils.createTable(connectionSource, Mmdk31_TimeSeries.class);
			}
			else
			{
				switch(oldVersion)
				{
				// Version 1 tables lack the two date columns, so each is added as a BIGINT; any
				// other version leaves the table as it is.
				case 1:
					// From version 1 to 2
				    StringBuilder s1a = new StringBuilder();
				    StringBuilder s1b = new StringBuilder();
				    s1a.append("ALTER TABLE ").append("timeseries").append(" ADD ").append("create_date").append(" BIGINT");
				    s1b.append("ALTER TABLE ").append("timeseries").append(" ADD ").append("update_date").append(" BIGINT");
				    mDatabaseDao.executeRawNoArgs(s1a.toString());
				    mDatabaseDao.executeRawNoArgs(s1b.toString());
					break;
				default:
					break;
				}
			}
		}
		catch (SQLException e)
		{
			Log.exception(e);
			// Unlike the other methods, a failure here is rethrown, so the upgrade does not appear
			// to succeed.
			throw new RuntimeException(getClass().getSimpleName() + " failed", e);
		}
	}
}
