/*
 * Three workout states, each with a fixed integer id, plus an ORMLite persister that stores a
 * state as its INTEGER id and maps stored ids back through fromId. The read path is resultToJava,
 * which calls resultToSqlArg to fetch the int and then sqlArgToJava to convert it.
 * resultStringToJava reaches the same conversion from a string value.
 */
package com.velvadex.mmdk.record;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.velvadex.mmdk.utils.Log;

import java.sql.SQLException;

public enum RecordState {

    RECORDING(1),
    PAUSED(2),
    STOPPED(3);

    private final int mId;

    private RecordState(int id) {
        mId = id;
    }

    public Integer getId() {
        return mId;
    }

    /**
     * An id with no matching state is logged and yields null instead of throwing.
     */
    public static RecordState fromId(int id) {
        RecordState state = null;
        if (id == RECORDING.getId()) {
            state = RECORDING;
        } else if (id == PAUSED.getId()) {
            state = PAUSED;
        } else if (id == STOPPED.getId()) {
            state = STOPPED;
        } else {
            Log.exception("Cannot convert id " + id + " into a " +
                    RecordState.class.getSimpleName());
        }
        return state;
    }

    /**
     * 
     * Database support for the RecordState.
     *
     */
    public static class DataType extends BaseDataType {
    	
    	public static int DEFAULT_WIDTH = 100;

        /**
         * ORMLite looks up a custom persister class through its static getSingleton method.
         */
        private static final DataType singleTon = new DataType();
        
        public static DataType getSingleton() {
        	return singleTon;
        }
        
        private DataType() {
            super(SqlType.INTEGER, new Class<?>[] { RecordState.class });
        }

        protected DataType(SqlType sqlType, Class<?>[] classes) {
            super(sqlType, classes);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
                throws SQLException {
            Integer id;
            try {
                // A failed column read is logged and becomes null, which sqlArgToJava turns into a
                // null state instead of propagating the exception.
                id = results.getInt(columnPos);
            } catch (SQLException e) {
                id = null;
                Log.exception(e);
            }
            return id;
        }

        @Override
        public Object sqlArgToJava(FieldType fieldType, Object val, int columnPos)
                throws SQLException {
        	RecordState result;
            if (val != null) {
                // The value must be an Integer, as produced by resultToSqlArg or by
                // resultStringToJava.
                int id = ((Integer) val).intValue();
                result = fromId(id);
            } else {
                result = null;
            }
            return result;
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // The default string is returned as is, without being parsed into a state.
            return defaultStr;
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        	RecordState enumVal = (RecordState)javaObject;
            // Stores the numeric id, so PAUSED is written as 2.
            return enumVal.getId();
        }

        @Override
        public int getDefaultWidth() {
            return DEFAULT_WIDTH;
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos)
                throws SQLException {
            // The string is parsed to an Integer first, so "3" maps to STOPPED; non-numeric text
            // throws NumberFormatException.
            return sqlArgToJava(fieldType, stringValue == null ? null : Integer.valueOf(stringValue), columnPos);
        }

        @Override
        public Object resultToJava(FieldType fieldType, DatabaseResults results, int columnPos)
                throws SQLException {
            Object sqlArg = resultToSqlArg(fieldType, results, columnPos);
            return sqlArgToJava(fieldType, sqlArg, columnPos);
        }
    }
}
