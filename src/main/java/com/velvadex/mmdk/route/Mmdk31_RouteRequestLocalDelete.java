package com.velvadex.mmdk.route;

import android.content.Context;

/**
 * The MmdkRequest For route deletes
 */
class Mmdk31_RouteRequestLocalDelete extends MmdkRouteManager.MmdkRouteRequestDelete {
		
	Context mAppContext;

	public Mmdk31_RouteRequestLocalDelete(Context appContext, int flags) {
		super(flags);
		
		mAppContext = appContext;
	}

	@Override
	protected MmdkRoute retrieveData(MmdkRoute route) {
		Mmdk31_RouteDataDao dao = new Mmdk31_RouteDataDao(mAppContext);
		Mmdk31_Route resp = new Mmdk31_Route(route);
	
		if (route instanceof MmdkRouteData) {
			// prefer the local id when there is one
			if (((MmdkRouteData)route).getId() != null) {
				dao.delete(((MmdkRouteData)route).getId().longValue());
				
			} else if (route.getRouteId() != null) {
				// we are in the middle of an update call and didn't finish it
				dao.deleteFromServerId(route.getRouteId());
			}
		} else if (route.getRouteId() != null) {
			dao.deleteFromServerId(route.getRouteId()); 
		}
		// Setting the local id to null
		resp.setId(null);
		
		return resp;
	}

}
