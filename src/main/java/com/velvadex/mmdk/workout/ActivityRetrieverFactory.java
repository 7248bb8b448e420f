/*
 * Turns numeric request ids into new retriever objects for activity work, built from the context,
 * signature and flags held since construction. Each getRetriever call builds a fresh retriever. An
 * id it doesn't know is logged and gives null. Lookups by name are always logged and give null.
 */
package com.velvadex.mmdk.workout;

import android.content.Context;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.request.RetrieverFactory;
import com.velvadex.mmdk.request.RetrieverRetriable;
import com.velvadex.mmdk.utils.Log;

public class ActivityRetrieverFactory implements RetrieverFactory
{
	/**
	 * Request ids read by getRetriever; callers cast the returned retriever to the type that goes
	 * with each id.
	 */
	public static final long GET_LIST = 4;
	public static final long UPDATE = 5;
	public static final long SET_ACCESSED_DATE = 6;
	
	public static final String NAME = "MmdkActivityRetrieverFactory";

	private Context mAppContext;
	private MmdkSignature mSignature;
	private int mFlags;
	
	/**
	 * Constructor
	 * @param appContext The application context
	 * @param signature The signature
	 * @param flags The request flags
	 */
	public ActivityRetrieverFactory(Context appContext, MmdkSignature signature, int flags)
	{
		mAppContext = appContext;
		mSignature = signature;
		mFlags = flags;
	}

	@Override
	public String getFactoryName()
	{
		return NAME;
	}

	@Override
	public Retriever<?, ?, ?> getRetriever(long requestId)
	{
		Retriever<?, ?, ?> retriever = null;
		
		if(requestId == GET_LIST)
		{
			retriever = new ActivityEntityListRetriever(mAppContext, mFlags);
		}
		else if(requestId == UPDATE)
		{
			// Only the update retriever is given the signature; the list and accessed-date
			// retrievers get just context and flags.
			retriever = new Activity31UpdateRetriever(mAppContext, mSignature, mFlags);
		}
		else if(requestId == SET_ACCESSED_DATE)
		{
			retriever = new ActivityEntitySetAccessedRetriever(mAppContext, mFlags);
		}
		else
		{
			// An unmatched id logs and falls through, so getRetriever returns null.
			Log.exception("Cannot match id " + requestId + " with a Retriever from " + this.getClass().getSimpleName());
		}
		
		return retriever;
	}

	@Override
	public RetrieverRetriable<?, ?, ?> getRetrieverRetriable(String requestName)
	{
		// No name is matched here, so every call logs and returns null.
		Log.exception("Cannot match name " + requestName + " with a RetrieverRetriable from " + this.getClass().getSimpleName());
		return null;
	}

}
