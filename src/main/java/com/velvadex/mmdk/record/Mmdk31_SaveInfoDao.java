package com.velvadex.mmdk.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Utility;

import java.sql.SQLException;
import java.util.Date;

/**
 * Wraps the ORMLite DAO for the save info table. Apart from the constructor and onUpgrade,
 * database errors are logged and turned into 0 or null results instead of being thrown.
 */
class Mmdk31_SaveInfoDao {

    /**
     * Database access.
     */
    private Dao<Mmdk31_SaveInfo, Long> mDatabaseDao;

    /**
     * Simple constructor.
     *
     * @param c The context to enable update access to the database.
     */
    public Mmdk31_SaveInfoDao(final Context c) {
        final Mmdk31_RecordDatabase db = Mmdk31_RecordDatabase.getInstance(c);
        try {
            mDatabaseDao = db.getDao(Mmdk31_SaveInfo.class);
        } catch (final SQLException e) {
            // Without a DAO this object cannot work, so the checked exception is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Inserts {@code SaveInfo} into the {@code Database}. Overwrites rows that
     * have the same primary key.
     *
     * @param saveInfo The row of data to save in the database
     * @return number of rows inserted. Should return 1 if successful, 0
     * otherwise
     */
    public int createOrUpdate(final Mmdk31_SaveInfo saveInfo) {
        int numRowChanged = 0;

        final Date now = new Date();
        try {
            final Long saveInfoId = saveInfo.getId();
            // Both null and 0 count as "no id", because getUnusedId never hands out 0. Only new
            // rows get an id and a create date; existing rows keep theirs.
            if (saveInfoId == null || saveInfoId == 0) {
                saveInfo.setId(getUnusedId());
                saveInfo.setCreateDate(now);
            }

            saveInfo.setUpdateDate(now);
            // This inserts or overwrites by primary key. The returned count is 0 when an
            // SQLException was logged.
            final Dao.CreateOrUpdateStatus status = mDatabaseDao.createOrUpdate(saveInfo);
            numRowChanged = status.getNumLinesChanged();
        } catch (final SQLException e) {
            Log.exception(e);
        }
        return numRowChanged;
    }

    /**
     * Deletes the given saveID row from the database
     *
     * @param saveID ID to delete
     * @return number of rows deleted. Should return 1 if successful, 0
     * otherwise
     */
    public int delete(final Long saveID) {
        int rowsUpdated = 0;
        try {
            rowsUpdated = mDatabaseDao.deleteById(saveID);
        } catch (final SQLException e) {
            Log.exception(e);
        }
        return rowsUpdated;
    }

    /**
     * Get the most recent entry in the database that is not "Stopped".
     *
     * @return The most recent save session that is not stopped or null.
     */
    public Mmdk31_SaveInfo getActiveInfo() {
        Mmdk31_SaveInfo saveInfo = null;
        try {
            final QueryBuilder<Mmdk31_SaveInfo, Long> query = mDatabaseDao
                    .queryBuilder();

            // Sorting by start time descending makes queryForFirst return the most recently
            // started session that is not STOPPED. Rows with a null start time are placed wherever
            // SQLite orders nulls.
            query.orderBy(Mmdk31_SaveInfo.COLUMN_START_TIME, false);

            query.where().ne(Mmdk31_SaveInfo.COLUMN_RECORD_STATE, RecordState.STOPPED);

            saveInfo = query.queryForFirst();
        } catch (final SQLException er) {
            Log.exception(er);
        }
        return saveInfo;
    }

    /**
     * Gets the row given the saveID
     *
     * @param saveID ID of the row
     * @return row of data
     */
    public Mmdk31_SaveInfo getSaveInfo(final long saveID) {
        Mmdk31_SaveInfo saveInfo = null;
        try {
            saveInfo = mDatabaseDao.queryForId(saveID);
        } catch (final SQLException e) {
            Log.exception(e);
        }
        return saveInfo;
    }

    /**
     * A method to generate an ID. Will keep generating new IDs until a
     * nonzero, unused ID is found
     *
     * @return an unused ID
     */
    protected long getUnusedId() {
        long newId = 0L;
        Mmdk31_SaveInfo saveInfo = null;

        // The loop retries until it gets an id that is nonzero and not already in the table. A
        // lookup that fails is logged and returns null, so that id is treated as unused.
        while (newId == 0L || saveInfo != null) {
            newId = Utility.generateId();
            saveInfo = getSaveInfo(newId);
        }

        return newId;
    }

    public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, final int versOld, final int versNew) {
        try {
            // A version of 0 or lower means the table has never been created, so it is built from
            // the entity annotations.
            if (versOld <= 0) {
                TableUtils.createTable(connectionSource,
                        Mmdk31_SaveInfo.class);
            } else {
                StringBuilder sb1;
                StringBuilder sb2;
                switch (versOld) {
                    // Version 1 tables are missing the create and update date columns, so these
                    // statements add them. No other old version changes anything here.
                    case 1:
                        sb1 = new StringBuilder();
                        sb2 = new StringBuilder();

                        sb1.append("ALTER TABLE ")
                                .append(Mmdk31_SaveInfo.TABLE_NAME)
                                .append(" ADD ")
                                .append("create_date")
                                .append(" BIGINT");

                        sb2.append("ALTER TABLE ")
                                .append(Mmdk31_SaveInfo.TABLE_NAME)
                                .append(" ADD ")
                                .append("update_date")
                                .append(" BIGINT; ");

                        mDatabaseDao.executeRawNoArgs(sb1.toString());
                        mDatabaseDao.executeRawNoArgs(sb2.toString());
                }
            }

        } catch (final SQLException e) {
            Log.exception(e);
            // A failed schema change is rethrown so the upgrade fails instead of leaving a
            // half-migrated table.
            throw new RuntimeException(getClass().getSimpleName() + " failed", e);
        }
    }

}
