/*
 * Lists routes from the server one page at a time. Each page is described by an MmdkRouteFilter.
 * The filter's type picks the category, its page index becomes an offset and its optional
 * distance, radius and location values become query parameters. The parsed route list is returned,
 * or null when the request gives no response.
 */
package com.velvadex.mmdk.route;

import android.location.Location;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.utils.Validate;

class Mmdk31_RouteRequestServerList extends MmdkRouteManager.MmdkRouteRequestList {

    /**
     * Fixed page size; the limit parameter and the offset calculation both depend on it.
     */
    private static final int PAGE_SIZE = 50;

    private MmdkSignature mSignature;

    public Mmdk31_RouteRequestServerList(MmdkSignature signature, int flags) {
        super(flags);
        Validate.notNull(signature, "signature");
        this.mSignature = signature;
    }

    @Override
    protected MmdkRouteList retrieveData(MmdkRouteFilter filter) {
        MmdkSignature.Request request = new MmdkSignature.Request("https://", "www.velvadex.com", "/route/0.1/user/me/routes");
        request.addParam("category", getTypeString(filter.getRouteType()));
        request.addParam("limit", PAGE_SIZE);
        if (filter.getStartRecordIndex() != null) {
            // The filter holds a page index, not a record index: index 2 gives offset 100, and a
            // null index sends no offset.
            request.addParam("offset", filter.getStartRecordIndex() * PAGE_SIZE);
        }
        if (filter.getMinDistance() != null) {
            request.addParam("min_distance", filter.getMinDistance());
        }
        if (filter.getMaxDistance() != null) {
            request.addParam("max_distance", filter.getMaxDistance());
        }
        if (filter.getSearchRadius() != null) {
            request.addParam("radius", filter.getSearchRadius());
        }
        Location loc = filter.getLocation();
        if (loc != null) {
            // Latitude and longitude are sent together, and only when the filter has a location.
            request.addParam("lat", loc.getLatitude());
            request.addParam("long", loc.getLongitude());
        }
        
        GetRouteListResponse resp = Api.doRequestJson(this, mSignature, request, GetRouteListResponse.class);
        return resp != null ? resp.getData() : null;
    }

    /**
     * NEARBY, USER_BOOKMARKED and USER_ROUTES map to their category names; a null or any other
     * type falls back to "my_routes".
     */
    private String getTypeString(MmdkRouteFilter.MmdkRouteType type) {
        if (type != null) {
            if (type == MmdkRouteFilter.MmdkRouteType.NEARBY) {
                return "nearby";
            }
            else if (type == MmdkRouteFilter.MmdkRouteType.USER_BOOKMARKED) {
                return "bookmarked";
            }
            else if (type == MmdkRouteFilter.MmdkRouteType.USER_ROUTES) {
                return "my_routes";
            }
        }
        return "my_routes";
    }

    private static class GetRouteListResponse extends Response<Mmdk31_RouteList> {}

}
