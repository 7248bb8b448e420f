/*
 * Persists one activity type as an ORMLite row and estimates the calories burned doing it. An
 * activity may carry a fixed mets value and a mets_speed string, which is parsed lazily into a
 * WorkoutMetsSpeed list; getMets picks a value from these for a given speed. calculateCalories
 * turns the Harris Benedict resting rate into oxygen use per kilogram per minute. It rescales the
 * activity's mets so that this resting value equals 3.5 mL/kg/min, then multiplies by weight and
 * hours.
 */
package com.velvadex.mmdk.workout;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.velvadex.mmdk.data.AbstractEntity;
import com.velvadex.mmdk.data.Sex;
import com.velvadex.mmdk.utils.Convert;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = ActivityEntity.TABLE_NAME)
class ActivityEntity extends AbstractEntity implements MmdkActivity {

    protected static final String TABLE_NAME = "activity";
    protected static final String ACTIVITY_ID_KEY = "activity_type_id";
    protected static final String PARENT_ID_KEY = "parent_activity_type_id";
    protected static final String ACTIVITY_NAME_KEY = "activity_type_name";
    protected static final String FOR_ROUTES_KEY = "for_routes";
    protected static final String METS_KEY = "mets";
    protected static final String METS_SPEED_KEY = "mets_speed";
    protected static final String ACCESSED_DATE = "accessed_date";
    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = ACTIVITY_ID_KEY, unique = true)
    private Long mActivityId;

    @DatabaseField(columnName = PARENT_ID_KEY)
    private Long mParentActivityId;

    @DatabaseField(columnName = ACTIVITY_NAME_KEY)
    private String mName;

    @DatabaseField(columnName = FOR_ROUTES_KEY)
    private Boolean mForRoutes;

    @DatabaseField(columnName = METS_KEY)
    private Double mMets;

    @DatabaseField(columnName = METS_SPEED_KEY)
    private String mMetsSpeed;

    @DatabaseField(columnName = ACCESSED_DATE, dataType = DataType.DATE_LONG)
    private Date mAccessed;


    /**
     * Not a database field. getSpeedList builds it from mMetsSpeed on first use and returns the
     * same list after that.
     */
    private List<WorkoutMetsSpeed> mSpeedList;

    public ActivityEntity() {
        super();
    }

    protected ActivityEntity(Long activityId, Long parentId, String name, Boolean forRoutes, Double mets, String metsSpeed, Date accessed) {
        super();
        mActivityId = (activityId != null) ? Long.valueOf(activityId) : null;
        mParentActivityId = (parentId != null) ? Long.valueOf(parentId) : null;
        mName = name;
        mForRoutes = (forRoutes != null) ? Boolean.valueOf(forRoutes) : null;
        mMets = (mets != null) ? Double.valueOf(mets) : null;
        mMetsSpeed = metsSpeed;
        mAccessed = (accessed != null) ? new Date(accessed.getTime()) : null;
    }

    @Override
    public Long getActivityId() {
        return (mActivityId != null) ? Long.valueOf(mActivityId) : null;
    }

    @Override
    public Long getParentActivityId() {
        return (mParentActivityId != null) ? Long.valueOf(mParentActivityId) : null;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Date getAccessedDate() {
        return (mAccessed != null) ? new Date(mAccessed.getTime()) : null;
    }

    @Override
    public Boolean canHaveRoute() {
        return (mForRoutes != null) ? Boolean.valueOf(mForRoutes) : null;
    }

    /**
     * True if mMets > 0 or the mets_speed list has any entries
     */
    @Override
    public Boolean canCalculateCalories() {
        if (mMets != null && mMets > 0) {
            return Boolean.valueOf(true);
        }
        // Reached only when mets is null or not positive, so the parsed speed list decides the
        // result.
        List<WorkoutMetsSpeed> list = getSpeedList();
        if (list.size() > 0) {
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    /*  Needs to be done in order:
        calc RMR
        Get MET correction for weight at METS
        Get CAL\MIN
        Correct for METS at 3.5ml/kg/min
        Calc calories
    */
    /**
     * Cannot calculate distance. Use calculateCalories(Long, Double ...)
     */
    @Override
    public Long calculateCalories(Long timeSec, Integer ageYears, Sex sex, Double heightMeters, Double weightKg) {
        // A zero distance gives a speed of zero metres per second. getMets consults the speed
        // table only when the converted speed is above zero, otherwise it uses the fixed mets or
        // the first speed entry.
        return calculateCalories(timeSec, 0d, ageYears, sex, heightMeters, weightKg);
    }

    @Override
    public Long calculateCalories(Long timeSec, Double distMeters, Integer ageYears, Sex sex, Double heightMeters, Double weightKg) {
        // The average speed over the whole session only selects the mets value; the time is
        // applied again at the end.
        Double metersPerSec = distMeters / timeSec;
        Double mph = Convert.meterPerSecToMilePerHour(metersPerSec);
        Double mets = this.getMets(mph);
        //Harris Benedict RMR equation
        Double rmr = this.getHarrisBenedictRmr(ageYears, sex, heightMeters, weightKg);
        // From here the daily resting rate becomes oxygen per kilogram per minute, and mets is
        // rescaled so this person's resting value counts as 3.5 mL/kg/min. Example: an rmr of 1440
        // kcal/day gives 1 kcal/min, then 0.2 L O2/min, and at 80 kg 2.5 mL/kg/min, so the
        // correction is 3.5 / 2.5 = 1.4.
        Double rmrPerMin = rmr / (24.0 * 60.0);
        //L O2 / min
        Double rmrVo2 = (rmrPerMin / 5d);
        //mL O2 / kg / min
        Double mLVo2KgLeanPerMin = (1000d * rmrVo2) / weightKg;
        //Need to change value at RMR to 3.5
        Double metCorrection = (Double.valueOf(3.5) / mLVo2KgLeanPerMin);
        //Correct METS
        Double correctedMet = mets * metCorrection;
        //calculate real calories
        Double cal = (correctedMet * weightKg) * (Double.valueOf(timeSec) / 3600d);
        // Continuing the example, mets 8 becomes 11.2, and 30 minutes at 80 kg gives 11.2 * 80 *
        // 0.5 = 448. A result of zero or below, such as when no mets value is available, is
        // returned as null instead of 0.
        return cal <= 0 ? null : Math.round(cal);

    }

    @Override
    public Double getMetsValue() {
        return (mMets != null) ? Double.valueOf(mMets) : null;
    }

    @Override
    public String getMetsSpeed() {
        return mMetsSpeed;
    }

    //RMR Harris Benedict Equation
    protected Double getHarrisBenedictRmr(Integer ageYears, Sex sex, Double heightMeters, Double weightKg) {
        // MALE selects the first formula, and any other value, including null, selects the second.
        // Weight is in kilograms and height in metres.
        return sex == Sex.MALE ?
                (66.473 + (13.7516 * weightKg) + (500.33 * heightMeters) - (6.755 * ageYears))
                : (655.0955 + (9.5634 * weightKg) + (184.96 * heightMeters) - (4.6756 * ageYears))
                ;
    }

    protected Double getMets(Double mph) {
        Double resp = null;
        // The speed table is used only for a positive speed. If it gives nothing usable, the fixed
        // mets takes priority over the first table entry, and with neither the result is 0.
        if (mph > 0) {
            resp = this.getSpeedAwareMets(mph);
        }
        if (resp == null) {
            if (mMets != null && mMets > 0) {
                resp = mMets;
            } else {
                List<WorkoutMetsSpeed> list = this.getSpeedList();
                if (list.size() > 0) {
                    resp = list.get(0).getMets();
                }
            }
        }
        return resp != null ? resp.doubleValue() : 0;
    }

    protected Double getSpeedAwareMets(Double mph) {
        List<WorkoutMetsSpeed> list = this.getSpeedList();
        Double mets = null;
        // Fewer than two entries cannot bracket a speed, so null is returned and getMets falls
        // back.
        if (list.size() >= 2) {
            WorkoutMetsSpeed lower = null;
            WorkoutMetsSpeed higher = list.get(0);
            WorkoutMetsSpeed checkMetsSpeed;
            // Walks adjacent pairs until the upper entry is faster than mph. Example with speeds
            // 2, 4, 6: mph 5 stops at the pair 4 and 6, mph 7 never stops and ends with 6 as
            // higher, and mph 1 stops at the first pair, 2 and 4.
            for (int i = 1; i < list.size(); i++) {
                checkMetsSpeed = list.get(i);
                lower = higher;
                higher = checkMetsSpeed;
                if (higher.getSpeedMilesPerHour() > mph) {
                    break;
                }
            }
            // Interpolation is skipped only for a speed above the last entry. A speed equal to the
            // last entry is interpolated between the last two entries.
            if (higher.getSpeedMilesPerHour() < mph) {
                //Reached end of list, use highest mets, no need for interpolation
                mets = higher.getMets();
            } else {
                mets = WorkoutMetsSpeed.linearInterpolateMets(lower, higher, mph);
            }
            //negative values are treated as unusable
            if (mets < 0) {
                mets = null;
            }
        }
        return mets;
    }

    public List<WorkoutMetsSpeed> getSpeedList() {
        if (mSpeedList == null) {
            mSpeedList = WorkoutMetsSpeed.parseSpeedList(mMetsSpeed);
        }
        return mSpeedList;
    }

    /**
     * The date is copied, so later changes to the caller's Date do not alter this entity. Null
     * clears it, which keeps a saved row out of USER_ACCESSED searches.
     */
    public void setAccessedDate(Date d) {
        mAccessed = (d != null) ? new Date(d.getTime()) : null;
    }
}
