/*
 * Carries a user's profile between the local MmdkUserInfo model, the serialized form keyed by the
 * SerializedName annotations, and UserEntity. The constructors and fromObject copy values in,
 * storing height as a UnitValue in meters, weight as a UnitValue in kilograms and the birthdate as
 * a Day. The getters unwrap these back to plain Doubles and Dates. toEntity reads only through the
 * public getters, so it carries the profile image URL resolved from the inherited profile_picture
 * link, but not the birthdate or last login. A null input stays null rather than getting a
 * default.
 */
package com.velvadex.mmdk.user;

import com.cynovia.irunningplus.utils.ServerAddress;
import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.Sex;
import com.velvadex.mmdk.data.vx.Day;
import com.velvadex.mmdk.data.vx.Link;
import com.velvadex.mmdk.data.vx.Response;
import com.velvadex.mmdk.data.vx.UnitValue;

import java.util.Date;

class UserVxTransferObject extends Response {

    @SerializedName("id")
    private Long mUserId;

    @SerializedName("username")
    private String mUserName;

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastName;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("birthdate")
    private Day mBirthdate;

    @SerializedName("gender")
    private Sex mSex;

    @SerializedName("height")
    private UnitValue mHeight;

    @SerializedName("weight")
    private UnitValue mWeight;

    @SerializedName("date_joined")
    private Date mJoined;

    @SerializedName("last_login")
    private Date mLastLogin;

    /**
     * Unlike the fields above it has no SerializedName key; it is filled only through the
     * package-private setTotalDistance and read by toEntity.
     */
    @Deprecated
    private Double mTotalDistance;

    @Deprecated
    private Integer mTotalTime;

    public UserVxTransferObject(MmdkUserInfo user) {
        // joined and lastLogin are passed as null, so an object built from MmdkUserInfo has no
        // join or last-login date, and no setter here fills them.
        this(user.getUserId(), user.getUserName(), user.getUserFirstName(),
                 user.getUserLastName(), user.getEmail(), user.getBirthdate(), user.getSex(),
                 user.getHeight(), user.getWeight(), null, null);
    }

    public UserVxTransferObject(Long userId, String userName, String userFirstName,
                       String userLastName, String userEmail, Date birthday, Sex sex,
                       Double heightMeters, Double weightKg, Date joined, Date lastLogin) {

        mUserId = (userId != null) ? new Long(userId) : null;
        mUserName = userName;
        mFirstName = userFirstName;
        mLastName = userLastName;
        mEmail = userEmail;
        mBirthdate = (birthday != null) ? new Day(birthday) : null;
        mSex = sex;
        // The units are fixed here, so callers must pass meters and kilograms; a height of 1.8
        // becomes a meter UnitValue holding 1.8.
        mHeight = (heightMeters != null) ? new UnitValue("meter", heightMeters) : null;
        mWeight = (weightKg != null) ? new UnitValue("kilogram", weightKg) : null;
        // Dates are copied through getTime, so later changes to the caller's Date do not reach
        // this object.
        mJoined = (joined != null) ? new Date(joined.getTime()) : null;
        mLastLogin = (lastLogin != null) ? new Date(lastLogin.getTime()) : null;
    }

    public static UserVxTransferObject fromObject(MmdkUserInfo user) {
        return new UserVxTransferObject(user);
    }

    public static UserEntity toEntity(UserVxTransferObject obj) {
        // The argument order follows UserEntity's constructor and differs from this class's:
        // dateJoined comes before email, and weight comes after the two totals.
        return new UserEntity(obj.getUserId(), obj.getUserName(), obj.getUserFirstName(), obj.getUserLastName(),
                              obj.getDateJoined(), obj.getEmail(), obj.getHeight(), obj.getSex(),
                              obj.getTotalDistance(), obj.getTotalTime(), obj.getWeight(), obj.getImageUrl());
    }

    public Date getBirthdate() {
        // Each call builds a new Date from the Day's getTime value, or returns null when no
        // birthdate is set.
        return (mBirthdate != null) ? new Date(mBirthdate.getTime()) : null;
    }

    public String getEmail() {
        return mEmail;
    }

    public Double getHeight() {
        return (mHeight != null) ? mHeight.getDouble() : null;
    }
    
    public String getImageUrl() {
        // getLink is inherited from Response. With no profile_picture link, null is returned.
        Link link = getLink("profile_picture");

        String url = null;

        if (link != null) {
            url = link.getHref();

            // Relative links are resolved against the service host
            if (url.startsWith("/")) {
                // For example, an href of /p/1.png gets the host prefix before it is passed
                // through ServerAddress.of, while an href not starting with a slash is returned as
                // it is.
                url = ServerAddress.of("http://www.trackerhost.example" + url);
            }
        }

        return url;
    }

    public Sex getSex() {
        return mSex;
    }

    @Deprecated
    public Double getTotalDistance() {
        return (mTotalDistance != null) ? new Double(mTotalDistance) : null;
    }

    @Deprecated
    public Integer getTotalTime() {
        return (mTotalTime != null) ? new Integer(mTotalTime) : null;
    }

    public Long getUserId() {
        return (mUserId != null) ? new Long(mUserId) : null;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserFirstName() {
        return mFirstName;
    }

    public String getUserLastName() {
        return mLastName;
    }

    public Double getWeight() {
        return (mWeight != null) ? mWeight.getDouble() : null;
    }

    public void setBirthdate(Date dt) {
        mBirthdate = (dt != null) ? new Day(dt) : null;
    }

    public void setHeight(Double meters) {
        if (meters == null) {
            mHeight = null;
        } else {
            // An existing UnitValue is reused and only its value is replaced. A new one starts
            // with unit meter, and passing null drops the height entirely.
            if (mHeight == null) {
                mHeight = new UnitValue("meter");
            }
            mHeight.setValue(meters);
        }
    }

    public void setSex(Sex sex) {
        mSex = sex;
    }

    public void setUserFirstName(String first) {
        mFirstName = first;
    }

    public void setUserLastName(String last) {
        mLastName = last;
    }

    public void setWeight(Double kg) {
        if (kg == null) {
            mWeight = null;
        } else {
            // Works like setHeight, with kilogram as the unit of a newly created value.
            if (mWeight == null) {
                mWeight = new UnitValue("kilogram");
            }
            mWeight.setValue(kg);
        }
    }

    /**
     * Package-private, so only code in this package can fill the deprecated totals.
     */
    void setTotalDistance(Double meters) {
        mTotalDistance = (meters != null) ? new Double(meters) : null;
    }

    void setTotalTime(Integer seconds) {
        mTotalTime = (seconds != null) ? new Integer(seconds) : null;
    }

    public Date getDateJoined() {
        return (mJoined != null) ? new Date(mJoined.getTime()) : null;
    }
}
