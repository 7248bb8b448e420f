/*
 * Holds the table and column names for a stored workout history table, along with the SQL that
 * creates and drops it. Implementing BaseColumns brings in the standard _ID and _COUNT names,
 * though the create statement adds no _id column.
 */
package com.cynovia.irunningplus.baidu;

import android.provider.BaseColumns;

public abstract class ADHistoryEntry implements BaseColumns {
    public static final String TABLE_NAME = "History";
    public static final String COLUMN_NAME_ACCOUNT = "Account";
    public static final String COLUMN_NAME_DISTANCE = "Distance";
    public static final String COLUMN_NAME_START_TIME = "StartTime";
    public static final String COLUMN_NAME_END_TIME = "EndTime";
    public static final String COLUMN_NAME_DURATION = "Duration";
    public static final String COLUMN_NAME_CALORIES = "Calories";
    public static final String COLUMN_NAME_AVERAGE_SPEED = "AverageSpeed";
    public static final String COLUMN_NAME_MACHINE_TYPE = "MachineType";
    public static final String COLUMN_NAME_UPLOADED = "Uploaded";

    /**
     * A row is keyed by account plus start and end time, so a second insert with the same three
     * values conflicts with the first; IF NOT EXISTS lets the statement run when the table already
     * exists without error.
     */
    public static final String CREATE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
            COLUMN_NAME_ACCOUNT + " VARCHAR NOT NULL , " +
            COLUMN_NAME_DISTANCE + " FLOAT NOT NULL , " +
            COLUMN_NAME_START_TIME + " DOUBLE NOT NULL ," +
            COLUMN_NAME_END_TIME + " DOUBLE NOT NULL , " +
            COLUMN_NAME_DURATION + " INTEGER NOT NULL, " +
            COLUMN_NAME_CALORIES + " INTEGER NOT NULL , " +
            COLUMN_NAME_AVERAGE_SPEED + " FLOAT NOT NULL , " +
            COLUMN_NAME_MACHINE_TYPE + " INTEGER NOT NULL , " +
            COLUMN_NAME_UPLOADED +" BOOL NOT NULL ," +
            "PRIMARY KEY (" +
            COLUMN_NAME_ACCOUNT + ", " +
            COLUMN_NAME_START_TIME + ", " +
            COLUMN_NAME_END_TIME +
            "))";
    /**
     * IF EXISTS makes the statement a no-op when the table is absent.
     */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
