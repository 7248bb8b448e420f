package com.velvadex.mmdk.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

/**
 * This class holds the entity data for a Record
 */
public abstract class AbstractEntity implements Serializable
{
	/** Serial Version UID */
	private static final long							serialVersionUID	= 1L;
	
	/** Entity ID column name */
	public static final String							COLUMN_ID			= "_id";
	
	/** Create date column name */
	public static final String							COLUMN_CREATE_DATE	= "create_date";
	
	/** Update date column name */
	public static final String							COLUMN_UPDATE_DATE	= "update_date";
	
	/** ORMLite Entity ID */
	@DatabaseField(columnName = AbstractEntity.COLUMN_ID, generatedId = true, allowGeneratedIdInsert = true)
	protected Long										mId;
	
	/** ORMLite create date */
	@DatabaseField(columnName = AbstractEntity.COLUMN_CREATE_DATE, dataType = DataType.DATE_LONG)
	protected Date										mCreateDate;
	
	/** ORMLite update date */
	@DatabaseField(columnName = AbstractEntity.COLUMN_UPDATE_DATE, dataType = DataType.DATE_LONG)
	protected Date										mUpdateDate;
	
	/**
	 * @return
	 * 			the db entity id for this object
	 */
	public Long getId()
	{
		// Long is immutable, so this only rewraps the value. Null passes through.
		return (mId != null) ? Long.valueOf(mId) : null;
	}
	
	/**
	 * @return
	 * 			the createDate of this object
	 */
	public Date getCreateDate()
	{
		// Returns a copy, so callers cannot change the stored date by mutating the result.
		return (mCreateDate != null) ? new Date(mCreateDate.getTime()) : null;
	}
	
	/**
	 * @return
	 * 			the updateDate of this object
	 */
	public Date getUpdateDate()
	{
		return (mUpdateDate != null) ? new Date(mUpdateDate.getTime()) : null;
	}
	
	/**
	 * @param id
	 * 			the db entity id for this object
	 */
	public void setId(Long id)
	{
		// A null id lets ORMLite generate one on insert. A set id is inserted as given, because
		// allowGeneratedIdInsert is on.
		mId = (id != null) ? Long.valueOf(id) : null;
	}
	
	/**
	 * @param createDate
	 */
	public void setCreateDate(Date createDate)
	{
		// Stored as a copy, so later changes to the caller's Date do not alter this entity.
		mCreateDate = (createDate != null) ? new Date(createDate.getTime()) : null;
	}
	
	/**
	 * @param updateDate
	 */
	public void setUpdateDate(Date updateDate)
	{
		mUpdateDate = (updateDate != null) ? new Date(updateDate.getTime()) : null;
	}
	
}
