/*
 * Reads a single route from the server in three steps: the route data, then its stats from the
 * route list endpoint, then its elevation summary. getRouteFromServer chains these steps and stops
 * at the first failure, setting a SERVER_ERROR and returning null. retrieveData then adds the
 * distance from the request's location to the route start.
 */
package com.velvadex.mmdk.route;

import android.location.Location;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.Point;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.utils.Validate;

import java.util.List;

class Mmdk31_RouteRequestServerGet extends MmdkRouteManager.MmdkRouteRequestGet {

    private MmdkSignature mSignature;

    public Mmdk31_RouteRequestServerGet(MmdkSignature signature, int flags) {
        super(flags);
        Validate.notNull(signature, "signature");
        this.mSignature = signature;
    }

    @Override
    protected MmdkRouteData retrieveData(Long routeId) {
        Mmdk31_RouteData response = getRouteFromServer(routeId);
        if (response != null) {
            response.getLocationPoints();
            response.getElevationSummary();
            // Location.distanceTo gives meters; when either location is missing the distance is
            // set to null explicitly rather than left as it was.
            Location from = getLocation();
            Location to = response.getRouteStartLocation();
            if (from != null && to != null) {
                response.setDistanceAway(Double.valueOf(from.distanceTo(to)));
            }
            else {
                response.setDistanceAway(null);
            }
        }
        return response;
    }

    protected Mmdk31_RouteData getRouteFromServer(Long routeId) {
        Mmdk31_RouteData response = getRouteDataFromServer(routeId);
        if (response != null) {
            // Stats must succeed before elevation is tried; if the stats fail, the elevation
            // request is never sent.
            if (!addRouteStats(response)) {
                response = null;
                setError(MmdkErrorType.SERVER_ERROR, new RuntimeException("failed to retrieve route stats."));
            }
        }
        if (response != null) {
            // A route whose elevation summary cannot be read is dropped entirely, even though its
            // stats were already filled in.
            if (!addElevationSummaryToRouteData(response)) {
                response = null;
                setError(MmdkErrorType.SERVER_ERROR, new RuntimeException("failed to retrieve route elevation summary."));
            }
        }
        return response;
    }

    /**
     * route.getRouteId() must be non-null here, or building the path throws a
     * NullPointerException.
     */
    private boolean addElevationSummaryToRouteData(Mmdk31_RouteData route) {
        // elevation summary is fetched from the website routes path
        MmdkSignature.Request request =
                new MmdkSignature.Request("https://", "www.velvadex.com", "/route/0.1/user/me/routes/" +
                        route.getRouteId().toString());
        request.addParam("view", "elevation_summary");
        GetElevationSummaryResponse resp = Api.doRequestJson(this, mSignature, request, GetElevationSummaryResponse.class);

        boolean ret = false;
        if (resp != null && resp.getData() != null) {
            route.setElevPoints(resp.getData());
            ret = true;
        }
        return ret;
    }

    private boolean addRouteStats(Mmdk31_RouteData route) {
        // returns stats such as city, state, country, etc.
        MmdkSignature.Request request =
                new MmdkSignature.Request("https://", "www.velvadex.com", "/route/0.1/user/me/routes");
        // The list endpoint is queried by this single route id, so at most one matching route is
        // expected.
        request.addParam("route_ids", route.getRouteId());
        request.addParam("category", "by_route_ids");
        GetRouteStatsResponse resp =
                Api.doRequestJson(this, mSignature, request, GetRouteStatsResponse.class);
        boolean ret = false;
        if (resp != null && resp.getData() != null) {
            Mmdk31_RouteList list = resp.getData();
            // Only the first listed route is used; an empty list returns false, which makes
            // getRouteFromServer report a SERVER_ERROR.
            if (list.getCount().intValue() > 0) {
                Mmdk31_Route update = (Mmdk31_Route)list.getRoute(0);
                if (update != null) {
                    // copy stats 
                    route.setCity(update.getCity());
                    route.setState(update.getState());
                    route.setCountry(update.getCountry());
                    route.setClimbStats(update.getClimbStats());
                    route.setBookmarked(update.getBookmarked());
                    List<Long> activityIds = update.getActivityIds();
                    if (activityIds != null) {
                        // Ids are added one by one through addActivityId on top of any ids the
                        // route data already holds.
                        for (Long aId : activityIds) {
                            route.addActivityId(aId);
                        }
                    }
                    ret = true;
                }
            }
        }
        return ret;
    }

    private Mmdk31_RouteData getRouteDataFromServer(Long routeId) {
        MmdkSignature.Request request =
                new MmdkSignature.Request("https://", "www.velvadex.com", "/route/0.1/user/me/routes/" +
                        routeId.toString());
        GetRouteResponse resp = Api.doRequestJson(this, mSignature, request, GetRouteResponse.class);
        // A null response gives null, which retrieveData passes through without computing a
        // distance.
        return resp != null ? resp.getData() : null;
    }

    private static class GetRouteStatsResponse extends Response<Mmdk31_RouteList> {
    }

    private static class GetElevationSummaryResponse extends Response<List<Point>> {
    }

    private static class GetRouteResponse extends Response<Mmdk31_RouteData> {
    }
}
