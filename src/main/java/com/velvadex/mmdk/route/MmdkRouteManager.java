package com.velvadex.mmdk.route;

import android.content.Context;
import android.location.Location;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.MmdkManager;
import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.request.RetrieverRetriable;

/**
 * Entry point for route operations; each call takes a new retriever from the factory, so no
 * request object is reused.
 */
public class MmdkRouteManager implements MmdkManager {

	protected interface MmdkRouteUpdateBookmarkedCallback extends MmdkCallback<Boolean> {}
	
	/**
	 * The non-retry and retry variants share type parameters; the retry variant needs a Context.
	 */
	public static abstract class MmdkRouteRequestCreate extends Retriever<MmdkRouteData, MmdkRouteData, MmdkRouteDataCallback> {
		public MmdkRouteRequestCreate(int flags) { super(flags); }
	}
	public static abstract class MmdkRouteRequestCreateRetry extends RetrieverRetriable<MmdkRouteData, MmdkRouteData, MmdkRouteDataCallback> {
		public MmdkRouteRequestCreateRetry(Context appContext, int flags) {
			super(appContext, flags);
		}
	}
	
	public static abstract class MmdkRouteRequestDelete extends Retriever<MmdkRoute, MmdkRoute, MmdkRouteCallback> {
		public MmdkRouteRequestDelete(int flags) { super(flags); }
	}
	public static abstract class MmdkRouteRequestDeleteRetry extends RetrieverRetriable<MmdkRoute, MmdkRoute, MmdkRouteCallback> {
		public MmdkRouteRequestDeleteRetry(Context appContext, int flags) {
			super(appContext, flags);
		}
	}
	
	/**
	 * Location is copied both when set and when read, so neither the caller nor the subclass can
	 * change the stored value.
	 */
	public static abstract class MmdkRouteRequestGet extends Retriever<Long, MmdkRouteData, MmdkRouteDataCallback> {
		
		private Location mLocation;

		public MmdkRouteRequestGet(int flags) { super(flags); }
		public void setLocation(Location loc) { mLocation = (loc != null) ? new Location(loc) : null; }
		protected Location getLocation() { return (mLocation != null) ? new Location(mLocation) : null; }

	}
	
	public static abstract class MmdkRouteRequestUpdate extends Retriever<MmdkRoute, MmdkRouteData, MmdkRouteDataCallback> {
		public MmdkRouteRequestUpdate(int flags) { super(flags); }
	}
	public static abstract class MmdkRouteRequestUpdateRetry extends RetrieverRetriable<MmdkRoute, MmdkRouteData, MmdkRouteDataCallback> {
		public MmdkRouteRequestUpdateRetry(Context c, int flags) {
			super(c, flags);
		}
	}
	
	public static abstract class MmdkRouteRequestList extends Retriever<MmdkRouteFilter, MmdkRouteList, MmdkRouteListCallback> {
		public MmdkRouteRequestList(int flags) { super(flags); }
	}

	protected MmdkRouteRetrieverFactory mFactory;

	/**
	 * @param appContext Application context
	 * @param signature User signature
	 * @param flags Request flags
	 */
	public MmdkRouteManager(Context appContext, MmdkSignature signature, int flags) {
		// The context, signature and flags are fixed here and passed to every retriever the
		// factory makes.
		mFactory = new MmdkRouteRetrieverFactory(appContext, signature, flags);
	}

	/**
	 * Create a new route.
	 * @param route Route parameters
	 * @param callback Callback when route creation completes.
	 * @return MmdkRequest
	 */
	public MmdkRequest createRoute(MmdkRouteData route, MmdkRouteDataCallback callback) {
		// The cast relies on the factory returning a retry create request for CREATE; another type
		// throws ClassCastException.
		MmdkRouteRequestCreateRetry request = (MmdkRouteRequestCreateRetry) mFactory.getRetriever(MmdkRouteRetrieverFactory.CREATE);
		// The callback is set before execute so a result that arrives at once is not lost.
		request.setCallback(callback);
		request.execute(route);
		
		// Null means the request is no longer running right after execute, so there is nothing to
		// cancel.
		return request.isRunning() ? new MmdkRequest(request) : null;
	}

	/**
	 * Delete a route.
	 * @param route Route to delete
	 * @param callback Callback when route deletion completes.
	 * @return MmdkRequest
	 */
	public MmdkRequest deleteRoute(MmdkRoute route, MmdkRouteCallback callback) {
		MmdkRouteRequestDeleteRetry request = (MmdkRouteRequestDeleteRetry) mFactory.getRetriever(MmdkRouteRetrieverFactory.DELETE);
		request.setCallback(callback);
		request.execute(route);
		
		return request.isRunning() ? new MmdkRequest(request) : null;
	}

	/**
	 * Retrieve a route.
	 * @param routeId VelvaDex ID for route you want
	 * @param callback Callback when route retrieval completes.
	 * @return MmdkRequest
	 */
	public MmdkRequest getRoute(long routeId, MmdkRouteDataCallback callback) {
		// A null location gives a plain lookup by id.
		return getRoute(routeId, null, callback);
	}

	/**
	 * Retrieve a route with a location.
	 * @param routeId VelvaDex ID for route you want
	 * @param l Location passed to the request
	 * @param callback Callback when route retrieval completes.
	 * @return MmdkRequest
	 */
	public MmdkRequest getRoute(long routeId, Location l, MmdkRouteDataCallback callback) {
		MmdkRouteRequestGet request = (MmdkRouteRequestGet) mFactory.getRetriever(MmdkRouteRetrieverFactory.GET);
		// Copied into the request, so the caller may change l once this call returns.
		request.setLocation(l);
		request.setCallback(callback);
		request.execute(routeId);

		return request.isRunning() ? new MmdkRequest(request) : null;
	}

	/**
	 * Create a new RouteBuilder.
	 * @return MmdkRouteBuilder
	 */
	public MmdkRouteBuilder getRouteBuilder() {
		// Each call returns a new builder with no shared state.
		return new Mmdk31_RouteBuilder();
	}
	
	/**
	 * Create a new RouteFilter.
	 * @return MmdkRouteFilter
	 */
	public MmdkRouteFilter getRouteFilter() {
		return new MmdkRouteFilterImpl();
	}

	/**
	 * Retrieve a list of routes.
	 * @param filter Route filter
	 * @param callback Callback when route list retrieval completes.
	 * @return MmdkRequest
	 */
	public MmdkRequest getRouteList(MmdkRouteFilter filter, MmdkRouteListCallback callback) {
		// GET_LIST maps to a server-only request, so listing never reads local storage.
		MmdkRouteRequestList request = (MmdkRouteRequestList) mFactory.getRetriever(MmdkRouteRetrieverFactory.GET_LIST);
		request.setCallback(callback);
		request.execute(filter);
		
		return request.isRunning() ? new MmdkRequest(request) : null;
	}

	/**
	 * Update a route.
	 * @param route route to update
	 * @param callback Callback when route update completes.
	 * @return MmdkRequest
	 */
	public MmdkRequest updateRoute(MmdkRoute route, MmdkRouteDataCallback callback) {
		MmdkRouteRequestUpdateRetry request = (MmdkRouteRequestUpdateRetry) mFactory.getRetriever(MmdkRouteRetrieverFactory.UPDATE);
		request.setCallback(callback);
		request.execute(route);
		
		return request.isRunning() ? new MmdkRequest(request) : null;
	}

	/**
	 * Callback for a retrieval of a single route.
	 */
	public interface MmdkRouteDataCallback extends MmdkCallback<MmdkRouteData> {}
	
	/**
	 * Callback for a single route.
	 */
	public interface MmdkRouteCallback extends MmdkCallback<MmdkRoute> {}
	
	/**
	 * Callback for a retrieval of multiple routes.
	 */
	public interface MmdkRouteListCallback extends MmdkCallback<MmdkRouteList> {}

}
