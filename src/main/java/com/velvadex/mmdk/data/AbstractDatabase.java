/*
 * Registers ORMLite data persisters for RecordState, Effort and Quality, so that fields of these
 * enum types are stored through their nested DataType classes. The context parameter is not used.
 */
package com.velvadex.mmdk.data;

import android.content.Context;

import com.j256.ormlite.field.DataPersisterManager;
import com.velvadex.mmdk.record.RecordState;

public class AbstractDatabase {

    /**
     * Default constructor
     * @param context
     */
    public AbstractDatabase(Context context) {
        //Register the serializers for any enum types
        DataPersisterManager.registerDataPersisters(RecordState.DataType.getSingleton());
        DataPersisterManager.registerDataPersisters(Effort.DataType.getSingleton());
        DataPersisterManager.registerDataPersisters(Quality.DataType.getSingleton());
    }

}
