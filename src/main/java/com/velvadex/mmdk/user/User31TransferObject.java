package com.velvadex.mmdk.user;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.Sex;
import com.velvadex.mmdk.data.api31.FormatDay;
import com.velvadex.mmdk.utils.Convert;
import com.velvadex.mmdk.utils.Log;

import java.util.Date;

/**
 * Object useful for Transferring data with the MapMyApi.
 * 
 */
class User31TransferObject {

    @SerializedName("birthdate")
    private String mBirthDate;

    @SerializedName("email")
    private String mEmailAddr;

    @SerializedName("height")
    private Long mHeightInches;

    @SerializedName("sex")
    private Sex mSex;

    @SerializedName("workouts_total_distance")
    private Double mDistanceMiles;

    @SerializedName("workouts_total_time")
    private Integer mTimeSeconds;

    @SerializedName("user_id")
    private Long mUserId;

    @SerializedName("username")
    private String mUserName;

    @SerializedName("first_name")
    private String mUserNameFirst;

    @SerializedName("last_name")
    private String mUserNameLast;

    @SerializedName("weight")
    private Double mWeightLbs;

    protected User31TransferObject() {
    }

    private User31TransferObject(MmdkUserInfo userInfo) {
        this(userInfo.getUserId(), userInfo.getUserName(), userInfo.getUserFirstName(), userInfo.getUserLastName(), userInfo.getBirthdate(),
                userInfo.getEmail(), userInfo.getHeight(), userInfo.getSex(), userInfo.getTotalDistance(), userInfo.getTotalTime(),
                userInfo.getWeight());
    }

    /**
     * Converts from the metric units used by MmdkUserInfo into the imperial units of the 3.1 wire
     * format; every null argument stays null, so an absent value is never sent as zero.
     */
    protected User31TransferObject(Long userId, String userName, String firstName, String lastName, Date birthDate, String emailAddr,
            Double heightMeters, Sex sex, Double distanceMeters, Integer timeSeconds, Double weightKg) {
        FormatDay formatDay = new FormatDay();

        mUserId = (userId != null) ? Long.valueOf(userId) : null;
        mUserName = userName;
        mUserNameFirst = firstName;
        mUserNameLast = lastName;
        mBirthDate = (birthDate != null) ? formatDay.formatServer(birthDate) : null;
        mEmailAddr = emailAddr;
        // Height is rounded to whole inches, so reading it back through getHeight loses precision:
        // 1.7526 m gives 69.0 in, which returns as about 1.7526 m only because that value is an
        // exact inch count.
        mHeightInches = (heightMeters != null) ? Long.valueOf(Math.round(Convert.meterToInch(heightMeters))) : null;
        mSex = sex;
        // Distance is stored in miles; getTotalDistance converts back to meters, so round trips
        // may differ by floating point error.
        mDistanceMiles = (distanceMeters != null) ? Convert.meterToMile(distanceMeters) : null;
        mTimeSeconds = (timeSeconds != null) ? Integer.valueOf(timeSeconds) : null;
        mWeightLbs = (weightKg != null) ? Convert.kgToLbs(weightKg) : null;
    }

    public String getBirthday() {
        return mBirthDate;
    }

    public String getEmail() {
        return mEmailAddr;
    }

    public Double getHeight() {
        // Returns meters, not the stored inches.
        return (mHeightInches != null) ? Convert.inchToMeter(Double.valueOf(mHeightInches.doubleValue())) : null;
    }

    public Sex getSex() {
        return mSex;
    }

    public Double getTotalDistance() {
        return (mDistanceMiles != null) ? Convert.mileToMeter(mDistanceMiles) : null;
    }

    public Integer getTotalTime() {
        return (mTimeSeconds != null) ? Integer.valueOf(mTimeSeconds) : null;
    }

    public Long getUserId() {
        return (mUserId != null) ? Long.valueOf(mUserId) : null;
    }

    public String getUserFirstName() {
        return mUserNameFirst;
    }

    public String getUserLastName() {
        return mUserNameLast;
    }

    public String getUserName() {
        return mUserName;
    }

    public Double getWeight() {
        // Returns kilograms, not the stored pounds.
        return (mWeightLbs != null) ? Convert.lbsToKg(mWeightLbs) : null;
    }

    public void setBirthdate(Date dt) {
        FormatDay formatDay = new FormatDay();
        mBirthDate = (dt != null) ? formatDay.formatServer(dt) : null;
    }

    public void setEmail(String email) {
        mEmailAddr = email;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public void setUserId(Long userId) {
        mUserId = (userId != null) ? Long.valueOf(userId) : null;
    }

    public void setHeight(Double meters) {
        mHeightInches = (meters != null) ? Long.valueOf(Math.round(Convert.meterToInch(meters))) : null;
    }

    public void setSex(Sex sex) {
        mSex = sex;
    }

    public void setUserFirstName(String first) {
        mUserNameFirst = first;
    }

    public void setUserLastName(String last) {
        mUserNameLast = last;
    }

    public void setWeight(Double kg) {
        mWeightLbs = (kg != null) ? Convert.kgToLbs(kg) : null;
    }

    /**
     * Transform the {@link User31TransferObject} object in the entity {@link UserEntity}.
     * 
     * @param obj
     *            Object to be transformed.
     * @return the entity {@link UserEntity}.
     */
    public static UserEntity toEntity(User31TransferObject obj) {
        // A birthday string is parsed back with the same FormatDay used to write it; the picture
        // URL is built from the user id alone.
        return new UserEntity(obj.getUserId(), obj.getUserName(), obj.getUserFirstName(), obj.getUserLastName(),
                obj.getBirthday() != null ? new FormatDay().fromString(obj.getBirthday()) : null, obj.getEmail(), obj.getHeight(), obj.getSex(),
                obj.getTotalDistance(), obj.getTotalTime(), obj.getWeight(), Api31.getProfilePictureUrl(obj.getUserId()));
    }

    /**
     * Transform the {@link MmdkUserInfo} into a {@link User31TransferObject} that set up to be use to create a new item.
     * <p>
     * The {@link MmdkUserInfo} can be an UserEntity or not.
     * 
     * @param obj
     *            the object to be transformed.
     * @return the {@link User31TransferObject}.
     */
    public static User31TransferObject forCreate(MmdkUserInfo obj) {
        return new User31TransferObject(obj);
    }

    /**
     * Transform the {@link MmdkUserInfo} into a {@link User31TransferObject} that set up to be use to update an item.
     * <p>
     * If the {@link MmdkUserInfo} is an UserEntity, the email and username are only kept if they have changed; otherwise they are
     * always cleared.
     * 
     * @param obj
     *            the object to be transformed.
     * @return the {@link User31TransferObject}.
     */
    public static User31TransferObject forUpdate(MmdkUserInfo obj) {
        // Starts from every field of obj, then blanks username and email unless they really
        // changed, so unchanged values are left out of the update request.
        User31TransferObject to = new User31TransferObject(obj);
        if (obj instanceof UserEntity) {
            UserEntity entity = (UserEntity) obj;
            // hasUserNameChanged ignores case, so a change that only alters letter case is not
            // sent.
            if (!entity.hasUserNameChanged()) {
                to.setUserName(null);
            }
            if (!entity.hasEmailChanged()) {
                to.setEmail(null);
            }
        } else {
            Log.exception("Unable to check if username and email has changed with " + obj.getClass().getSimpleName() + ". Setting to null.");
            to.setEmail(null);
            to.setUserName(null);
        }
        return to;
    }
}
