/*
 * Holds the filters for a workout list request in nullable boxed fields, with setters that each
 * return this object so calls can be chained. Page size and source start at the interface
 * defaults, and both their setters and getters fall back to those defaults, so readers of a search
 * never see null for either; include-unsaved and page index stay null until set.
 */
package com.velvadex.mmdk.workout;

/**
 *  Default implementation of the workout search filter.
 *
 */
class MmdkWorkoutSearchImpl implements MmdkWorkoutSearch {

    private Boolean mIncludeUnsaved;
    private Integer mPageIndex;
    private Integer mPageSize;
    private MmdkWorkoutSource mSource;

    /**
     * Only size and source get defaults here; include-unsaved and page index start as null.
     */
    MmdkWorkoutSearchImpl() {
        mPageSize = DEFAULT_PAGE_SIZE;
        mSource = DEFAULT_SOURCE;
    }

    @Override
    public Boolean getIncludeUnsaved() {
        return mIncludeUnsaved;
    }

    @Override
    public Integer getPageIndex() {
        return mPageIndex;
    }

    @Override
    public Integer getPageSize() {
        // The getter writes the default back into the field, so it is not a pure read.
        if (mPageSize == null) {
            mPageSize = MmdkWorkoutSearch.DEFAULT_PAGE_SIZE;
        }
        return mPageSize;
    }

    @Override
    public MmdkWorkoutSource getSource() {
        if (mSource == null) {
            mSource = MmdkWorkoutSearch.DEFAULT_SOURCE;
        }
        return mSource;
    }

    @Override
    public MmdkWorkoutSearch setIncludeUnsaved(Boolean includeUnsaved) {
        mIncludeUnsaved = includeUnsaved;
        return this;
    }

    @Override
    public MmdkWorkoutSearch setPageIndex(Integer pageIndex) {
        // Stored exactly as given, null included, with no range check.
        mPageIndex = pageIndex;
        return this;
    }

    @Override
    public MmdkWorkoutSearch setSource(MmdkWorkoutSource source) {
        // Passing null resets the source to WEB_REQUEST rather than storing null.
        if (source == null) {
            mSource = DEFAULT_SOURCE;
        } else {
            mSource = source;
        }
        return this;
    }

    @Override
    public MmdkWorkoutSearch setPageSize(Integer pageSize) {
        // For example, setPageSize(0) or setPageSize(-3) stores DEFAULT_PAGE_SIZE, while
        // setPageSize(20) stores 20.
        if (pageSize == null || pageSize <= 0) {
            mPageSize = MmdkWorkoutSearch.DEFAULT_PAGE_SIZE;
        } else {
            mPageSize = pageSize;
        }
        return this;
    }
}
