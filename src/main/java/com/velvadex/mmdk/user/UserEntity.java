/*
 * Holds a user's profile in metric units and keeps a pending username and email apart from the
 * stored ones. setEmail and setUserName write only the pending fields, while setEmailMain and
 * setUserNameMain set the stored values. getEmail and getUserName return the pending value when
 * one is set, and the has-changed checks compare the two ignoring case;
 * User31TransferObject.forUpdate reads those checks to decide whether to send username and email.
 * Birthdates are copied on the way in and out, so a passed or returned Date cannot alter the
 * stored one.
 */
package com.velvadex.mmdk.user;

import com.velvadex.mmdk.data.Sex;

import java.util.Date;

/**
 * Entity that contains some user info.
 * <p>
 * 
 */
public class UserEntity implements MmdkUserInfo {

    private static final long serialVersionUID = 1L;

    /**
     * Pending email and username: null means no change was requested, and a non-null value takes
     * precedence over the stored value in the getters.
     */
    private String mEmailAddrChanged;
    private String mUserNameChanged;
    private Long mUserId;
    private String mUserName;
    private String mUserNameFirst;
    private String mUserNameLast;
    private Date mBirthDate;
    private String mEmailAddr;
    private Double mHeightMeters;
    private Sex mSex;
    private Double mDistanceMeters;
    private Integer mTimeSeconds;
    private Double mWeightKg;
    private String mImgUrl;

    protected UserEntity() {

    }

    /**
     * Copies through the MmdkUserInfo getters, so copying a UserEntity stores its pending email
     * and username as the copy's main values, leaving the copy with no pending change.
     */
    protected UserEntity(MmdkUserInfo userInfo) {
        this(userInfo.getUserId(), userInfo.getUserName(), userInfo.getUserFirstName(), userInfo.getUserLastName(), userInfo.getBirthdate(),
                userInfo.getEmail(), userInfo.getHeight(), userInfo.getSex(), userInfo.getTotalDistance(), userInfo.getTotalTime(),
                userInfo.getWeight(), userInfo.getImageUrl());
    }

    protected UserEntity(Long userId, String userName, String firstName, String lastName, Date birthDate, String emailAddr, Double heightMeters,
            Sex sex, Double distanceMeters, Integer timeSeconds, Double weightKg, String imgUrl) {
        mUserId = (userId != null) ? Long.valueOf(userId) : null;
        mUserName = userName;
        mUserNameFirst = firstName;
        mUserNameLast = lastName;
        // A new Date is made so that later changes to the caller's Date object do not reach this
        // entity.
        mBirthDate = (birthDate != null) ? new Date(birthDate.getTime()) : null;
        mEmailAddr = emailAddr;
        mHeightMeters = (heightMeters != null) ? Double.valueOf(heightMeters) : null;
        mSex = sex;
        mDistanceMeters = (distanceMeters != null) ? Double.valueOf(distanceMeters) : null;
        mTimeSeconds = (timeSeconds != null) ? Integer.valueOf(timeSeconds) : null;
        mWeightKg = (weightKg != null) ? Double.valueOf(weightKg) : null;
        mImgUrl = imgUrl;
    }

    public void setEmail(String email) {
        mEmailAddrChanged = email;
    }

    public void setUserName(String userName) {
        mUserNameChanged = userName;
    }

    public Date getBirthdate() {
        return (mBirthDate != null) ? new Date(mBirthDate.getTime()) : null;
    }

    public String getEmail() {
        return (mEmailAddrChanged != null) ? mEmailAddrChanged : mEmailAddr;
    }

    public boolean hasEmailChanged() {
        return mEmailAddrChanged != null && !mEmailAddrChanged.equalsIgnoreCase(mEmailAddr);
    }

    public Double getHeight() {
        return (mHeightMeters != null) ? Double.valueOf(mHeightMeters) : null;
    }

    public Sex getSex() {
        return mSex;
    }

    public Double getTotalDistance() {
        return (mDistanceMeters != null) ? Double.valueOf(mDistanceMeters) : null;
    }

    public Integer getTotalTime() {
        return (mTimeSeconds != null) ? Integer.valueOf(mTimeSeconds) : null;
    }

    public Long getUserId() {
        return (mUserId != null) ? Long.valueOf(mUserId.longValue()) : null;
    }

    public String getUserFirstName() {
        return mUserNameFirst;
    }

    public String getUserLastName() {
        return mUserNameLast;
    }

    public String getUserName() {
        return (mUserNameChanged != null) ? mUserNameChanged : mUserName;
    }

    public boolean hasUserNameChanged() {
        // Same rule as hasEmailChanged: a username differing only in letter case is treated as
        // unchanged.
        return mUserNameChanged != null && !mUserNameChanged.equalsIgnoreCase(mUserName);
    }

    public Double getWeight() {
        return (mWeightKg != null) ? Double.valueOf(mWeightKg) : null;
    }

    @Override
    public String getImageUrl() {
        return mImgUrl;
    }

    public void setBirthdate(Date dt) {
        mBirthDate = (dt != null) ? new Date(dt.getTime()) : null;
    }

    /**
     * Sets the stored address without marking a change, unlike setEmail; the builder uses this
     * path so that a new entity has no pending email.
     */
    public void setEmailMain(String email) {
        mEmailAddr = email;
    }

    public void setUserNameMain(String userName) {
        mUserName = userName;
    }

    public void setUserId(Long userId) {
        mUserId = (userId != null) ? Long.valueOf(userId) : null;
    }

    public void setHeight(Double meters) {
        mHeightMeters = (meters != null) ? Double.valueOf(meters) : null;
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
        mWeightKg = (kg != null) ? Double.valueOf(kg) : null;
    }

    /**
     * Package-private, so totals can only be set from within this package and not through the
     * public setters.
     */
    void setTotalDistance(Double meters) {
        mDistanceMeters = (meters != null) ? Double.valueOf(meters) : null;
    }

    void setTotalTime(Integer seconds) {
        mTimeSeconds = (seconds != null) ? Integer.valueOf(seconds) : null;
    }

}
