/*
 * Turns a request id or class name into a new route request, passing on the context, signature and
 * flags stored at construction. MmdkRouteManager asks for ids 1 to 6 and casts what it gets. Ids
 * in the 100s build the Local classes, and those in the 200s the Server ones. Every call
 * constructs a fresh object, and an unmatched id or name is logged and yields null.
 */
package com.velvadex.mmdk.route;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.request.RetrieverFactory;
import com.velvadex.mmdk.request.RetrieverRetriable;
import com.velvadex.mmdk.utils.Log;

public class MmdkRouteRetrieverFactory implements RetrieverFactory {

	/**
	 * Each of these builds a Full request, except GET_LIST, which builds the same server list
	 * request as SERVER_GET_LIST.
	 */
	public static final long CREATE = 1;
	public static final long DELETE = 2;
	public static final long GET = 3;
	public static final long GET_LIST = 4;
	public static final long UPDATE = 6;
	
	/**
	 * LOCAL_CREATE and LOCAL_UPDATE build the same create-update class. No branch in getRetriever
	 * matches LOCAL_LIST, so asking for it reaches the logged null.
	 */
	public static final long LOCAL_CREATE = 101;
	public static final long LOCAL_DELETE = 102;
	public static final long LOCAL_GET = 103;
	private static final long LOCAL_LIST = 104;
	public static final long LOCAL_GET_FROM_ID = 105;
	public static final long LOCAL_UPDATE = 106;
	
	/**
	 * These ids are not final, so they can be reassigned, and getRetriever compares against
	 * whatever values they hold at call time.
	 */
	public static long SERVER_CREATE = 201;
	public static long SERVER_DELETE = 202;
	public static long SERVER_GET = 203;
	public static long SERVER_GET_LIST = 204;
	public static long SERVER_UPDATE = 206;

	public static final String NAME = "MmdkRouteRequestFactory";
	private Context mAppContext;
	private int mFlags;
	private MmdkSignature mSignature;

	public MmdkRouteRetrieverFactory(Context appContext, MmdkSignature signature, int flags) {
		mAppContext = appContext;
		mSignature = signature;
		mFlags = flags;
	}

	@Override
	public String getFactoryName() {
		return NAME;
	}

	@Override
	public RetrieverRetriable<?, ?, ?> getRetrieverRetriable(String name) {
		RetrieverRetriable<?, ?, ?> request;
		
		// Names match ignoring case; the create-update name yields a full create request.
		if ("Mmdk31_RouteRequestDelete".equalsIgnoreCase(name))
			request = new Mmdk31_RouteRequestFullDelete(mAppContext, mSignature, mFlags);
		else if ("Mmdk31_RouteRequestCreateUpdate".equalsIgnoreCase(name))
			request = new Mmdk31_RouteRequestFullCreate(mAppContext, mSignature, mFlags);
		else if ("Mmdk31_RouteRequestFullUpdate".equalsIgnoreCase(name))
			request = new Mmdk31_RouteRequestFullUpdate(mAppContext, mSignature, mFlags);
		else {
			Log.exception("Cannot match name " + name + " with a RetrieverRetriable from " + this.getClass().getSimpleName());
			request = null;
		}
		
		return request;
	}

	@Override
	public Retriever<?, ?, ?> getRetriever(long retrieverId) {
		Retriever<?, ?, ?> request;

		// MmdkRouteManager casts the results for CREATE, DELETE, GET, GET_LIST and UPDATE to its
		// own request types. Any class built for those ids must stay assignable to those types, or
		// the cast fails at runtime.
		if (retrieverId == CREATE)
			request = new Mmdk31_RouteRequestFullCreate(mAppContext, mSignature, mFlags);
		else if (retrieverId == DELETE)
			request = new Mmdk31_RouteRequestFullDelete(mAppContext, mSignature, mFlags);
		else if (retrieverId == GET)
			request = new Mmdk31_RouteRequestFullGet(mAppContext, mSignature, mFlags);
		else if (retrieverId == GET_LIST)
			request = new Mmdk31_RouteRequestServerList(mSignature, mFlags);
		else if (retrieverId == UPDATE)
			request = new Mmdk31_RouteRequestFullUpdate(mAppContext, mSignature, mFlags);
		else if (retrieverId == LOCAL_CREATE)
			request = new Mmdk31_RouteRequestLocalCreateUpdate(mAppContext, mFlags);
		else if (retrieverId == LOCAL_DELETE)
			request = new Mmdk31_RouteRequestLocalDelete(mAppContext, mFlags);
		else if (retrieverId == LOCAL_GET)
			request = new Mmdk31_RouteRequestLocalGet(mAppContext, mFlags);
		else if (retrieverId == LOCAL_GET_FROM_ID)
			request = new Mmdk31_RouteRequestLocalGetId(mAppContext, mFlags);
		else if (retrieverId == LOCAL_UPDATE)
			request = new Mmdk31_RouteRequestLocalCreateUpdate(mAppContext, mFlags);
		else if (retrieverId == SERVER_CREATE)
			request = new Mmdk31_RouteRequestServerCreate(mSignature, mFlags);
		else if (retrieverId == SERVER_DELETE)
			request = new Mmdk31_RouteRequestServerDelete(mSignature, mFlags);
		else if (retrieverId == SERVER_GET)
			request = new Mmdk31_RouteRequestServerGet(mSignature, mFlags);
		else if (retrieverId == SERVER_GET_LIST)
			request = new Mmdk31_RouteRequestServerList(mSignature, mFlags);
		else if (retrieverId == SERVER_UPDATE)
			request = new Mmdk31_RouteRequestServerUpdate(mAppContext, mSignature, mFlags);
		else {
			// Nothing is thrown here; the id is logged and the caller receives null.
			Log.exception("Cannot match id " + retrieverId + " with a Request from " + this.getClass().getSimpleName());
			request = null;
		}

		return request;
	}

}
