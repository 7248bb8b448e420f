/*
 * Maps activity types between the JSON shape returned by the workouts API and the stored
 * ActivityEntity. Gson fills the fields by their serialized keys. toEntity and toEntityList turn
 * parsed objects into entities, and fromObject goes the other way from any MmdkActivity. The
 * integer for_routes value becomes a Boolean on the way in and 1 or 0 on the way out.
 */
package com.velvadex.mmdk.workout;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class Activity31TransferObject {

    protected static final String ACTIVITY_ID_KEY = "activity_type_id";
    protected static final String PARENT_ID_KEY = "parent_activity_type_id";
    protected static final String ACTIVITY_NAME_KEY = "activity_type_name";
    protected static final String FOR_ROUTES_KEY = "for_routes";
    protected static final String METS_KEY = "mets";
    protected static final String METS_SPEED_KEY = "mets_speed";

    @SerializedName(ACTIVITY_ID_KEY)
    Long mActivityId;

    @SerializedName(PARENT_ID_KEY)
    Long mParentActivityId;

    @SerializedName(ACTIVITY_NAME_KEY)
    String mName;

    @SerializedName(FOR_ROUTES_KEY)
    Integer mForRoutes;

    @SerializedName(METS_KEY)
    Double mMets;

    @SerializedName(METS_SPEED_KEY)
    String mMetsSpeed;

    /**
     * Gson uses this no-argument constructor when it builds instances from parsed JSON.
     */
    public Activity31TransferObject() {
        super();
    }

    protected Activity31TransferObject(Long activityId, Long parentId, String name, Integer forRoutes, Double mets, String metsSpeed) {
        super();
        mActivityId = (activityId != null) ? Long.valueOf(activityId) : null;
        mParentActivityId = (parentId != null) ? Long.valueOf(parentId) : null;
        mName = name;
        mForRoutes = (forRoutes != null) ? Integer.valueOf(forRoutes) : null;
        mMets = (mets != null) ? Double.valueOf(mets) : null;
        mMetsSpeed = metsSpeed;
    }

    public Long getActivityId() {
        return (mActivityId != null) ? Long.valueOf(mActivityId) : null;
    }

    public Long getParentActivityId() {
        return (mParentActivityId != null) ? Long.valueOf(mParentActivityId) : null;
    }

    public String getName() {
        return mName;
    }

    public static ActivityEntity toEntity(Activity31TransferObject to) {
        // A missing or non-positive for_routes counts as false. For example, 2 gives true, while 0
        // or null gives false.
        boolean forRoutes = false;
        if (to.mForRoutes != null) {
            forRoutes = to.mForRoutes > 0;
        }
        // The accessed date is left null here. ActivityEntityDao.update(List, Date) copies it from
        // the stored row when the activity already exists.
        return new ActivityEntity(to.mActivityId, to.mParentActivityId, to.mName, forRoutes, to.mMets, to.mMetsSpeed, null);
    }

    public static List<ActivityEntity> toEntityList(List<Activity31TransferObject> toList) {
        // A null input list gives null rather than an empty list. An empty input gives an empty
        // list.
        List<ActivityEntity> list = null;
        if (toList != null) {
            list = new ArrayList<ActivityEntity>(toList.size());
            for (Activity31TransferObject obj : toList) {
                list.add(Activity31TransferObject.toEntity(obj));
            }
        }
        return list;
    }

    public static Activity31TransferObject fromObject(MmdkActivity obj) {
        // A canHaveRoute of true is written as 1 and false as 0, the reverse of the mapping in
        // toEntity.
        return new Activity31TransferObject(obj.getActivityId(), obj.getParentActivityId(), obj.getName(),
                (obj.canHaveRoute()) ? 1 : 0, obj.getMetsValue(), obj.getMetsSpeed());
    }

}
