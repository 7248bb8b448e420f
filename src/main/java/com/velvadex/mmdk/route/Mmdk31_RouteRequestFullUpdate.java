/*
 * Updates a route's bookmark and, when full route data is supplied, its whole content, saving
 * locally first and then pushing to the server, with support for retry. Progress lives in
 * SaveState, which getState writes as JSON and loadState reads back, so a retried run knows which
 * server pushes are still pending. On a first run retrieve compares the bookmark with the stored
 * copy and saves full data locally; then it pushes either the full route or only the bookmark;
 * finally, if no full data is held, it fetches the route and applies the requested bookmark
 * locally.
 */
package com.velvadex.mmdk.route;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.api31.GsonFactory;
import com.velvadex.mmdk.utils.Log;

/**
 * The MmdkRequest For route update
 */
public class Mmdk31_RouteRequestFullUpdate extends MmdkRouteManager.MmdkRouteRequestUpdateRetry {
	
	public static final String NAME = "Mmdk31_RouteRequestFullUpdate";
	
	private MmdkSignature mSignature;
	
	/**
	 * True when the request was rebuilt from saved state; retrieve then skips the first-run
	 * comparison and the local save.
	 */
	private boolean mLoadedState = false;
	/**
	 * Either a plain route or full route data; only full data is saved locally and pushed as a
	 * whole to the server.
	 */
	private MmdkRoute mRoute;
	/**
	 * Only this object is persisted, so on resume mRoute is rebuilt from the database. For
	 * example, state with route id 42, bookmark true and force_bookmark true resumes straight into
	 * a bookmark-only update of route 42.
	 */
	private SaveState mSaveState = new SaveState();
	

	public Mmdk31_RouteRequestFullUpdate(Context appContext, MmdkSignature signature, int flags) {
		super(appContext, flags);
		
		mSignature = signature;
	}
	
	@Override
	protected String getState() {
		Gson gson = GsonFactory.getInstance();
		
		return gson.toJson(mSaveState);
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
	protected boolean loadData(MmdkRoute route) {
		// The route must not be null, since its bookmark is read at once; the result is true only
		// when it has a server route id.
		mLoadedState = false;
		mRoute = route;
		mSaveState.setBookmark(route.getBookmarked());
		mSaveState.setRouteId(route.getRouteId());
		
		return (mSaveState != null && mSaveState.getRouteId() != null);
	}
	
	@Override
	protected boolean loadState(String stateData) {
		mLoadedState = true;
		Gson gson = GsonFactory.getInstance();
		mSaveState = gson.fromJson(stateData, SaveState.class);
		
		return (mSaveState != null && mSaveState.getRouteId() != null);
	}

	@Override
	protected MmdkRouteData retrieve() {
		MmdkRouteData data = null;
		
		Mmdk31_RouteDataDao dao = new Mmdk31_RouteDataDao(mAppContext);
		
		// Looked up by server route id; null when the route is not stored locally.
		Mmdk31_RouteData dbRoute = dao.getFromServerId(mSaveState.getRouteId());
		
		if (mLoadedState) {
			// RouteData and Bookmarked will be set correctly from saveState, just overwrite mRoute
			mRoute = dbRoute;
		} else {
			// first time process, find out if we need to flush a route
			if (dbRoute == null ||
					mRoute.getBookmarked() != dbRoute.getBookmarked()) {
				mSaveState.setForceBookmark(true);
			}
						
			// A plain route skips this and relies on the bookmark flag alone.
			if (mRoute instanceof MmdkRouteData) {
				Mmdk31_RouteRequestLocalCreateUpdate local = new Mmdk31_RouteRequestLocalCreateUpdate(mAppContext, mFlags);
				Mmdk31_RouteData localRoute = (Mmdk31_RouteData) local.executeSync((MmdkRouteData)mRoute);
				
				// A failed local save ends the request with an error and no retry.
				if (localRoute == null) {
					setError(local.getMmdkErrorType(), local.getException());
					setComplete();
					return data;
				}
				// Set only after the local save succeeds, so a retry resumes at the server push.
				mSaveState.setForceRoute(true);
			}
		}
		
		
		// force update to server
		if (mSaveState.getForceRoute()) {
			if (mRoute != null) {
				Mmdk31_RouteRequestServerUpdate server = new Mmdk31_RouteRequestServerUpdate(mAppContext, mSignature, mFlags);
				// Carrying the bookmark flag lets one server call handle both changes.
				server.setForceBookmarkUpdate(mSaveState.getForceBookmark());
				Mmdk31_RouteData serverRoute = (Mmdk31_RouteData) server.executeSync(mRoute);
				
				if (serverRoute == null) {
					setError(server.getMmdkErrorType(), server.getException());
					setRetry();
					return data;
				}
				
				// keep the local id on the route returned by the server
				serverRoute.setId(((MmdkRouteData)mRoute).getId());
				mRoute = serverRoute;
				
				mSaveState.setForceRoute(false);
				mSaveState.setForceBookmark(false);
			} else {
				Log.exception(new RuntimeException("Something Majorly wrong on retry, can't get saved route"));
			}
		} else if (mSaveState.getForceBookmark()) {
			// A null or false result keeps both flags set and requests a retry, so the next run
			// sends the bookmark again.
			Mmdk31_RouteRequestServerUpdateBookmark server = new Mmdk31_RouteRequestServerUpdateBookmark(mSignature, mFlags);
			server.setRouteId(mSaveState.getRouteId());
			
			Boolean ok = server.executeSync(mSaveState.getBookmark());
			if (ok != null && ok) {
				mSaveState.setForceRoute(false);
				mSaveState.setForceBookmark(false);
			} else {
				setError(server.getMmdkErrorType(), server.getException());
				setRetry();
				return data;
			}
		}
		
		// Reached when no full data is held, either because a plain route was given or the route
		// was missing locally; the fetch tries the local database before the server.
		if (mRoute == null ||
				!(mRoute instanceof MmdkRouteData) ) {
			Mmdk31_RouteRequestFullGet get = new Mmdk31_RouteRequestFullGet(mAppContext, mSignature, mFlags);
			mRoute = get.executeSync(mSaveState.getRouteId());
			
			if (mRoute == null) {
				setError(get.getMmdkErrorType(), get.getException());
				setRetry();
				return data;
			}
			
			// The fetched copy may still carry the old bookmark, so the requested value is applied
			// and saved locally.
			if (mRoute.getBookmarked() != mSaveState.getBookmark()) {
				((Mmdk31_RouteData)mRoute).setBookmarked(mSaveState.getBookmark());
				Mmdk31_RouteRequestLocalCreateUpdate local = new Mmdk31_RouteRequestLocalCreateUpdate(mAppContext, mFlags);
				local.executeSync((Mmdk31_RouteData)mRoute);
			}
		}
				
		setComplete();
		data = (mRoute instanceof MmdkRouteData) ? (MmdkRouteData)mRoute : null;
		
		return data;
	}
	
	protected static class SaveState {
		@SerializedName("route_id")
		private Long mRouteId;
		@SerializedName("bookmark")
		private Boolean mBookmark;
		@SerializedName("force_bookmark")
		private Boolean mForceBookmark;
		@SerializedName("force_route")
		private Boolean mForceRoute;
		
		/**
		 * A field missing from the saved JSON reads as false, meaning nothing is pending for it.
		 */
		@SuppressWarnings("boolean")
		public boolean getBookmark() {
			return (mBookmark != null ? mBookmark : false);
		}
		
		@SuppressWarnings("boolean")
		public boolean getForceBookmark() {
			return (mForceBookmark != null ? mForceBookmark : false);
		}
		
		@SuppressWarnings("boolean")
		public boolean getForceRoute() {
			return (mForceRoute != null ? mForceRoute : false);
		}
		
		public Long getRouteId() {
			return (mRouteId != null ? mRouteId.longValue() : null);
		}
		
		public void setBookmark(Boolean bookmark) {
			mBookmark = (bookmark != null ? bookmark : null);
		}
		
		public void setForceBookmark(Boolean forceBookmark) {
			mForceBookmark = (forceBookmark != null ? forceBookmark : null);
		}
		
		public void setForceRoute(Boolean forceRoute) {
			mForceRoute = (forceRoute != null ? forceRoute : null);
		}
		
		public void setRouteId(Long routeId) {
			mRouteId = (routeId != null ? routeId : null);
		}
	}
}
