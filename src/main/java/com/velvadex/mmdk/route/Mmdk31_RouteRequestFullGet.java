package com.velvadex.mmdk.route;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;

/**
 * The MmdkRequest For route retrieve.
 */
class Mmdk31_RouteRequestFullGet extends MmdkRouteManager.MmdkRouteRequestGet {

	private Context mAppContext;
	private MmdkSignature mSignature;
	
	public Mmdk31_RouteRequestFullGet(Context appContext, MmdkSignature signature, int flags) {
		super(flags);
		mAppContext = appContext;
		mSignature = signature;
	}

	/**
	 * reqId parameter is the server route id. The local database is 
	 * checked first, then the server.
	 */
	@Override
	protected MmdkRouteData retrieveData(Long reqId) {

		// get from local
		MmdkRouteManager.MmdkRouteRequestGet localRequest = getLocalRequest();
		// The caller's location is passed on so the local result can carry its distance from the
		// route start.
		localRequest.setLocation(getLocation());
		MmdkRouteData resp = localRequest.executeSync(reqId);
		
		// A local miss falls through to the server; a successful server result is cached locally.
		if (resp == null) {
			// get from server 
			MmdkRouteManager.MmdkRouteRequestGet serverRequest = getServerRequest();
			serverRequest.setLocation(getLocation());
			resp = serverRequest.executeSync(reqId);
			
			if (resp != null) {
				// successfully loaded from server, save to local database
				MmdkRouteManager.MmdkRouteRequestCreate localSave = getLocalSave();
				MmdkRouteData saveData = localSave.executeSync(resp);
				// If the local save fails, the server copy is still returned and the failure is
				// not reported.
				if (saveData != null) {
					resp = saveData;
				}
			} else {
				// error was reported during server request and will be handled by Manager Request onError
				setError(serverRequest.getMmdkErrorType(), serverRequest.getException());
			}
		}
		
		return resp;
	}

	protected MmdkRouteManager.MmdkRouteRequestGet getLocalRequest() {
		return new Mmdk31_RouteRequestLocalGet(mAppContext, mFlags);
	}
	
	protected MmdkRouteManager.MmdkRouteRequestGet getServerRequest() {
		return new Mmdk31_RouteRequestServerGet(mSignature, mFlags);
	}
	
	protected MmdkRouteManager.MmdkRouteRequestCreate getLocalSave() {
		return new Mmdk31_RouteRequestLocalCreateUpdate(mAppContext, mFlags);
	}

}
