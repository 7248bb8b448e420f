package com.velvadex.mmdk.route;

import android.content.Context;

import com.velvadex.mmdk.error.MmdkErrorType;

import java.io.IOException;

/**
 * Creates or Updates a Route in the local database. 
 */
class Mmdk31_RouteRequestLocalCreateUpdate extends MmdkRouteManager.MmdkRouteRequestCreate {

	private Context mAppContext;
	
	public Mmdk31_RouteRequestLocalCreateUpdate(Context appContext, int flags) {
		super(flags);
		mAppContext = appContext;
	}

	@Override
	protected MmdkRouteData retrieveData(MmdkRouteData networkRoute) {
		Mmdk31_RouteData resp = new Mmdk31_RouteData(networkRoute);
		
		Mmdk31_RouteDataDao dao = new Mmdk31_RouteDataDao(mAppContext);
		// A zero from the DAO means no row was written; any other value is success.
		int id = dao.createOrUpdate(resp);
		
		if (id == 0) {
			// Nothing was written, report it as an error
			setError(MmdkErrorType.EXCEPTION_THROWN, new IOException("File System Full"));
			resp = null;
		}
		
		return resp;
	}

}
