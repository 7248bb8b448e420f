package com.velvadex.mmdk.data;

import com.cynovia.irunningplus.utils.ServerAddress;
import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.error.MmdkErrorType;
import com.velvadex.mmdk.error.MmdkExceptionNoUser;
import com.velvadex.mmdk.request.Retriever;
import com.velvadex.mmdk.utils.Log;

import java.net.SocketTimeoutException;

import org.scribe.exceptions.OAuthConnectionException;
import org.scribe.exceptions.OAuthException;

/**
 * Builds request URLs and maps a response's exception or HTTP status to an MmdkErrorType on the
 * retriever.
 */
public class Api {
    // hostnames
    public static final String HOST_PUBLIC = "www.velvadex.com";
    public static final String HOST_API = "api.velvadex.com";
    public static final String HOST_GENERIC = "velvadex.com";
    
    // scheme
    public static final String SCHEME_HTTPS = "https://";
    public static final String SCHEME_HTTP = "http://";
    
    //A setting variable to change the entire base mmdk host.  If this is not
    //set, the correct host will still be selected based on which service you
    //are calling.
    private static String mHost = null;
    
    /**
     * Constructs a URI from the scheme, the host (or the overriding host, if set) and the path
     * @param scheme
     * @param host
     * @param commandUri
     * @return
     */
    public static String constructUri(String scheme, String host, String commandUri) {  
    	StringBuilder uri = null;
    	String tmpHost;
    	
    	if (mHost != null) {
    		tmpHost = mHost;
    	} else {
    		tmpHost = host;
    	}
    	
    	//In case you need to override which mmdk hostname your requests go to
	   	uri = new StringBuilder(scheme).append(tmpHost).append(commandUri);  
        
        return ServerAddress.of(uri.toString());
    }

    /**
     * This clears the host override
     */
    public static void clearHost() {
    	mHost= null;
    }
    
    /**
     * This sets the specific mmdk host that you would like to query.
     * For example:  api.velvadex.com VS www.velvadex.com
     */
    public static void setHost(String host) {
    	mHost = host;
    }
    
    /**
     * This method will set the error of the request based on the response data.  It will make best attempts to explain
     * what went wrong.
     * @param request
     * @param respData
     * @return true if error, false if no error
     */
    @SuppressWarnings("rawtypes")
	public static boolean setErrors(Retriever retriever, MmdkSignature.Request request, MmdkSignature.ResponseData respData) {
        // Checks run in order: any exception takes priority over the status code, and 401 is
        // tested before the general 4xx range. False is returned only with no exception and a code
        // outside 400 to 599.
        boolean isError = true;
    	Exception ex = respData.getException();
        int code = respData.getCode();
        
        // MmdkExceptionNoUser is tested first so it is not reported as a generic EXCEPTION_THROWN.
        if (ex != null && (ex instanceof MmdkExceptionNoUser)) {
        	Log.exception("User Not Logged In Detected", ex);
        	retriever.setError(MmdkErrorType.USER_NOT_LOGGED_IN, ex);

        } else if (ex != null && (ex instanceof SocketTimeoutException)) {
        	Log.exception("Socket Timeout Detected", ex);
        	retriever.setError(MmdkErrorType.NETWORK_ERROR, ex);
        	
        } else if (ex != null && (ex instanceof SocketTimeoutException)) {
        	Log.exception("IOException Detected", ex);
        	retriever.setError(MmdkErrorType.NETWORK_ERROR, ex);
        } else if (ex != null && (ex instanceof OAuthConnectionException)) {
        	Log.exception("IOException Detected", ex);
        	retriever.setError(MmdkErrorType.NETWORK_ERROR, ex);
        } else if (ex != null && (ex instanceof OAuthException)) {
        	Log.exception("IOException Detected", ex);
        	retriever.setError(MmdkErrorType.NETWORK_ERROR, ex);
        } else if (ex != null) {
        	Log.exception("Unknown Exception Detected", ex);
        	retriever.setError(MmdkErrorType.EXCEPTION_THROWN, ex);

        } else if (code == 401) {
        	Log.exception("Client Unauthorized " + respData.getCode());
        	retriever.setError(MmdkErrorType.USER_NOT_AUTHORIZED, null);

        } else if (code >= 400 && code < 500) {
        	Log.exception("Server Returned " + respData.getCode());
        	retriever.setError(MmdkErrorType.REQUEST_ERROR, null);

        } else if (code >= 500 && code < 600) {
        	Log.exception("Server Returned " + respData.getCode());
        	retriever.setError(MmdkErrorType.SERVER_ERROR, null);
        } else {
        	//apparently there is no error!
        	isError = false;
        }
        	
        return isError;
    }
    
}
