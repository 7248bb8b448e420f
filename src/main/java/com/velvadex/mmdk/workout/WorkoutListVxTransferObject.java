/*
 * Holds the server's paged workout list response as Gson maps it: the "_embedded" object carries
 * the items in Embedded, and "total_record_count" gives the total. The start record is filled in
 * by the retriever after parsing. toEntity turns the whole response into a WorkoutEntityList by
 * converting each item with WorkoutVxTransferObject.toEntity and pairing the list with the total
 * count and start record.
 */
package com.velvadex.mmdk.workout;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.vx.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension for the Workout list response. Exists just to hold the records listing.  Also provides
 * a conversion method for the entire response.
 *
 */
public class WorkoutListVxTransferObject extends Response {
    @SerializedName(value="_embedded")
    private Embedded mEmbeddedList;
    @SerializedName(value="total_record_count")
    private Integer mTotalCount;
    private Integer mStartRecord;	// derived - Starting record in the current page

    public static WorkoutEntityList toEntity(WorkoutListVxTransferObject responseFromApi) {
        // Grab the list, if available.
        List<WorkoutEntity> workoutEntityList = toEntityList(responseFromApi.getWorkoutList());

        // Get the count
        Integer numberQueried = responseFromApi.getTotalCount();
        // A missing total becomes Integer.MAX_VALUE, so consumers see an unbounded total instead
        // of null.
        if(numberQueried == null) {
            numberQueried = Integer.MAX_VALUE;
        }

        // Create the entity.
        WorkoutEntityList listEntity = new WorkoutEntityList(numberQueried, responseFromApi.getStartRecord(), workoutEntityList);

        return listEntity;
    }

    public static List<WorkoutEntity> toEntityList(List<WorkoutVxTransferObject> transferList) {
        ArrayList<WorkoutEntity> entityList = null;

        // A null input list gives a null result, not an empty list, and toEntity passes that null
        // into the entity.
        if (transferList != null) {
            entityList = new ArrayList<WorkoutEntity>(transferList.size());
            for (WorkoutVxTransferObject transferObj : transferList) {
                WorkoutEntity entity = WorkoutVxTransferObject.toEntity(transferObj);
                entityList.add(entity);
            }
        }

        return entityList;
    }

    public List<WorkoutVxTransferObject> getWorkoutList() {
        // Null when either the embedded object or its item list is missing.
        return mEmbeddedList != null && mEmbeddedList.getList() != null ? mEmbeddedList.getList() : null;
    }

    public Integer getListSize() {
        // Reports 0 where Embedded.getSize would give null, so callers need no null check.
        return mEmbeddedList != null && mEmbeddedList.getSize() != null ? mEmbeddedList.getSize() : 0;
    }

    public Integer getStartRecord() {
        return mStartRecord != null ? mStartRecord : null;
    }

    public Integer getTotalCount() {
        return mTotalCount != null ? mTotalCount : null;
    }

    void setStartRecord(int startRecord) {
        mStartRecord = startRecord;
    }

    void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    /**
     * Custom class to wrap the sub-entities list.
     */
    public static class Embedded {
        @SerializedName(value="items")
        List<WorkoutVxTransferObject> mObjects;

        public WorkoutVxTransferObject get(int index) {
            // An index outside 0 to size minus 1, or a missing list, yields null instead of
            // throwing.
            return mObjects != null && index >= 0 && index < mObjects.size()
                    ? mObjects.get(index)
                    : null;
        }

        public List<WorkoutVxTransferObject> getList() {
            return mObjects;
        }

        public Integer getSize() {
            return mObjects != null ? mObjects.size() : null;
        }
    }
}
