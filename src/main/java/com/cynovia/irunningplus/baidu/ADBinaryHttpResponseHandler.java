/*
 * Passes the allowed content types to the library's binary response handler and adds no behaviour
 * of its own.
 */
package com.cynovia.irunningplus.baidu;

import com.loopj.android.http.BinaryHttpResponseHandler;

/**
 * Binary download handler that accepts only the given content types; callers override
 * onSuccess(byte[]) and onFailure(Throwable, byte[]).
 */
public class ADBinaryHttpResponseHandler extends BinaryHttpResponseHandler {

	public ADBinaryHttpResponseHandler(String[] allowedContentTypes) {
		super(allowedContentTypes);
	}
}
