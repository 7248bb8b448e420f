/*
 * Caches a single workout setting, the time activity data was last updated, as a row in the
 * ORMLite "settings" table. The getter and setter copy the Date on the way in and out, so outside
 * code never holds the stored instance, and every accessor is synchronized on the entity.
 */
package com.velvadex.mmdk.workout;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.mmdk.data.AbstractEntity;

import java.util.Date;

/**
 * Workout specific setting/status data that we need to cache.
 */
@DatabaseTable(tableName = "settings")
class SettingsEntity extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    protected static final String TABLE_NAME = "settings";

    protected static final String DATE_ACTIVITY_UPDATED_KEY = "date_activity_updated";

    /**
     * DATE_LONG stores the date as a millisecond number column rather than as text.
     */
    @DatabaseField(columnName = DATE_ACTIVITY_UPDATED_KEY, dataType = DataType.DATE_LONG)
    private Date mActivityUpdated;

    
    public synchronized Date getDateActivyUpdated() {
        return (mActivityUpdated != null) 
                ? new Date(mActivityUpdated.getTime()) 
                : null;
    }
    
    public synchronized void setDateActvityUpdated(Date date) {
        mActivityUpdated = (date != null) 
                ? new Date(date.getTime())
                : null;
    }
    
    /**
     * Copies another row's timestamp; a null row or a null timestamp clears this one rather than
     * keeping the old value.
     */
    protected synchronized void updateSettings(SettingsEntity settings) {
        if (settings != null && settings.mActivityUpdated != null) {
            mActivityUpdated = new Date(settings.mActivityUpdated.getTime());
        } else {
            mActivityUpdated = null;
        }
    }

}
