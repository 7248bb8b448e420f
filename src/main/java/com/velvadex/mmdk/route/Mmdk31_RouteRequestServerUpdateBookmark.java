/*
 * Sets or clears a route's bookmark through a form-style endpoint. The route id must be supplied
 * with setRouteId before the request runs. Errors are checked with Api.setErrors, and the JSON
 * status is parsed directly from the response stream.
 */
package com.velvadex.mmdk.route;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.Api;
import com.velvadex.mmdk.data.api31.GsonFactory;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.utils.Validate;

import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Sets or clears the bookmark of a route on the server.
 */
public class Mmdk31_RouteRequestServerUpdateBookmark extends Retriever<Boolean, Boolean, MmdkCallback<Boolean>> {

    private MmdkSignature mSignature;
    /**
     * Must be set before execution; retrieveData rejects a null id through Validate.notNull.
     */
    private Long mRouteId;
    
    public Mmdk31_RouteRequestServerUpdateBookmark(MmdkSignature signature, int flags) {
        super(flags);
        this.mSignature = signature;
    }

    public void setRouteId(Long routeId) {
        this.mRouteId = routeId;
    }
    
    @Override
    protected Boolean retrieveData(Boolean bookmark) {
        Validate.notNull(this.mRouteId, "mRouteId");
        MmdkSignature.Request request =
                new MmdkSignature.Request("https://", "www.velvadex.com", "/mobile/routes/bookmark");
        request.addParam("output", "json");
        request.addParam("content_type", "1");
        request.addParam("user_bookmark_type_name", "bookmarked");
        request.addParam("object_id", mRouteId);
        // unset is 1 for a null or false argument and 0 for true, so a null request clears the
        // bookmark.
        request.addParam("unset", Integer.valueOf(bookmark == null || !bookmark.booleanValue() ? "1" : "0"));
        MmdkSignature.ResponseData resp = mSignature.performRequest(request);
        boolean done = false;
        // The body is parsed only when Api.setErrors returns false; otherwise the result stays
        // false.
        if (!Api.setErrors(this, request, resp)) {
            Reader reader = new InputStreamReader(resp.getInputStream());
            Response.Status status = GsonFactory.getInstance().fromJson(reader, Response.Status.class);
            // Any status value of 1 or more counts as success.
            done = status.getStatus() >= 1;
        }
        return done;
    }

}
