/*
 * Collects user fields into one working UserEntity and returns a copy from build, so later setter
 * calls do not alter entities already built. Email and username go through the Main setters, so a
 * built entity has no pending change.
 */
package com.velvadex.mmdk.user;

import com.velvadex.mmdk.data.Sex;

import java.util.Date;

/**
 * Builder for a {@link UserEntity}.
 * <p>
 * 
 */
public class UserEntityBuilder implements MmdkUserInfoBuilder {

    UserEntity mUserEntity = new UserEntity();

    public MmdkUserInfo build() {
        return new UserEntity(mUserEntity);
    }

    public void setBirthdate(Date dt) {
        mUserEntity.setBirthdate(dt);
    }

    public void setEmail(String email) {
        mUserEntity.setEmailMain(email);
    }

    public void setHeight(Double meters) {
        mUserEntity.setHeight(meters);
    }

    public void setSex(Sex sex) {
        mUserEntity.setSex(sex);
    }

    public void setUserFirstName(String first) {
        mUserEntity.setUserFirstName(first);
    }

    public void setUserLastName(String last) {
        mUserEntity.setUserLastName(last);
    }

    public void setUserName(String userName) {
        mUserEntity.setUserNameMain(userName);
    }

    public void setWeight(Double kg) {
        mUserEntity.setWeight(kg);
    }

}
