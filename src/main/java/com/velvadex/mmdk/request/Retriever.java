package com.velvadex.mmdk.request;

import com.velvadex.mmdk.MmdkCallback;
import com.velvadex.mmdk.error.MmdkError;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.utils.Log;

/**
 * A Retriever runs a data request and hands the result to a callback.
 * 
 * Retrievers can be executed directly from Android Activities and
 * fragments, just like an AsyncTask. Subclasses implement {@code retrieveData},
 * and whatever it returns is passed to the callback. When the request runs
 * asynchronously, the callback is called on the main thread.
 * 
 * Set the callback before you {@code execute}() the request.
 *
 * @param <KEY> the type of the input parameter.
 * @param <DATA> the type of the return object.
 */
public abstract class Retriever<KEY, DATA, CALLBACK extends MmdkCallback<DATA>>
		extends Request<KEY, Void, DATA> {

	
	private CALLBACK mCallback;
	protected int mFlags;
	
	/** If the request has an error, the error type and exception are set */
	private MmdkErrorType mErrorType;
	private Exception mException;
	
	/**
	 * Ctor.
	 * @param flags Flags to modify the request execution.
	 */
	public Retriever(int flags){
		super(flags);
		// The raw flags are kept for subclasses; Request reads only the synchronous bit.
		mFlags = flags;	
	}
	
	public void setCallback(CALLBACK callback) {
		mCallback = callback;
	}

	/**
	 * Returns the error type.
	 * @return The error type.
	 */
	public MmdkErrorType getMmdkErrorType() {
		return mErrorType;
	}
	
	/**
	 * Returns the exception.
	 * @return The exception object.
	 */
	public Exception getException(){
		return mException;
	}

	/**
	 * This method should be overridden and will retrieve the data.
	 * @param key The input for the request.
	 * @return the response Object.
	 */
	protected abstract DATA retrieveData(KEY key);
	
	
	/**
	 * Wraps the retrieveData() call in exception handlers.
	 */
	@Override
	protected final DATA onExecute(KEY... key) {
		DATA result = null;
		try {
			// Only the first key is used; an empty call passes null to retrieveData.
			result = (key.length > 0) ? retrieveData(key[0]) : retrieveData(null);			
		}
		catch (Exception e) {
			Log.exception(e);
			// The exception is recorded and swallowed, so the result stays null and the callback
			// gets an error.
			setError(MmdkErrorType.EXCEPTION_THROWN, e);
		}
		return result;
	}
	
	/**
	 * Calls the callback with the result (or error).
	 */
	@Override
	protected final void onPostExecute(DATA result) {
		super.onPostExecute(result);
		
		if(mCallback != null){
			// Any non-null result counts as success, even if setError was called.
			if (result != null) {
				mCallback.onCallback(result, null);
			} else {
				// Defaults for the error type
				if (mErrorType == null) {
					if (mException != null) {
						// When no error type was set, a null result is reported as an exception if
						// one was recorded, otherwise as an unknown error.
						mErrorType = MmdkErrorType.EXCEPTION_THROWN;
					} else {
						mErrorType = MmdkErrorType.UNKNWON_ERROR;
					}
				}
				mCallback.onCallback(null, new MmdkError(mErrorType, mException));
			}
		}
	}
	/**
	 * Returns whether the request had an error.
	 * @return True if there was an error.
	 */
	public boolean hasError(){
		// The error state is never cleared, so it stays set once recorded.
		return mErrorType != null || mException != null;		
	}
	
	/**
	 * Sets error info. When this method is called, retrieveData() should
	 * return soon after.
	 * @param type The error type.
	 * @param e An optional exception.
	 */
	public void setError(MmdkErrorType type, Exception e){
		mErrorType = type;
		mException = e;		
	}
}
