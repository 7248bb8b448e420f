/*
 * Applies a caller's changes to an existing route in order: it reads the full route, updates the
 * bookmark if needed and, for full route data, recreates the route on the server. Each step runs
 * synchronously. A failure copies the sub-request's error type and exception into this request and
 * returns null.
 */
package com.velvadex.mmdk.route;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.utils.Validate;

public class Mmdk31_RouteRequestServerUpdate extends MmdkRouteManager.MmdkRouteRequestUpdate {

    private Context mAppContext;
    private MmdkSignature mSignature;

    /**
     * When true, the bookmark request is sent even if the bookmark state has not changed.
     */
    private boolean mForceBookmark = false;
    
    public Mmdk31_RouteRequestServerUpdate(Context appContext, MmdkSignature signature, int flags) {
        super(flags);
        this.mAppContext = appContext;
        this.mSignature = signature;
    }

    public void setForceBookmarkUpdate(boolean force) {
        this.mForceBookmark = force;
    }
    
    @Override
    protected MmdkRouteData retrieveData(MmdkRoute route) {
        Mmdk31_RouteData data = null;
        Validate.notNull(route, "route");
        Validate.notNull(route.getRouteId(), "route.getRouteId()");
        
        // Get route from server
        Mmdk31_RouteRequestFullGet get = new Mmdk31_RouteRequestFullGet(mAppContext, mSignature, mFlags);
        // The current server state is needed to compare bookmarks; a failed read stops the update
        // with the read request's error.
        Mmdk31_RouteData routeData = (Mmdk31_RouteData) get.executeSync(new Long[]{route.getRouteId()});
        if (routeData == null) {
            setError(get.getMmdkErrorType(), get.getException());
        }
        else {
            // has bookmark changed?
            if (mForceBookmark || route.getBookmarked() != routeData.getBookmarked()) {
                Mmdk31_RouteRequestServerUpdateBookmark bookmark = new Mmdk31_RouteRequestServerUpdateBookmark(mSignature, mFlags);
                bookmark.setRouteId(route.getRouteId());
                // A null or false result counts as failure and ends the update before any recreate
                // step.
                Boolean done = bookmark.executeSync(new Boolean[]{route.getBookmarked()});
                if (done == null || !done.booleanValue()) {
                    setError(bookmark.getMmdkErrorType(), bookmark.getException());
                    return null;
                }
                // The bookmark is set on the read copy so the returned data reflects it when no
                // recreate follows.
                routeData.setBookmarked(route.getBookmarked());
            }
            // recreate route on server when full route data is given
            if (route instanceof MmdkRouteData) {
                Mmdk31_RouteRequestServerCreate create = new Mmdk31_RouteRequestServerCreate(mSignature, mFlags);
                create.setRouteId(route.getRouteId());
                routeData = (Mmdk31_RouteData) create.executeSync(new MmdkRouteData[]{(MmdkRouteData)route});
                if (routeData == null) {
                    setError(create.getMmdkErrorType(), create.getException());
                    return null;
                }
            }
            data = routeData;
        }
        return data;
    }

}
