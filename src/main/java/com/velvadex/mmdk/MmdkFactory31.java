/*
 * Builds the real managers and retriever factories, giving each one the context, request signature
 * and flag bitfield received at construction. Mmdk.getFactory uses this class when the flags carry
 * neither mock bit; for example, flags 1 gives 1 & 6 = 0. MmdkFactoryMock extends it but replaces
 * only the four manager getters, so retriever lookups by name still run here.
 */
package com.velvadex.mmdk;

import android.content.Context;

import com.velvadex.mmdk.record.MmdkRecordManager;
import com.velvadex.mmdk.record.MmdkRecordManagerImpl;
import com.velvadex.mmdk.record.MmdkRecordRetrieverFactory;
import com.velvadex.mmdk.request.RetrieverFactory;
import com.velvadex.mmdk.request.RetrieverRetriable;
import com.velvadex.mmdk.route.MmdkRouteManager;
import com.velvadex.mmdk.route.MmdkRouteRetrieverFactory;
import com.velvadex.mmdk.user.MmdkUserInfoManager;
import com.velvadex.mmdk.user.UserRetrieverFactory;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Validate;
import com.velvadex.mmdk.workout.MmdkWorkoutManager;
import com.velvadex.mmdk.workout.WorkoutRetrieverFactory;

/**
 * An implementation class of a factory for creating various objects and
 * managers.
 *
 */
class MmdkFactory31 extends MmdkFactory {

    /**
     * Passed unchanged to every manager and retriever factory this class creates.
     */
    protected Context          mAppContext;
    protected MmdkSignature         mSignature;

    protected int              mFlags;

    /**
     * The default constructor.
     *
     * @param context   The context to use.
     * @param signature The signature used for retrieving OAuth requests.
     * @param flags     A bitfield of flags indicating any non-standard behavior.
     */
    public MmdkFactory31(Context context, MmdkSignature signature, int flags) {
        super();
        Validate.notNull(context, "context");
        Validate.notNull(context, "signature");
        // The application context is stored rather than the given one, so created objects never
        // hold a shorter-lived context such as an activity.
        mAppContext  = context.getApplicationContext();
        mSignature   = signature;
        mFlags       = flags;
    }

    /**
     * Obtained through getInstance, while the other three managers are built fresh on each call.
     */
    public MmdkRecordManager getRecordManager()
    {
        return MmdkRecordManagerImpl.getInstance(
                mAppContext, mSignature, mFlags);
    }

    public MmdkRouteManager getRouteManager() {
        return new MmdkRouteManager(
            mAppContext, mSignature, mFlags);
    }

    public MmdkUserInfoManager getUserManager() {
        return new MmdkUserInfoManager(
                mAppContext, mSignature, mFlags);
    }

    public MmdkWorkoutManager getWorkoutManager() {
        return new MmdkWorkoutManager(
                mAppContext, mSignature, mFlags);
    }

    /**
     * Returns null when the type matches no known factory; otherwise the chosen factory decides
     * how subfactory is used.
     */
    public RetrieverRetriable<?, ?, ?> getRetrieverRetriable(
            String type, String subfactory) {
        RetrieverRetriable<?, ?, ?> retrieverRetriable = null;
        RetrieverFactory retrieverFactory = getRetrieverFactory(type);
        if (retrieverFactory != null) {
            retrieverRetriable = retrieverFactory.getRetrieverRetriable(subfactory);
        }
        return retrieverRetriable;
    }

    public RetrieverFactory getRetrieverFactory(String type) {
        RetrieverFactory factory = null;
        // The first three names match ignoring case, so "mmdkrouterequestfactory" also yields a
        // route factory.
        if ("MmdkRouteRequestFactory"
                                  .equalsIgnoreCase(type)) {
            // vanilla route factory
            factory = new MmdkRouteRetrieverFactory(
                mAppContext, mSignature, mFlags);
        } else if ("MmdkUserInfoRetrieverFactory"
                                           .equalsIgnoreCase(type)) {
            // vanilla user factory
            factory = new UserRetrieverFactory(
                mAppContext, mSignature, mFlags);
        } else if ("MmdkWorkoutRetrieverFactory"
                                          .equalsIgnoreCase(type)) {
                // vanilla workout factory
            factory = new WorkoutRetrieverFactory(
                    mAppContext, mSignature, mFlags);
        } else if ("MmdkRecordRetrieverFactory"
                .equals(type)){
            // This name matches only with exact case, so "mmdkrecordretrieverfactory" falls
            // through to the logging branch.
            factory = new MmdkRecordRetrieverFactory(mAppContext,mSignature,mFlags);
        } else {
            // nothing for this
            Log.exception("Cannot find RetrieverFactory with the name " + type);
        }
        // Null comes back for any unmatched type, including a null type, after the message is
        // logged.
        return factory;
    }
}
