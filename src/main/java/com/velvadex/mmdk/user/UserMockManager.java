/*
 * Test manager: getUserInfo serves the fixed user from createEntity, and updateUserInfo accepts
 * any user and reports success without storing it. Both return a request handle only while the
 * retriever is still running, otherwise null.
 */
package com.velvadex.mmdk.user;

import android.content.Context;

import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.Sex;

import java.util.Date;

/**
 * Will return the user value on all method call. This class is here for testing only.
 * 
 */
public class UserMockManager extends MmdkUserInfoManager {

    private int mFlags;

    public UserMockManager(Context appContext, MmdkSignature signature, int flags) {
        super(appContext, signature, flags);
        mFlags = flags;
    }

    @Override
    public MmdkRequest getUserInfo(MmdkUserInfoCallback callback) {
        UserMockGetRetriever request = new UserMockGetRetriever(createEntity(), mFlags);
        request.setCallback(callback);
        request.execute();
        return (request.isRunning()) ? new MmdkRequest(request) : null;
    }

    @Override
    public MmdkRequest updateUserInfo(MmdkUserInfo userInfo, MmdkUserUpdateCallback callback) {
        UserMockUpdateRetriever request = new UserMockUpdateRetriever(userInfo, mFlags);
        request.setCallback(callback);
        request.execute();
        return (request.isRunning()) ? new MmdkRequest(request) : null;
    }

    /**
     * Fixed test user in metric units: distance is 50 miles in meters (50 × 1609.344 = 80467.2),
     * time is 144000 seconds, or 40 hours, and the image URL is null.
     */
    protected static UserEntity createEntity() {
        return new UserEntity(Long.valueOf(1), "UserName", "User", "Mock", new Date(157766400l), "myEmail@host.example", Double.valueOf(1.7526),
                Sex.MALE, Double.valueOf(50 * 1609.344), Integer.valueOf(144000), Double.valueOf(86.1826), null);
    }

}
