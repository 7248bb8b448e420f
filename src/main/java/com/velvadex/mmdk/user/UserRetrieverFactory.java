/*
 * Maps numeric request ids to new user retrievers, each built with the factory's signature and
 * flags. Each operation has a plain id and a server id 200 higher, and both map to the same
 * retriever. An unknown id is logged and yields null. Lookups by name always log and yield null,
 * since no retriever is matched by name.
 */
package com.velvadex.mmdk.user;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.request.RetrieverFactory;
import com.velvadex.mmdk.request.RetrieverRetriable;
import com.velvadex.mmdk.utils.Log;

/**
 * Factory for User info.
 * 
 */
public class UserRetrieverFactory implements RetrieverFactory {

	public final static String NAME = "MmdkUserInfoRetrieverFactory";

	/**
	 * getRetriever accepts either id of a pair, e.g. 5 or 205 for update, so every value must stay
	 * distinct from the ids of the other operations.
	 */
	public final static long CREATE = 1;
	public final static long SERVER_CREATE = 201;
	public final static long GET = 3;
	public final static long SERVER_GET = 203;
	public final static long UPDATE = 5;
	public final static long SERVER_UPDATE = 205;
	public final static long GET_PROFILE_PICTURE = 6;
	public final static long SERVER_GET_PROFILE_PICTURE = 206;
	public final static long UPDATE_PROFILE_PICTURE = 7;
	public final static long SERVER_UPDATE_PROFILE_PICTURE = 207;

	private Context mAppContext;

	private MmdkSignature mSignature;

	private int mFlags;

	public UserRetrieverFactory(Context appContext, MmdkSignature signature, int flags) {
		mAppContext = appContext;
		mSignature = signature;
		mFlags = flags;
	}

	@Override
	public String getFactoryName() {
		return NAME;
	}

	@Override
	public Retriever<?, ?, ?> getRetriever(long id) {
		// Each call builds a new retriever, so two requests never share one.
		Retriever<?, ?, ?> retriever = null;

		if (id == UserRetrieverFactory.CREATE || id == UserRetrieverFactory.SERVER_CREATE) {
			retriever = new User31CreateRetriever(mSignature, mFlags);
		} else if (id == UserRetrieverFactory.UPDATE || id == UserRetrieverFactory.SERVER_UPDATE) {
			retriever = new User31UpdateRetriever(mSignature, mFlags);
		} else if (id == UserRetrieverFactory.GET || id == UserRetrieverFactory.SERVER_GET) {
			retriever = new User31GetRetriever(mSignature, mFlags);
		} else if (id == UserRetrieverFactory.GET_PROFILE_PICTURE || id == UserRetrieverFactory.SERVER_GET_PROFILE_PICTURE) {
			retriever = new ProfilePicture31GetRetriever(mSignature, mFlags);
		} else if (id == UserRetrieverFactory.UPDATE_PROFILE_PICTURE || id == UserRetrieverFactory.SERVER_UPDATE_PROFILE_PICTURE) {
			retriever = new ProfilePicture31UpdateRetriever(mSignature, mFlags);
		} else {
			// An unmatched id, e.g. 2 or 4, ends up here: the error is logged and null is
			// returned, so callers must check for null.
			Log.exception("Cannot match id " + id + " with a " + Retriever.class.getSimpleName() + " from " + getClass().getSimpleName());
		}
		return retriever;
	}

	@Override
	public RetrieverRetriable<?, ?, ?> getRetrieverRetriable(String retrieverName) {
		// No name is ever matched here; every call logs and returns null.
		RetrieverRetriable<?, ?, ?> retriever = null;
		Log.exception("Cannot match name " + retrieverName + " with a " + RetrieverRetriable.class.getSimpleName() + " from " + getClass().getSimpleName());
		return retriever;
	}
}
