/*
 * Deletes a route on the server by posting its route id, then returns a copy of the route whose id
 * is cleared if a response was parsed. If the request fails, the copy keeps its id, which lets a
 * caller tell the two outcomes apart.
 */
package com.velvadex.mmdk.route;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.data.api31.Api;
import com.velvadex.mmdk.data.api31.Response;
import com.velvadex.mmdk.utils.Validate;

import java.util.List;

class Mmdk31_RouteRequestServerDelete extends MmdkRouteManager.MmdkRouteRequestDelete {

    private static final String URL31_DELETE_ROUTE = "/3.1/routes/delete_route";
    private static final String DELETE_ROUTE_METHOD = "delete_route";
    
    MmdkSignature mSignature;

    public Mmdk31_RouteRequestServerDelete(MmdkSignature signature, int flags) {
        super(flags);
        Validate.notNull(signature, "signature");
        this.mSignature = signature;
    }

    @Override
    protected MmdkRoute retrieveData(MmdkRoute route) {
        Mmdk31_Route data = new Mmdk31_Route(route);

        MmdkSignature.Request request = new MmdkSignature.Request("https://", "api.velvadex.com", URL31_DELETE_ROUTE);
        request.setVerb(HttpVerb.POST);
        // The id is read from the passed route rather than the copy, so both hold the same value
        // here.
        request.addParam("route_id", route.getRouteId());

        DeleteRouteResponse resp = Api.doRequestJson(this, mSignature, request, DeleteRouteResponse.class);
        if (resp != null) {
            data.setRouteId(null);
        }

        return data;
    }

    /**
     * Only the presence of a parsed response is used; its list of strings is never read.
     */
    private static class DeleteRouteResponse extends Response<List<String>> {}

}
