/*
 * Holds the parent id, type and sort for an activity search and tests single activities against
 * them. The setters return this so calls can be chained. They turn a null type into ALL and a null
 * sort into NONE, so those getters never return null. doesActivityFit applies the parent id first
 * and then the type.
 */
package com.velvadex.mmdk.workout;

public class MmdkActivitySearchImpl implements MmdkActivitySearch
{	
	private Long mParentId;
	private MmdkActivityType mType;
	private MmdkActivitySort mSort;

	/**
	 * Constructor
	 */
	public MmdkActivitySearchImpl()
	{
		mType = MmdkActivityType.ALL; 
		mSort = MmdkActivitySort.NONE;
	}

	@Override
	public boolean doesActivityFit(MmdkActivity activity)
	{
		boolean fits = false;
		
		// A null parent id matches every activity; for example, a search with parent 5 rejects an
		// activity whose parent id is null.
		if(mParentId == null || mParentId.equals(activity.getParentActivityId()))
		{
			if(mType != null)
			{
				if(mType == MmdkActivityType.FOR_ROUTES && !activity.canHaveRoute())
				{
					return fits;
				}
				else if(mType == MmdkActivityType.NO_ROUTE && Boolean.TRUE.equals(activity.canHaveRoute()))
				{
					return fits;
				}
				else if(mType == MmdkActivityType.USER_ACCESSED)
				{
					// The accessed date is not checked
				}
			}
			
			// Every type other than FOR_ROUTES and NO_ROUTE accepts the activity here.
			fits = true;
		}
		
		return fits;
	}

	@Override
	public Long getParentId()
	{
		return mParentId != null ? Long.valueOf(mParentId) : null;
	}
	
	@Override
	public MmdkActivitySort getActivitySort()
	{
		return mSort;
	}

	@Override
	public MmdkActivityType getActivityType()
	{
		return mType;
	}

	@Override
	public MmdkActivitySearch setParentId(Long parentId)
	{
		mParentId = parentId != null ? Long.valueOf(parentId) : null;
		return this;
	}

	@Override
	public MmdkActivitySearch setActivityType(MmdkActivityType type)
	{
		// A null type falls back to ALL, the same default the constructor sets.
		mType = type == null ? MmdkActivityType.ALL : type;
		return this;
	}

	@Override
	public MmdkActivitySearch setActivitySort(MmdkActivitySort sort)
	{
		mSort = sort == null ? MmdkActivitySort.NONE : sort;
		return this;
	}
	
	

}
