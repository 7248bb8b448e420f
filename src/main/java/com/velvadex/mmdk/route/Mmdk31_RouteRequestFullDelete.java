package com.velvadex.mmdk.route;

import android.content.Context;

import com.google.gson.Gson;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.GsonFactory;

/**
 * The MmdkRequest For route deletes
 */
class Mmdk31_RouteRequestFullDelete extends MmdkRouteManager.MmdkRouteRequestDeleteRetry {

	protected static final String NAME = "Mmdk31_RouteRequestDelete";
	
	private MmdkSignature mSignature;
	private Mmdk31_Route mRoute;
	
	public Mmdk31_RouteRequestFullDelete(Context c, MmdkSignature signature, int flags) {
		super(c, flags);
		mSignature = signature;
	}

	@Override
	protected String getFactory() {
		return "MmdkRouteRequestFactory";
	}

	@Override
	protected String getRetriever() {
		return NAME;
	}

	/**
	 * The whole route is saved as JSON, so a retry still has both the server id and the local id.
	 */
	@Override
	protected String getState() {
		Gson gson = GsonFactory.getInstance();
		
		return gson.toJson(mRoute);
	}

	@Override
	protected boolean loadState(String stateData) {
		Gson gson = GsonFactory.getInstance();
		
		mRoute = gson.fromJson(stateData, Mmdk31_Route.class);
		
		// Always reports success, even when the JSON gives null.
		return true;
	}

	@Override
	protected boolean loadData(MmdkRoute resp) {
		mRoute = new Mmdk31_Route(resp);
		return true;
	}

	@Override
	protected MmdkRoute retrieve() {
		Mmdk31_Route data = mRoute;
		
		/* Delete server routes first */
		// attempt to delete the server route if has a routeId 
		if (mRoute != null && mRoute.getRouteId() != null) {
			// server delete
			data = mRoute;
			MmdkRouteManager.MmdkRouteRequestDelete serverDelete = getServerDelete();
			data = (Mmdk31_Route) serverDelete.executeSync(data);
			
			if (data == null) {
				// server delete failed, just report - don't try to fix anything
				setError(serverDelete.getMmdkErrorType(), serverDelete.getException());
			}
		}
		
		/* Local route are second */
		if (data != null && data.getId() != null) {
			mRoute = data;
			// local delete
			MmdkRouteManager.MmdkRouteRequestDelete localDelete = getLocalDelete();
			data = (Mmdk31_Route) localDelete.executeSync(data);
			
			if (data == null) {
				// local delete failed, just report - don't try to fix anything
				setError(localDelete.getMmdkErrorType(), localDelete.getException());
			}
		}
		
		// Any failed step leads to a retry; a route with neither id completes at once without any
		// delete.
		if (data != null) {
			mRoute = data;
			setComplete();
		} else {
			// An error occurred in one of the requests, request a retry
			setRetry();
		}
		
		return mRoute;
	}
	
	protected MmdkRouteManager.MmdkRouteRequestDelete getLocalDelete() {
		return new Mmdk31_RouteRequestLocalDelete(mAppContext, mFlags);
	}
	
	protected MmdkRouteManager.MmdkRouteRequestDelete getServerDelete() {
		return new Mmdk31_RouteRequestServerDelete(mSignature, mFlags);
	}
}
