/*
 * Describes an HTTP call and its outcome. Callers fill a Request with the URL, verb, headers,
 * params, body and whether to sign, then pass it to an implementation's performRequest. They get
 * back a ResponseData that holds either a stream with a status code or an exception. Mmdk builds
 * an OAuth implementation and hands it to every factory.
 */
package com.velvadex.mmdk;

import com.velvadex.mmdk.data.Api;
import com.velvadex.mmdk.data.HttpVerb;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A minimal interface that can be implemented by classes to sign requests
 * to VelvaDex API.  This includes OAuth implementations, but can be just
 * about anything else that makes an HTTP request.
 *
 */
public interface MmdkSignature {


    /**
     * Built either from an exception, which leaves the stream null and the code 0, or from a
     * stream and code, which leaves the exception null; a null getException marks success.
     */
    static class ResponseData {
        private InputStream mInputStream;
        private int         mCode;
        private Exception   mEx;

        public ResponseData(Exception ex) {
            mEx = ex;
        }

        public ResponseData(InputStream inputStream, int code) {
            mInputStream = inputStream;
            mCode        = code;
            mEx          = null;
        }

        public InputStream getInputStream() {
            return mInputStream;
        }

        public int getCode() {
            return mCode;
        }

        public Exception getException() {
            return mEx;
        }

    }

    /**
     * A new request is signed, uses GET, and has empty maps and no body. The getters return the
     * live maps, so edits through them change the request.
     */
    static class Request {
        private boolean mSign;
        private String mUrl;
        private HttpVerb mVerb;
        private Map<String, String> mHeaders;
        private Map<String, String> mParams;
        private String mBody;
        private byte[] mBodyBytes;

        public Request(String url) {
            mSign = true;
            mVerb = HttpVerb.GET;
            mHeaders = new HashMap<String, String>();
            mParams  = new HashMap<String, String>();
            mBody = null;
            mBodyBytes = null;
            mUrl = url;
        }

        /**
         * Copies entry by entry into fresh maps and clones the byte body, so later edits to one
         * request never reach the other. The String body is shared, which is harmless because
         * strings are immutable.
         */
        public Request(Request other) {
            mSign = true;
            mVerb = HttpVerb.GET;
            mHeaders = new HashMap<String, String>();
            mParams  = new HashMap<String, String>();
            mBody = null;
            mBodyBytes = null;


            mUrl = other.mUrl;
            mSign = other.mSign;
            mVerb = other.mVerb;
            for (String key : other.mHeaders.keySet()) {
                mHeaders.put(key, other.mHeaders.get(key));
            }
            for (String key : other.mParams.keySet()) {
                mParams.put(key, other.mParams.get(key));
            }
            mBody = other.mBody;
            if (other.mBodyBytes != null)
                mBodyBytes = other.mBodyBytes.clone();
        }

        /**
         * Builds the URL from the three parts through Api.constructUri, then applies the usual
         * defaults.
         */
        public Request(String scheme, String host, String endpoint) {
            this(Api.constructUri(scheme, host, endpoint));
        }

        public void addHeader(String key, String value) {
            mHeaders.put(key, value);
        }

        /**
         * Stores the value's toString() text, so addParam("limit", 20) stores "20". A null value
         * throws NullPointerException.
         */
        public void addParam(String key, Object value) {
            mParams.put(key, value.toString());
        }

        public void dropHeaders() {
            mHeaders.clear();
        }

        public void dropParams() {
            mParams.clear();
        }

        public boolean getShouldSign() {
            return mSign;
        }

        public String getUrl() {
            return mUrl;
        }

        public HttpVerb getVerb() {
            return mVerb;
        }

        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        public Map<String, String> getParams() {
            return mParams;
        }

        /**
         * A byte body wins over a string body: after setBody(bytes) and then setBody("x"), this
         * still returns the bytes. A string body is encoded with the platform default charset, and
         * null is returned when neither is set.
         */
        public byte[] getBody() throws IOException{
            byte[] result;
            if (mBodyBytes != null)
                result = mBodyBytes;
            else if (mBody != null)
                result = mBody.getBytes();
            else
                result = null;
            return result;
        }

        public void removeHeader(String key) {
            mHeaders.remove(key);
        }

        public void removeParam(String key) {
            mParams.remove(key);
        }

        public void setBody(String body) {
            mBody = body;
        }

        /**
         * Keeps a clone, so the caller may reuse its array afterwards.
         */
        public void setBody(byte[] body) {
            mBodyBytes = body.clone();
        }

        public void setShouldSign(boolean sign) {
            mSign = sign;
        }

        public void setUrl(String url) {
            mUrl = url;
        }

        public void setVerb(HttpVerb verb) {
            mVerb = verb;
        }

    }

    /**
     * Runs a particular request with the signature's method of execution.
     *
     * @param request The request object detailing the actual request info.
     *
     * @return   Returns the response data for the request.
     */
    public ResponseData performRequest(Request request);
}
