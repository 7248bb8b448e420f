/*
 * Reads and writes ActivityEntity rows through an ORMLite Dao taken from the shared Database, and
 * keeps the activity-updated date in SettingsEntity in step with bulk changes. Lookups use the
 * activity_type_id column rather than the internal id. The query and single-row write methods log
 * SQL errors and return null or false instead of throwing. update(List, Date) merges a downloaded
 * list into the table, keeping each existing row's id and accessed date, and onUpgrade creates or
 * migrates the table.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velvadex.mmdk.utils.Log;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

class ActivityEntityDao {

    private Dao<ActivityEntity, Long> mActivityEntityDao;
    private Context mAppContext;

    public ActivityEntityDao(Context context) {
        // Only the application context is kept; it is used later to open SettingsEntityDao.
        mAppContext = context.getApplicationContext();
        Database db = Database.getInstance(context);
        try {
            // Failure to obtain the Dao is rethrown unchecked, so construction either yields a
            // usable Dao or fails outright.
            mActivityEntityDao = db.getDao(ActivityEntity.class);
        } catch (SQLException e) {
            Log.exception(e);
            throw new RuntimeException(e);
        }
    }

    public boolean clear() {
        boolean success = false;
        try {
            SettingsEntityDao settingsDao = new SettingsEntityDao(mAppContext);
            // The raw delete bypasses ORMLite's object cache, so the cache is cleared next to stop
            // deleted entities from being returned.
            mActivityEntityDao.executeRawNoArgs("DELETE FROM " + ActivityEntity.TABLE_NAME);
            mActivityEntityDao.clearObjectCache();
            SettingsEntity settings = settingsDao.get();
            // The rows and the activity-updated date are cleared together. If the delete throws,
            // the date is left as it was and false is returned.
            settings.setDateActvityUpdated(null);
            settingsDao.update();
            success = true;
        } catch (SQLException e) {
            Log.exception(e);
        }
        return success;
    }

    public ActivityEntity get(long activityTypeId) {
        ActivityEntity entity = null;
        try {
            QueryBuilder<ActivityEntity, Long> query = mActivityEntityDao.queryBuilder();
            // Matches the unique activity_type_id column, not the internal id. Returns null when
            // no row matches or the query fails.
            query.where().eq(ActivityEntity.ACTIVITY_ID_KEY, activityTypeId);
            entity = mActivityEntityDao.queryForFirst(query.prepare());
        } catch (SQLException e) {
            Log.exception(e);
        }
        return entity;
    }

    public List<ActivityEntity> getList() {
        List<ActivityEntity> list = null;
        try {
            list = mActivityEntityDao.queryForAll();
        } catch (SQLException e) {
            Log.exception(e);
        }
        return list;
    }

    public List<ActivityEntity> getList(MmdkActivitySearch filter) {
        List<ActivityEntity> list = null;
        try {
            QueryBuilder<ActivityEntity, Long> query = mActivityEntityDao.queryBuilder();
            Where<ActivityEntity, Long> where = null;
            // Each condition present is joined to the previous one with AND. A null parent id adds
            // no condition, and neither does a type other than the three handled.
            if (filter.getParentId() != null) {
                where = query.where().eq(ActivityEntity.PARENT_ID_KEY, filter.getParentId());
            }
            MmdkActivitySearch.MmdkActivityType type = filter.getActivityType();
            if (MmdkActivitySearch.MmdkActivityType.FOR_ROUTES == type) {
                (where == null ? query.where() : where.and()).eq(ActivityEntity.FOR_ROUTES_KEY, true);
            } else if (MmdkActivitySearch.MmdkActivityType.NO_ROUTE == type) {
                (where == null ? query.where() : where.and()).eq(ActivityEntity.FOR_ROUTES_KEY, false);
            } else if (MmdkActivitySearch.MmdkActivityType.USER_ACCESSED == type) {
                (where == null ? query.where() : where.and()).isNotNull(ActivityEntity.ACCESSED_DATE);
            }
            MmdkActivitySearch.MmdkActivitySort sort = filter.getActivitySort();
            // RECENT orders by accessed date, newest first. With any other sort value no ordering
            // is added.
            if (MmdkActivitySearch.MmdkActivitySort.RECENT == sort) {
                query.orderBy(ActivityEntity.ACCESSED_DATE, false);
            } else if (MmdkActivitySearch.MmdkActivitySort.ALPHABETICAL == sort) {
                query.orderBy(ActivityEntity.ACTIVITY_NAME_KEY, true);
            } else if (MmdkActivitySearch.MmdkActivitySort.ALPHABETICAL_REVERSE == sort) {
                query.orderBy(ActivityEntity.ACTIVITY_NAME_KEY, false);
            }
            list = query.query();
        } catch (SQLException e) {
            Log.exception(e);
        }
        return list;
    }

    public boolean createOrUpdate(ActivityEntity activity) {
        int updated = 0;
        try {
            updated = mActivityEntityDao.createOrUpdate(activity).getNumLinesChanged();
        } catch (SQLException e) {
            Log.exception(e);
        }
        // True only when at least one row was created or changed.
        return (updated > 0) ? true : false;
    }

    public boolean update(ActivityEntity activity) {
        int updated = 0;
        try {
            updated = mActivityEntityDao.update(activity);
        } catch (SQLException e) {
            Log.exception(e);
        }
        return (updated > 0) ? true : false;
    }

    public boolean update(List<ActivityEntity> list, Date date) {
        boolean success = false;
        try {
            ActivityEntity current;
            // Entries with a null activity id are skipped.
            for (ActivityEntity activity : list) {
                if (activity.getActivityId() != null) {
                    current = get(activity.getActivityId());
                    if (current == null) {
                        activity.setCreateDate(new Date());
                        activity.setUpdateDate(new Date());
                        mActivityEntityDao.create(activity);
                    } else {
                        activity.setUpdateDate(new Date());
                        // The downloaded entity has no accessed date or internal id, so both are
                        // copied from the stored row. Without this, the update would not target
                        // the existing row and the user's access date would be lost.
                        activity.setAccessedDate(current.getAccessedDate());
                        activity.setId(current.getId());
                        mActivityEntityDao.update(activity);
                    }
                }
            }
            // Reached only when every row was written. An SQLException part way through leaves
            // earlier rows written, skips the settings date and returns false.
            SettingsEntityDao settingsDao = new SettingsEntityDao(mAppContext);
            SettingsEntity settings = settingsDao.get();
            settings.setDateActvityUpdated(date);
            settingsDao.update();
            success = true;
        } catch (SQLException e) {
            Log.exception(e);
        }
        return success;
    }

    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVers, int newVers) {
        try {
            // A version of zero or below means the table does not exist yet, so it is created with
            // all current columns and no migration runs.
            if (oldVers <= 0) {
                TableUtils.createTable(connectionSource, ActivityEntity.class);
            } else {
                //NOTE: DO NOT BREAK, KEEP FALLING THRU
                switch (oldVers) {
                    // Cases fall through, so an older version runs every later migration in turn.
                    // New migrations belong below in version order.
                    case 1:
                        addAccessedDate(db);
                        //fall thru
                }
            }
        } catch (SQLException e) {
            Log.exception(e);
            throw new RuntimeException(getClass().getSimpleName() + " failed", e);
        }
    }

    private void addAccessedDate(SQLiteDatabase db) {
        StringBuilder alterTable = new StringBuilder();
        alterTable.append("ALTER TABLE ").append(ActivityEntity.TABLE_NAME);
        // BIGINT matches the DATE_LONG storage of mAccessed, which keeps the date as epoch
        // milliseconds.
        alterTable.append(" ADD ").append(ActivityEntity.ACCESSED_DATE).append(" BIGINT");
        db.execSQL(alterTable.toString());
    }
}
