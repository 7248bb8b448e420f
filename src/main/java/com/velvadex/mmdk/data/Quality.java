/*
 * Defines six quality levels, each tied to a fixed integer id, plus an ORMLite persister that
 * stores a Quality column as that INTEGER id. Writing goes through javaToSqlArg, which returns
 * getId(). Reading goes from resultToJava to resultToSqlArg, which reads the int, and then to
 * sqlArgToJava, which maps it back with fromId. The DataType instance handed out by getSingleton
 * is built once with the INTEGER column type.
 */
package com.velvadex.mmdk.data;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.velvadex.mmdk.utils.Log;

import java.sql.SQLException;

public enum Quality {
	NONE(0),

	GREAT(1),

	GOOD(2),

	OK(3),

	BAD(4),

	WORST(5);

	// The id stored in the database for this value.
	private int mId;

	private Quality(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	/**
	 * Matches the id against each constant in turn. An unmatched id is logged and mapped to NONE
	 * instead of failing, so id 7 reads back as NONE.
	 */
	public static Quality fromId(int id) {
		Quality quality;
		if (id == GREAT.getId()) {
			quality = GREAT;
		} else if (id == GOOD.getId()) {
			quality = GOOD;
		} else if (id == OK.getId()) {
			quality = OK;
		} else if (id == BAD.getId()) {
			quality = BAD;
		} else if (id == WORST.getId()) {
			quality = WORST;
		} else if (id == NONE.getId()) {
			quality = NONE;
		} else {
			Log.exception("Cannot find a " + Quality.class.getSimpleName() + " level that relates to id " + id);
			quality = NONE;
		}
		return quality;
	}

	////////////////////////////////////
	// The data type for Quality values.
	////////////////////////////////////
	public static class DataType extends BaseDataType {
		public static int DEFAULT_WIDTH = 100;

		private static final DataType singleTon = new DataType();

		public static DataType getSingleton() {
			return singleTon;
		}

		private DataType() {
			super(SqlType.INTEGER, new Class<?>[] { Quality.class });
		}

		protected DataType(SqlType sqlType, Class<?>[] classes) {
			super(sqlType, classes);
		}

		@Override
		public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
			Integer string;
			try {
				// A read failure is logged and yields null, which sqlArgToJava then passes through
				// as a null Quality rather than throwing.
				string = results.getInt(columnPos);
			} catch (SQLException e) {
				Log.exception(e);
				string = null;
			}
			return string;
		}

		@Override
		public Object parseDefaultString(FieldType fieldType, String defaultStr) {
			return defaultStr;
		}

		@Override
		public Object javaToSqlArg(FieldType fieldType, Object obj) {
			Quality enumVal = (Quality) obj;
			// store the id in the database
			return enumVal.getId();
		}

		@Override
		public int getDefaultWidth() {
			return DEFAULT_WIDTH;
		}

		@Override
		public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) throws SQLException {
			// The column text is parsed as an integer first, so "3" becomes 3 and then OK, while a
			// null string gives a null Quality.
			return sqlArgToJava(fieldType, stringValue != null ? Integer.valueOf(stringValue) : null, columnPos);
		}

		@Override
		public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
			return sqlArg != null ? Quality.fromId((Integer) sqlArg) : null; 
		}

		@Override
		public Object resultToJava(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
			// go through the SQL type
			Object value = resultToSqlArg(fieldType, results, columnPos);
			return sqlArgToJava(fieldType, value, columnPos);
		}
	}
}
