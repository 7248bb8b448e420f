/*
 * Deprecated user manager that serves get and update requests through the 3.1 retrievers. Each
 * call builds a fresh retriever from the protected factory methods, which subclasses can override
 * to supply other retrievers. It then sets the callback and runs the retriever. getUserInfo
 * returns a request handle only while the retriever is still running, and null otherwise.
 */
package com.velvadex.mmdk.user;

import android.content.Context;

import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;

@Deprecated
public class UserManager31 extends MmdkUserInfoManager {

    private boolean mSynchronous = false;

    private MmdkSignature mSignature;

    private int mFlags;

    public UserManager31(Context c, MmdkSignature signature, int flags) {
        super(c.getApplicationContext(), signature, flags);
        // The retrievers built later all take this signature, so it is rejected here rather than
        // when a request is made.
        if (signature == null) {
            throw new NullPointerException("MmdkSignature can not be null.");
        }
        mSignature = signature;
        mFlags = flags;
    }

    @Override
    public MmdkRequest getUserInfo(MmdkUserInfoCallback callback) {
        AbstractUserGetRetriever retriever = getUserRequestForGet();
        retriever.setCallback(callback);
        retriever.execute();

        return (retriever.isRunning()) ? new MmdkRequest(retriever) : null;
    }

    @Override
    public MmdkRequest updateUserInfo(MmdkUserInfo userInfo, MmdkUserUpdateCallback callback) {
        AbstractUserUpdateRetriever request = getUserRequestForUpdate();
        request.setCallback(callback);

        MmdkRequest mmdkRequest = null;
        // In synchronous mode the update completes before returning and no handle is created, so
        // the caller receives null.
        if (mSynchronous) {
            request.executeSync(userInfo);
        } else {
            request.execute(userInfo);
            mmdkRequest = new MmdkRequest(request);
        }
        return mmdkRequest;
    }

    protected AbstractUserGetRetriever getUserRequestForGet() {
        return new User31GetRetriever(mSignature, mFlags);
    }

    protected AbstractUserUpdateRetriever getUserRequestForUpdate() {
        return new User31UpdateRetriever(mSignature, mFlags);
    }
}
