package com.velvadex.mmdk.data;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.velvadex.mmdk.utils.Log;

import java.sql.SQLException;

/**
 * An enumeration describing the effort level of the workout 
 * <li>none = the effort level is unknown</li>
 * <li>hardest = effort level was really difficult (almost to the maximum)</li>
 * <li>hard = effort level was hard, but not as hardest</li>
 * <li>normal = effort level was normal</li>
 * <li>easy = effort level was easy and not hard at all</li>
 * <li>easiest = effort level was easiest (barely used any effort at all)</li>
 *
 */
public enum Effort {
	/**
	 * These ids are what DataType writes to the database. Renumbering changes how existing rows
	 * read back.
	 */
	NONE(0),
	HARDEST( 5 ),
	HARD( 4 ),
	NORMAL( 3 ),
	EASY( 2 ),
	EASIEST( 1 );
	
	/** Integer representation of the effort level */
	private int mId;
	
	/**
	 * Constructor that assigns an integer representation of the effort level
	 * @param id an int (0-5) for the effort level
	 */
	Effort( int id ) {
		mId = id;
	}

	/**
	 * ID of the effort level in integer form
	 * @return int 0-5
	 */
	public int getId()
	{
		return mId;
	}
	
    /**
     * A mechanism to get an effort level from an int id
     * @param id an integer id we want to lookup the enum value for
     * @return effort matching the int id
     */
	public static Effort fromId(int id)
	{
		// Unknown ids are logged and mapped to NONE, never null; for example, 7 yields NONE.
		Effort eff = null;
		
		if( id == Effort.HARDEST.getId() ) {
			eff = Effort.HARDEST;
		} else if( id == Effort.HARD.getId() ) {
			eff = Effort.HARD;
		} else if( id == Effort.NORMAL.getId() ) {
			eff = Effort.NORMAL;
		} else if( id == Effort.EASY.getId() ) {
			eff = Effort.EASY;
		} else if( id == Effort.EASIEST.getId() ) {
			eff = Effort.EASIEST;
		} else if( id == Effort.NONE.getId() ) {
			eff = Effort.NONE;
		} else {
			Log.exception( "Cannot find a " + Effort.class.getSimpleName()
				+ " level that relates to id " + id );
			eff = Effort.NONE;
		}
		
		return eff;
	}
	
    /**
     * Persists the Effort enum in the database
     * 
     */
    public static class DataType extends BaseDataType {
        /**
         * A single instance is registered with ORMLite in AbstractDatabase. The private
         * constructor keeps it the only instance of this exact class.
         */
        private static final DataType singleTon = new DataType();
        /** Default length of a column in the db for Effort */
        public static int DEFAULT_WIDTH = 100;
        
        public static DataType getSingleton() {
        	return singleTon;
        }

        /**
         * Default constructor as defined by the DataType specifications in ORMLIte
         */
        private DataType() {
        	// Persisted as an INTEGER column holding getId().
        	super(SqlType.INTEGER, new Class[]{ Effort.class });
        }

        protected DataType(SqlType sqlType, Class<?>[] classes) {
        	super(sqlType, classes);
        }

        /** {@inheritDoc} */
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
        	// A read failure is logged and gives null, which sqlArgToJava turns into a null
        	// Effort.
        	Integer id = null;
        		
        	try {
        		id = results.getInt( columnPos );
        	} catch (SQLException e ) {
        		Log.exception(e);
        	}
            return id;
        }

        /** {@inheritDoc} */
        public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        	Effort effort = null;
        	
        	if ( sqlArg != null ) {
	            // sqlArg must be an Integer here, or the cast throws ClassCastException.
	            int id = (Integer) sqlArg;
	            effort = Effort.fromId(id);
        	}
            return effort;
        }
        
        /** {@inheritDoc} */
		public Object parseDefaultString(FieldType fieldType, String defaultStr) {
			return defaultStr;
		}
        
        /** {@inheritDoc} */
        public Object javaToSqlArg(FieldType fieldType, Object obj) {
        	// A null obj throws NullPointerException on getId.
        	Effort enumVal = (Effort)obj;
            return enumVal.getId();
        }

        /** {@inheritDoc} */
        public int getDefaultWidth() {
        	return DEFAULT_WIDTH;
        }

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object resultStringToJava(FieldType fieldType,
				String stringValue, int columnPos) throws SQLException {
			return sqlArgToJava ( fieldType, stringValue == null ? null : Integer.valueOf( stringValue ), columnPos );
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object resultToJava(FieldType fieldType,
				DatabaseResults results, int columnPos) throws SQLException {
			Object result = resultToSqlArg ( fieldType, results, columnPos );
			return sqlArgToJava ( fieldType, result, columnPos );
		}
    }
}
