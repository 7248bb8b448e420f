/*
 * Thin wrapper over an ORMLite DAO for the retry table, obtained from the shared RequestDatabase.
 * Every query method catches SQLException, logs it and returns 0 or null, so callers must treat
 * those values as failure. Only creating the DAO or the table rethrows, as a RuntimeException.
 */
package com.velvadex.mmdk.request;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velvadex.mmdk.utils.Log;

import java.sql.SQLException;
import java.util.List;

class RetrieverRetryRecordDao {
    
    private Dao<RetrieverRetryRecord, Long> mDatabaseDao;
    
    public RetrieverRetryRecordDao(Context context) {
        RequestDatabase requestDatabase = RequestDatabase.getInstance(context);
        try {
            mDatabaseDao = requestDatabase.getDao(RetrieverRetryRecord.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    
    /**
     * Inserts or updates depending on whether the record already exists, and returns the number of
     * rows changed, or 0 on error. RetrieverRetriable treats a positive count as success.
     */
    public int createUpdate(RetrieverRetryRecord rrr) {
        int retVal = 0;
        try {
            Dao.CreateOrUpdateStatus status = mDatabaseDao.createOrUpdate(rrr);
            retVal = status.getNumLinesChanged();
        } catch (SQLException e) {
            Log.exception(e);
        }
        return retVal;
    }


    public int delete(Long recordId) {
        int retVal = 0;
        try {
            retVal = mDatabaseDao.deleteById(recordId);
        } catch (SQLException e) {
            Log.exception(e);
        }
        return retVal;
    }

    /**
     * Returns null both when no row has this id and when the query fails.
     */
    public RetrieverRetryRecord get(Long id) {
        RetrieverRetryRecord rrr = null;
        try {
            rrr = mDatabaseDao.queryForId(id);
        } catch (SQLException e) {
            Log.exception(e);
        }
        return rrr;
    }


    public List<RetrieverRetryRecord> getList() {
        List<RetrieverRetryRecord> list = null;
        try {
            QueryBuilder<RetrieverRetryRecord, Long> query = mDatabaseDao.queryBuilder();
            // Ascending next-retry order puts the soonest due first and paused records, whose time
            // is the maximum, last.
            query.orderBy(RetrieverRetryRecord.COLUMN_NEXT_RETRY, true);
            list = query.query();
        } catch (SQLException e) {
            Log.exception(e);
        }
        return list;
    }


    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The table is created only on a first install (old version 0 or below), and later
        // upgrades leave it untouched. A failure is rethrown because nothing in this class works
        // without the table.
        if (oldVersion <= 0) {
            try {
                TableUtils.createTable(connectionSource, RetrieverRetryRecord.class);
            } catch (SQLException e) {
                Log.exception(e);
                throw new RuntimeException(this.getClass().getSimpleName() + " failed", e);
            }
        }
    }
}
