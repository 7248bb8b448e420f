package com.velvadex.mmdk.workout;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Utility;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * DAO object for the workout entity. Be sure to modify the onUpgrade function if you modify the database schema.
 *
 */
class WorkoutEntityDao {
	private Dao<WorkoutEntity, Long> mDao;

	/**
	 * Initialize the Dao object.
	 */
	public WorkoutEntityDao(Context context) {
		Database db=Database.getInstance(context);
		try {
			mDao = db.getDao(WorkoutEntity.class);
		} catch (SQLException e) {
			Log.exception(e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Schema migration chain: version 0 or below creates the table, otherwise each case adds the
	 * columns introduced after that version and falls through, so a version 1 database gets both
	 * workout_key and repetitions.
	 */
	public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
		try {
			if (oldVersion <= 0) {
				TableUtils.createTable(cs, WorkoutEntity.class);
			}
			else {
				// A new schema version needs a new case here, placed after the existing ones so
				// the fall-through chain stays in order.
				switch (oldVersion) {
					case 1: {
						StringBuilder sqlBuilder = new StringBuilder();
						sqlBuilder.append("ALTER TABLE ").append("workouts").append(" ").append("ADD").append(" ").append("workout_key").append(" ").append("VARCHAR");
						db.execSQL(sqlBuilder.toString());
					}
					// Fall through so every later upgrade step also runs
					case 2: {
						StringBuilder sqlBuilder = new StringBuilder();
						sqlBuilder.append("ALTER TABLE ").append("workouts").append(" ").append("ADD").append(" ").append("repetitions").append(" ").append("INTEGER");
						db.execSQL(sqlBuilder.toString());
					}
					// Versions with no pending column additions land here and change nothing.
					default: {
					}
				}
			}
		} catch (SQLException e) {
			Log.exception(e);
			throw new RuntimeException(this.getClass().getSimpleName() + " failed", e);
		}
	}

	/**
	 * Create or update the specified entity. An entity without a local id gets the id of the stored entity with the
	 * same server id, or a newly generated unused one.
	 * @param entity
	 * @return number of rows that were changed (0 or 1).
	 */
	public int createOrUpdate(WorkoutEntity entity) {
		int rows = 0;
		Long id = entity.getId();
		// A missing local id is resolved first by server id, so a workout fetched again from the
		// server updates its existing row instead of adding a duplicate.
		if (id == null) {
			Long serverId = entity.getWorkoutId();
			if (serverId != null) {
				WorkoutEntity server = getFromServerId(serverId);
				if (server != null) {
					id = server.getId();
				}
			}
			if (id == null) {
				id = getUnusedId();
			}
		}
		
		try {
			if (id != null) {
				entity.setId(id);
			}
			// createOrUpdate matches on the id just set; SQL errors are logged and reported as 0
			// rows changed.
			Dao.CreateOrUpdateStatus status = mDao.createOrUpdate(entity);
			rows = status.getNumLinesChanged();
		}
		catch (SQLException e) {
			Log.exception(e);
		}
		return rows;
	}

	/**
	 * Delete the specified id in the database.
	 * @param id
	 * @return number of rows that were deleted (0 or 1).
	 */
	public int delete(Long id) {
		int rows = 0;
		try {
			rows = mDao.deleteById(id);
		}
		catch (SQLException e) {
			Log.exception(e);
		}
		return rows;
	}

	/**
	 * Delete the entity that has the matching id or server id of the specified one.
	 * @param entity
	 * @return number of rows that were deleted (0 or 1).
	 */
	public int delete(WorkoutEntity entity) {
		int rows = 0;
		Long id = entity.getId();
		if (id == null) {
			Long serverId = entity.getWorkoutId();
			if (serverId != null) {
				WorkoutEntity server = getFromServerId(serverId);
				if (server != null) {
					id = server.getId();
				}
			}
		}
		if (id != null) {
			rows = delete(id);
			if (rows > 0) {
				// Clearing the id after a successful delete means a later createOrUpdate on this
				// object allocates a fresh row.
				entity.setId(null);
			}
		}
		return rows;
	}

	/**
	 * Get the specific database entity based on the local database id.
	 */
	public WorkoutEntity get(Long id) {
		WorkoutEntity result = null;
		try {
			result = mDao.queryForId(id);
		}
		catch (SQLException e) {
			Log.exception(e);
		}
		return result;
	}

	/**
	 * Get the specific database entity based on the server database id.
	 */
	public WorkoutEntity getFromServerId(Long id) {
		WorkoutEntity result = null;
		try {
			QueryBuilder<WorkoutEntity, Long> qb = mDao.queryBuilder();
			// queryForFirst returns only the first match if several rows share a server id.
			qb.where().eq("workout_id", id);
			result = qb.queryForFirst();
		}
		catch (SQLException e) {
			Log.exception(e);
		}
		return result;
	}

	/**
	 * Get all entities, newest server creation date first.
	 */
	public List<WorkoutEntity> getList(MmdkWorkoutSearch filter) {
		// The filter is not applied; every row is returned, and an error yields an empty list
		// rather than null.
		List<WorkoutEntity> list = null;
		try {
			QueryBuilder<WorkoutEntity, Long> qb = mDao.queryBuilder();
			qb.orderBy("server_create_date", false);
			list = qb.query();
		}
		catch (SQLException e) {
			Log.exception(e);
		}
		if (list == null) {
			list = new LinkedList<WorkoutEntity>();
		}
		return list;
	}

	/**
	 * Get a list of the enities with no server id specified.
	 */
	public List<WorkoutEntity> getListUnsaved() {
		List<WorkoutEntity> list = null;
		try {
			QueryBuilder<WorkoutEntity, Long> qb = mDao.queryBuilder();
			qb.where().isNull("workout_id");
			qb.orderBy("server_create_date", false);
			list = qb.query();
		}
		catch (SQLException e) {
			Log.exception(e);
		}
		if (list == null) {
			list = new LinkedList<WorkoutEntity>();
		}
		return list;
	}

	/**
	 * Get the total number of entities present.
	 */
	public Integer getSize() {
		try {
			return (int) mDao.countOf();
		}
		catch (SQLException e) {
			Log.exception(e);
		}
		// Null, not zero, signals that counting failed.
		return null;
	}

	/**
	 * Retrieve an id that isn't in use. If we happen to find one that is in use, create another one.
	 */
	protected long getUnusedId() {
		long unusedId = 0;
		do {
			unusedId = Utility.generateId();
		} while (unusedId == 0 || (get(unusedId) != null));
		return unusedId;
	}

}
