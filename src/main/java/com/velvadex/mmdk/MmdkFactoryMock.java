package com.velvadex.mmdk;

import android.content.Context;

import com.velvadex.mmdk.record.MmdkMock_RecordManager;
import com.velvadex.mmdk.record.MmdkRecordManager;
import com.velvadex.mmdk.route.MmdkMock_RouteManager;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.user.MmdkUserInfoManager;
import com.velvadex.mmdk.user.UserMockManager;
import com.velvadex.mmdk.utils.Validate;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;
import com.velvadex.mmdk.workout.MmdkWorkoutManagerMock;

/**
 * A mock factory for creating testing objects and managers.
 *
 */
class MmdkFactoryMock extends MmdkFactory31 {

    /**
     * These private fields shadow the protected ones in MmdkFactory31, so overrides here read
     * these copies.
     */
    private Context     mAppContext;
    private MmdkSignature    mSignature;
    private int         mFlags;

    /**
     * The default constructor.
     *
     * @param context   The context to use.
     * @param signature The signature used for retrieving OAuth requests.
     * @param flags     A bitfield of flags indicating any non-standard behavior.
     */
    public MmdkFactoryMock(Context context, MmdkSignature signature, int flags) {
        // The superclass constructor validates and stores the same values in its own fields first.
        super(context, signature, flags);
        Validate.notNull(context, "context");
        mAppContext  = context.getApplicationContext();
        mSignature   = signature;
        mFlags       = flags;
    }

    /**
     * The mock record manager is given no signature, unlike the other mock managers.
     */
    public MmdkRecordManager getRecordManager() {
        return MmdkMock_RecordManager.getInstance(
                mAppContext, mFlags);
    }

    public MmdkRouteManager getRouteManager()       {
        return new MmdkMock_RouteManager(
            mAppContext, mSignature, mFlags);
    }

    public MmdkUserInfoManager getUserManager()     {
        return new UserMockManager(
            mAppContext, mSignature, mFlags);
    }

    public MmdkWorkoutManager getWorkoutManager()   {
        return new MmdkWorkoutManagerMock(
            mAppContext, mSignature, mFlags);
    }
}
