package com.velvadex.mmdk.route;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.utils.Utility;

/**
 * The MmdkRequest For route creates
 */
class Mmdk31_RouteRequestFullCreate extends MmdkRouteManager.MmdkRouteRequestCreateRetry {
	
	public static final String NAME = "Mmdk31_RouteRequestCreateUpdate";
		
	private MmdkSignature mSignature;
	
	private Mmdk31_RouteData mRoute;

	public Mmdk31_RouteRequestFullCreate(Context appContext, MmdkSignature signature, int flags) {
		super(appContext, flags);
		
		mSignature = signature;
	}

	@Override
	protected String getState() {
		// The saved retry state is just the local id, so a retry reloads the route from the local
		// database; before the first local create the state is null.
		Long id = mRoute.getId();
		return id != null ? id.toString() : null;
	}

	@Override
	protected String getFactory() {
		return "MmdkRouteRequestFactory";
	}

	@Override
	protected String getRetriever() {
		return NAME;
	}

	@Override
	protected boolean loadData(MmdkRouteData key) {
		// A constructor never returns null, so this always reports success.
		mRoute = new Mmdk31_RouteData(key);
		return mRoute != null;
	}

	@Override
	protected boolean loadState(String stateData) {
		Long id = Utility.strToLong(stateData);
		Mmdk31_RouteDataDao dao = new Mmdk31_RouteDataDao(mAppContext);
		mRoute = dao.get(id);
		return mRoute != null;
	}

	@Override
	protected MmdkRouteData retrieve() {
		Mmdk31_RouteData data = mRoute;
		
		/* Local Create if needed */
		if (mRoute != null && mRoute.getId() == null) {
			data = mRoute;
			MmdkRouteManager.MmdkRouteRequestCreate localCreate = getLocalCreate();
			data = (Mmdk31_RouteData) localCreate.executeSync(data);
			
			if (data == null) {
				// Local create failed, report the error and do not continue
				setError(localCreate.getMmdkErrorType(), localCreate.getException());
				
				// RouteData is set to null 
				mRoute = null;
			}
		}

		/* Server Create if needed */
		if (data != null && data.getRouteId() == null) {
			mRoute = data;
			MmdkRouteManager.MmdkRouteRequestCreate serverCreate = getServerCreate();
			data = (Mmdk31_RouteData) serverCreate.executeSync(data);
			
			if (data != null) {
				// Get the clients id from the Created Route RouteData object
				data.setId(mRoute.getId()); // normally Server Create won't have the local id 
				
				// And then update the local copy with the route Id from the server
				MmdkRouteManager.MmdkRouteRequestCreate localUpdate = getLocalUpdate();
				Mmdk31_RouteData created = data;
				data = (Mmdk31_RouteData) localUpdate.executeSync(data);
				
				if (data == null) {
					// local update failed, just report - don't try to fix anything
					setError(localUpdate.getMmdkErrorType(), localUpdate.getException());
					// the route exists on the server, keep its route id so it is not created again
					data = created;
				}
			} else {
				// Server Create failed, the local copy is kept
				setError(serverCreate.getMmdkErrorType(), serverCreate.getException());
			}
		}
		
		// Outcome rules: server id present means done; local data kept without a server id means
		// retry; nothing saved locally means stop.
		if (data != null) {
			mRoute = data;
			// Route has been created 
			if (mRoute.getRouteId() != null) {
				setComplete();
			} else {
				// server create was attempted and failed, request a retry
				setRetry();
			}
		} else if (mRoute == null) {
			// Data can be null in two cases, 
			// 1. the fail case we reset to null and it is not safe to continue
			// 2. or the data as passed in was null, which means it is not safe to continue
			setComplete();
		} else {
			// server create failed but it is safe to continue so try again
			setRetry();
		}
		
		return mRoute;
	}
	
	protected MmdkRouteManager.MmdkRouteRequestCreate getLocalCreate() {
		return new Mmdk31_RouteRequestLocalCreateUpdate(mAppContext, mFlags);
	}
	
	protected MmdkRouteManager.MmdkRouteRequestCreate getLocalUpdate() {
		return new Mmdk31_RouteRequestLocalCreateUpdate(mAppContext, mFlags);
	}
	
	protected MmdkRouteManager.MmdkRouteRequestCreate getServerCreate() {
		return new Mmdk31_RouteRequestServerCreate(mSignature, mFlags);
	}
}
