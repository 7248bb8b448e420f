package com.velvadex.mmdk.workout;

public interface MmdkActivitySearch
{
	/**
	 * Filters used by the activity search; ALL is the default.
	 */
	public enum MmdkActivityType
	{
	    /**
	     * Uses activities that the user has fetched in the past
	     */
		USER_ACCESSED,
		
		/**
		 * For activities that would go along with an MmdkRoute (create or filter)
		 */
		FOR_ROUTES,
		
		/**
		 * For activities that do not have a route associated with them
		 */
		NO_ROUTE,
		
		/**
		 * Get all activities
		 */
		ALL
	}
	
	/**
	 * NONE keeps whatever order the source returns.
	 */
	public enum MmdkActivitySort
	{
		RECENT,
		ALPHABETICAL,
		ALPHABETICAL_REVERSE,
		NONE
	}
	
	/**
	 * Set the type of activities to return
	 * @param type The type of activities to return.
	 */
	public MmdkActivitySearch setActivityType(MmdkActivityType type);
	
	/**
	 * Set the sort order of the activities
	 * @param sort The sort order
	 * @return This search
	 */
	public MmdkActivitySearch setActivitySort(MmdkActivitySort sort);
	
	/**
	 * Set the parent Id of activities to fetch
	 * @param parentId The parent Id. Null for all activities.
	 */
	public MmdkActivitySearch setParentId(Long parentId);
	
	/**
	 * The parent Id of activties to fetch
	 * @return The parent Id. Null if fetching all activities.
	 */
	public Long getParentId();
	
	/**
	 * The sort order of the activities
	 * @return The sort order
	 */
	public MmdkActivitySort getActivitySort();
	
	/**
	 * The type of activities to return
	 * @return The type of activities.
	 */
	public MmdkActivityType getActivityType();
	
	/**
	 * Checks whether an activity will fit within the search criteria
	 * @param activity The activity to check
	 * @return True if the activity is to be included in the list
	 */
	public boolean doesActivityFit(MmdkActivity activity);
}
