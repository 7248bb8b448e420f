package com.velvadex.mmdk.workout;

/**
 * The various filters that are possible when retrieve a list of workouts.
 *
 */
public interface MmdkWorkoutSearch {

    /**
     * Chooses where a search reads its data from.
     */
    enum MmdkWorkoutSource {
        // Normal operation is to get from the server.
        WEB_REQUEST,

        // If you only want to see what is stored locally on the device
        LOCAL_CACHE,
    }
    
    /**
     * Linked to the manager's mutable static value, copied when this interface is initialised, so
     * later changes to the manager's value are not seen here.
     */
    public static final int DEFAULT_PAGE_SIZE = MmdkWorkoutManager.DEFAULT_PAGE_SIZE;
    public static final MmdkWorkoutSource DEFAULT_SOURCE = MmdkWorkoutSource.WEB_REQUEST;

    /**
     * Various filters that can be passed to the search method.
     */
    MmdkWorkoutSearch setSource(MmdkWorkoutSource source);
    /**
     * Nullable. The default implementation leaves this unset, so it stays null until set.
     */
    MmdkWorkoutSearch setIncludeUnsaved(Boolean includeUnsaved);
    MmdkWorkoutSearch setPageSize(Integer pageSize);
    MmdkWorkoutSearch setPageIndex(Integer pageIndex);
    
    /**
     * Various getters for information on a particular search object.  These values are 
     * used internally by retriever objects.  Callers should never need to call these
     * particular methods.
     */
    Integer getPageIndex();
    Integer getPageSize();
    MmdkWorkoutSource getSource();
    Boolean getIncludeUnsaved();
}
