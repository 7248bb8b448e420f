/*
 * Sends a request to create or replace a route on the server and returns the route as the server
 * then holds it. retrieveData posts only the fields the route actually has. When the route has
 * points, it first looks up the address of the first point with Mmdk31_AddressRequestGet to add
 * city, state and country, and it encodes all points with getRoutePointsString. After a successful
 * create it reads the route back through Mmdk31_RouteRequestServerGet. If that read gives nothing,
 * it returns the input data stamped with the new id and key. Calling setRouteId before execution
 * makes the request target an existing route.
 */
package com.velvadex.mmdk.route;

import android.location.Location;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.utils.Convert;
import com.velvadex.mmdk.utils.Utility;
import com.velvadex.mmdk.utils.Validate;

import java.util.Iterator;
import java.util.List;

class Mmdk31_RouteRequestServerCreate extends MmdkRouteManager.MmdkRouteRequestCreate {

    private static final String URL_CREATE_ROUTE = "/3.1/routes/create_route";

    private Long mRouteId;
    private MmdkSignature mSignature;
    
    /**
     * Kept so that the nested address and get requests run with the same flags as this request.
     */
    private int mFlags;

    public Mmdk31_RouteRequestServerCreate(MmdkSignature signature, int flags) {
        super(flags);
        Validate.notNull(signature, "signature");
        this.mSignature = signature;
        this.mFlags = flags;
    }

    protected void setRouteId(Long routeId) {
        // A null id clears any earlier value, and then no route_id parameter is sent.
        this.mRouteId = (routeId != null) ? Long.valueOf(routeId) : null;
    }

    @Override
    protected MmdkRouteData retrieveData(MmdkRouteData route) {
        Mmdk31_RouteData data = new Mmdk31_RouteData(route);
        MmdkSignature.Request mmdkRequest = new MmdkSignature.Request("https://", "api.velvadex.com", URL_CREATE_ROUTE);
        mmdkRequest.setVerb(HttpVerb.POST);
        if (mRouteId != null) {
            // route_id is sent only after setRouteId was given a non-null id;
            // Mmdk31_RouteRequestServerUpdate relies on this to recreate an existing route.
            mmdkRequest.addParam("route_id", mRouteId);   // route id
        }
        // The route key wins over the generic id; if both are null, no route_key is sent at all.
        if (data.getRouteKey() != null) {
            mmdkRequest.addParam("route_key", data.getRouteKey());     
        }
        else if (data.getId() != null) {
            mmdkRequest.addParam("route_key", data.getId());     
        }
        if (!Utility.isEmpty(data.getRouteName())) {
            mmdkRequest.addParam("route_name", data.getRouteName());     
        }
        if (data.getPrivacy() != null) {
            mmdkRequest.addParam("privacy_setting", data.getPrivacy().getId());     
        }
        if (data.getRouteDistance() != null) {
            // The stored distance goes through Convert.meterToMile before it is sent.
            mmdkRequest.addParam("total_distance", Convert.meterToMile(data.getRouteDistance()));     
        }
        List<Long> activityIds = data.getActivityIds();
        if (activityIds != null && activityIds.size() > 0) {
            // Ids are joined with commas and no trailing separator, e.g. [9, 12] gives "9,12"; the
            // size check keeps an empty list from sending an empty parameter.
            StringBuilder sb = new StringBuilder();
            for (Long id : activityIds) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(id);
            }
            mmdkRequest.addParam("activity_type_ids", sb.toString());     
        }
        
        List<Location> locations = data.getLocationPoints();
        if (!Utility.isEmpty(locations)) {
            // look up the address of the first point
            Mmdk31_AddressRequestGet request = new Mmdk31_AddressRequestGet(mSignature, mFlags);
            Mmdk31_Address address = request.executeSync(new Location[]{locations.get(0)});
            if (address != null) {
                if (!Utility.isEmpty(address.getCity())) {
                    mmdkRequest.addParam("city", address.getCity());     
                }
                if (!Utility.isEmpty(address.getState())) {
                    mmdkRequest.addParam("state", address.getState());     
                }
                if (!Utility.isEmpty(address.getCountryCode())) {
                    mmdkRequest.addParam("country", address.getCountryCode());     
                }
            }
            
            
            // Reached only for a non-empty list, which also meets the precondition of
            // getRoutePointsString.
            mmdkRequest.addParam("route_data", getRoutePointsString(locations));     
        }
        CreateRouteResponse response = Api.doRequestJson(this, mSignature, mmdkRequest, CreateRouteResponse.class);
        
        Mmdk31_RouteData result = null;
        // A failed request or a response without data makes this method return null.
        if (response != null && response.getData() != null) {
            result = null;
            Long id = response.getData().getRouteId();
            if (id != null) {
                // retrieve route from server
                Mmdk31_RouteRequestServerGet get = new Mmdk31_RouteRequestServerGet(mSignature, mFlags);
                // The cast assumes the get request yields Mmdk31_RouteData; when it yields null,
                // the fallback below is used.
                result = (Mmdk31_RouteData) get.executeSync(new Long[]{id});
            }
            // The fallback covers both a missing route_id in the response and a failed read-back;
            // the id set here may itself be null.
            if (result == null) {
                result = data;
                result.setRouteId(id);
                result.setRouteKey(response.getData().getRouteKey());
            }
        }
        return result;
    }

    /**
     * Each point is written as longitude,latitude,type,seconds followed by "|",
     * where type is 4 for the first point, 5 for the last point and 0 otherwise.
     * 
     * @param locations the route points, must not be empty
     * @return the encoded points
     */
    protected String getRoutePointsString(List<Location> locations) {
            StringBuilder sb = new StringBuilder();

            Iterator<Location> iter = locations.iterator();
            // The first point is taken unconditionally, so an empty list throws
            // NoSuchElementException here.
            Location loc = iter.next();
            // Milliseconds are truncated to whole seconds, e.g. 12345 ms becomes 12.
            long time = loc.getTime() / 1000;
            sb.append(loc.getLongitude()).append(","); // longitude
            sb.append(loc.getLatitude()).append(","); // latitude
            sb.append("4").append(","); // point type
            sb.append(time).append("|"); // time(secs
            while (iter.hasNext()) {
                Location nextLoc = iter.next();
                time = nextLoc.getTime() / 1000;
                // Checking hasNext after taking a point decides whether it is the last one; for
                // three points the output is "lng0,lat0,4,t0|lng1,lat1,0,t1|lng2,lat2,5,t2|",
                // while a single point gets only type 4.
                if (iter.hasNext()) {
                    sb.append(nextLoc.getLongitude()).append(","); // longitude
                    sb.append(nextLoc.getLatitude()).append(","); // latitude
                    sb.append("0").append(","); // point type
                    sb.append(time).append("|"); // time(secs
                }
                else {
                    sb.append(nextLoc.getLongitude()).append(","); // longitude
                    sb.append(nextLoc.getLatitude()).append(","); // latitude
                    sb.append("5").append(","); // point type
                    sb.append(time).append("|"); // time(secs
                }
            }
            return sb.toString();
    }

    /**
     * Reads the create response, whose data object carries route_id and route_key.
     */
    private static class CreateRouteResponse extends Response<CreateRouteResponse.CreateRouteData> {

        public static class CreateRouteData {
            @SerializedName("route_id")
            private Long mId;

            @SerializedName("route_key")
            public String mKey;

            public Long getRouteId() {
                return mId;
            }

            public String getRouteKey() {
                return mKey;
            }
        }
    }
}
