package com.velvadex.mmdk.workout;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velvadex.mmdk.utils.Log;

import java.sql.SQLException;

/**
 * Access to the cached workout settings row.
 */
class SettingsEntityDao {
    
    private Dao<SettingsEntity, Long> mDatabaseDao;

    /**
     * Cached after the first successful get(). This instance is shared by every caller of this
     * DAO, and get() and update() are not synchronized.
     */
    private SettingsEntity sSettings;
    
    /**
     * Looks up the DAO for the "settings" table.
     */
    public SettingsEntityDao(Context context) {
        Database database = Database.getInstance(context);
        try {
            mDatabaseDao = database.getDao(SettingsEntity.class);
        } catch (SQLException e) {
            Log.exception(e);
            // The DAO cannot work without its table access, so the failure is rethrown unchecked
            // instead of leaving mDatabaseDao null.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Retrieves the settings row, creating an unsaved one with id 1 if none exists.
     */
    public SettingsEntity get() {
        if (sSettings == null) {
            try {
                QueryBuilder<SettingsEntity, Long> query = mDatabaseDao.queryBuilder();
                // Only the first row is read. The table is treated as holding a single settings
                // row.
                sSettings = query.queryForFirst();
                
                if (sSettings == null) {
                    sSettings = new SettingsEntity();
                    // Id 1 lets a later update() insert this row through createOrUpdate.
                    sSettings.setId(1l);
                }
            } catch (SQLException e) {
                // Left null so the next call retries the query. Callers must handle a null return.
                sSettings = null;
                Log.exception(e);
            }
        }
        return sSettings;
    }
    
    public boolean update() {
        boolean success = true;
        try {
            // Writes whatever sSettings holds. Call get() first, otherwise sSettings may be null.
            mDatabaseDao.createOrUpdate(sSettings);
        } catch (SQLException e) {
            success = false;
            Log.exception(e);
        }
        return success;
    }

    /**
     * On system update, add any necessary stuff for anything new added with a new DB version
     * 
     * @param db
     * @param oldVersion - the previous version number
     * @param newVersion - the new version number
     */
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // The table is created only for a fresh install, meaning old version 0 or lower. No
        // migrations happen for higher versions.
        if (oldVersion <= 0) {
            try {
                TableUtils.createTable(connectionSource, SettingsEntity.class);
            } catch (SQLException e) {
                Log.exception(e);
                throw new RuntimeException(getClass().getSimpleName() + " failed", e);
            }
        }
    }
}
