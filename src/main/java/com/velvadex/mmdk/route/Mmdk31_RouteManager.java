/*
 * Deprecated route manager that turns each create, delete, get and list call into a new server
 * request built from the stored signature and flags. Each operation follows the same order: build
 * the request, attach the caller's callback, execute it with the argument, then hand back an
 * MmdkRequest handle only if the request is still running afterwards. The builder and filter
 * methods return new instances on every call. The protected factory methods are the single place
 * where request types are chosen, so a subclass can override them to route operations elsewhere
 * without touching the public methods.
 */
package com.velvadex.mmdk.route;

import android.content.Context;

import com.velvadex.mmdk.MmdkRequest;
import com.velvadex.mmdk.MmdkSignature;

/**
 * Routes
 * 
 */
@Deprecated
class Mmdk31_RouteManager extends MmdkRouteManager {
	
	protected Context mAppContext;
	/**
	 * The signature and flags are passed to every request created by the factory methods below, so
	 * changing them here changes every later operation.
	 */
	protected MmdkSignature mSignature;
	protected int mFlags;
	
	/**
     * The MMDK route manager API provides the Routes functionality.
     * The following options for getting and creating routes are supported:
     * <UL>
     * <LI>Create Route</LI>
     * <LI>Delete Route</LI>
     * <LI>Get Route</LI>
     * <LI>Find Routes</LI>
     * </UL>
     * 
     * @param context the application context
     * @param signature the signature used for server requests
     * @param flags the request flags
     */
	public Mmdk31_RouteManager(Context context, MmdkSignature signature, int flags) {
		// The superclass receives the same three values; they are also kept in these fields so the
		// factory methods in this class can read them.
		super(context, signature, flags);
		
		mAppContext = context;
		mSignature = signature;
		mFlags = flags;
	}

	@Override
	public MmdkRequest createRoute(MmdkRouteData route, MmdkRouteDataCallback callback) {
		MmdkRouteManager.MmdkRouteRequestCreate routeRequest = getRouteRequestForCreate();
		routeRequest.setCallback(callback);
		routeRequest.execute(route);
		// The caller gets a handle only while the request is still running after execute returns;
		// otherwise this returns null, and the callback set above is the route for the outcome.
		return routeRequest.isRunning() ? new MmdkRequest(routeRequest) : null;
	}

	@Override
	public MmdkRequest deleteRoute(MmdkRoute route, MmdkRouteCallback callback) {
		MmdkRouteManager.MmdkRouteRequestDelete routeRequest = getRouteRequestForDelete();
		routeRequest.setCallback(callback);
		routeRequest.execute(route);
		return routeRequest.isRunning() ? new MmdkRequest(routeRequest) : null;
	}

	@Override
	public MmdkRequest getRoute(long id, MmdkRouteDataCallback callback) {
		MmdkRouteManager.MmdkRouteRequestGet routeRequest = getRouteRequestGet();
		routeRequest.setCallback(callback);
		routeRequest.execute(id);
		return routeRequest.isRunning() ? new MmdkRequest(routeRequest) : null;
	}

	@Override
	public MmdkRouteBuilder getRouteBuilder() {
		return new Mmdk31_RouteBuilder();
	}

	@Override
	public MmdkRequest getRouteList(MmdkRouteFilter filter, MmdkRouteListCallback callback) {
		MmdkRouteManager.MmdkRouteRequestList routeRequest = getRouteRequestForList();
		routeRequest.setCallback(callback);
		routeRequest.execute(filter);
		return routeRequest.isRunning() ? new MmdkRequest(routeRequest) : null;
	}

	@Override
	public MmdkRouteFilter getRouteFilter() {
		return new MmdkRouteFilterImpl();
	}
	
	/**
	 * Each factory call builds a fresh request object, so no request is reused between operations.
	 */
	protected MmdkRouteRequestCreate getRouteRequestForCreate() {
		return new Mmdk31_RouteRequestServerCreate(mSignature, mFlags);
	}
	
	protected MmdkRouteRequestDelete getRouteRequestForDelete() {
		return new Mmdk31_RouteRequestServerDelete(mSignature, mFlags);
	}
	
	protected MmdkRouteRequestGet getRouteRequestGet() {
		return new Mmdk31_RouteRequestServerGet(mSignature, mFlags);
	}
	
	protected MmdkRouteRequestList getRouteRequestForList() {
		return new Mmdk31_RouteRequestServerList(mSignature, mFlags);
	}
	
}
