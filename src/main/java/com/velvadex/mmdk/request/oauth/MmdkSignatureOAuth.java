/*
 * Sends HTTP requests through the Scribe OAuth library, signing them with the stored OAuth token
 * when the request asks for it. performRequest translates the request's verb, headers and body or
 * parameters into an OAuthRequest, then signs, logs and sends it. It wraps the status code and
 * body stream in a ResponseData. Redirect responses are followed recursively with a hop counter,
 * and any exception thrown along the way becomes a ResponseData carrying that exception instead of
 * propagating. The token is the only mutable state, and setToken and clearToken replace or clear
 * it.
 */
package com.velvadex.mmdk.request.oauth;

import com.velvadex.mmdk.MmdkSignature;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.error.MmdkExceptionNoUser;
import com.velvadex.mmdk.utils.Log;
import com.velvadex.mmdk.utils.Utility;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

@SuppressWarnings("unused")
public class MmdkSignatureOAuth implements MmdkSignature {

    /* Attributes */

    private OAuthService mService;
    /**
     * Null means no user is signed in, and requests that must be signed are then refused before
     * any network access.
     */
    private Token mToken;

    /** Maximum number of redirects followed for one request (same as the platform's HTTP default) */
    private static final int MAX_REDIRECTS = 20;

    /**
    * Create a oauth signer class that will create a requester that signs the given requests
    * @param service A service that provides the correct mmdk-signature type (MmfOAuth10/MmfOAuth20)
    * @param consumerKey OAuht consumer key / client id
     */
    public MmdkSignatureOAuth(OAuthService service, String consumerKey) {
        this(service, consumerKey, "", "");
    }

    /**
     * Create a oauth signer class that will create a requester that signs the given requests
     * @param service A service that provides the correct mmdk-signature type (MmfOAuth10/MmfOAuth20)
     * @param consumerKey OAuht consumer key / client id
     * @param token Initial token to use - a token is only set up when both token and secret are given
     * @param secret Initial token secret
     */
    public MmdkSignatureOAuth(OAuthService service, String consumerKey, String token, String secret) {
        mService = service;
        if (!Utility.isEmpty(token) && !Utility.isEmpty(secret))
            mToken = new Token(token, secret);
    }

    /**
     * Clear out the current token
     */
    public void clearToken() {
        mToken = null;
    }

    /**
     * Is there a token currently setup
     * @return True if there is a token, false otherwise
     */
    public boolean hasToken() {
        return mToken != null;
    }

    @Override
    public ResponseData performRequest(Request in_request)  {
        return performRequest(in_request, 0);
    }

    /**
     * redirects counts how many hops led to this call; the public overload starts it at 0.
     */
    private ResponseData performRequest(Request in_request, int redirects)  {
        ResponseData resp;
        // Only requests that must be signed need a token; unsigned requests go out even without
        // one.
        if (!hasToken() && in_request.getShouldSign())
            resp = new ResponseData(new MmdkExceptionNoUser());
        else {
            try {
                Verb type = getVerb(in_request.getVerb());
                OAuthRequest oar = createOAuthRequest(type, in_request.getUrl());
                Map<String, String> headers = in_request.getHeaders();
                Iterator<String> iter = headers.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    oar.addHeader(key, headers.get(key));
                }
                // A body takes precedence: when one is set, the parameter map is ignored entirely.
                if (in_request.getBody() != null) {
                    oar.addPayload(in_request.getBody());
                } else {
                    Map<String, String> params = in_request.getParams();
                    Iterator<String> iter2 = params.keySet().iterator();
                    while (iter2.hasNext()) {
                        String key = iter2.next();
                        // For GET the parameters go into the query string, and for every other
                        // verb into the request body.
                        if (type == Verb.GET)
                            oar.addQuerystringParameter(key, params.get(key));
                        else
                            oar.addBodyParameter(key, params.get(key));
                    }
                }
                // Signing happens only after every header, parameter and payload is attached,
                // since an OAuth 1.0 signature covers the query and form parameters.
                if (in_request.getShouldSign()) {
                    mService.signRequest(mToken, oar);
                }

                logRequest(oar);

                org.scribe.model.Response sResp = oar.send();

                int code = sResp.getCode();
                // The body is read only through the stream returned here, which may be a logging
                // wrapper rather than the raw response stream.
                InputStream is = logResponse(sResp);

                // Once the redirect limit is reached, hand back the redirect response as it is
                switch (redirects < MAX_REDIRECTS ? code : 0) {
                    // Example: the first call has redirects 0 and each hop adds 1. The call made
                    // with redirects 20 switches on 0, so a 21st consecutive redirect response is
                    // returned to the caller unchanged.
                    case 301:
                    case 302:
                    case 307:
                    case 308:
                        // Follow the redirect with the same request; only sign it for our own host
                        String loc = sResp.getHeader("Location");
                        Request newReqL = new Request(in_request);
                        newReqL.setUrl(loc);
                        if (newReqL.getVerb() == HttpVerb.GET)
                            newReqL.dropParams();
                        newReqL.setShouldSign(isOwnHost(loc));
                        resp = performRequest(newReqL, redirects + 1);
                        break;
                    // A 303 is followed with a fresh unsigned request built only from the
                    // location, so the original headers, body and parameters are not carried
                    // along.
                    case 303:
                        loc = sResp.getHeader("Location");
                        Request newReq = new Request(loc);
                        newReq.setShouldSign(false);
                        resp = performRequest(newReq, redirects + 1);
                        break;
                    default:

                        // Every other code, and any redirect past the limit, is returned together
                        // with its body stream.
                        resp = new ResponseData(is, code);
                }
            }
            catch (Exception e) {
                // This also catches the RuntimeException from getVerb and any send failure, so
                // callers receive a ResponseData rather than an exception.
                resp = new ResponseData(e);
            }
        }

        return resp;
    }

    /**
     * Checks whether the host of the given URL is our API host or one of its subdomains
     * @param url URL to check
     * @return True if the URL points at our own host
     */
    private static boolean isOwnHost(String url) {
        try {
            String host = new URI(url).getHost();
            // A URL with no host, such as a relative location, counts as foreign and is sent
            // unsigned.
            if (host == null)
                return false;
            // Lower-cased with a fixed locale so the comparison does not depend on the device
            // language.
            host = host.toLowerCase(Locale.US);
            // The leading dot in the suffix test means only real subdomains match. A host that
            // merely ends with the same letters, without a dot boundary, does not match.
            return host.equals("trackerapi.example") || host.endsWith(".trackerapi.example");
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Returns the coresponding oauth verb for a given one of our verbs
     * @param other Our type of verb
     * @return OAuth lib verb
     */
    private Verb getVerb(HttpVerb other) {
        Verb verb;

        // A value with no mapping, including null, throws; performRequest turns that into an error
        // response.
        if (other == HttpVerb.DELETE)
            verb = Verb.DELETE;
        else if (other== HttpVerb.GET)
            verb = Verb.GET;
        else if (other ==HttpVerb.HEAD)
            verb = Verb.HEAD;
        else if (other == HttpVerb.OPTIONS)
            verb = Verb.OPTIONS;
        else if (other == HttpVerb.POST)
            verb = Verb.POST;
        else if (other == HttpVerb.PUT)
            verb = Verb.PUT;
        else if (other == HttpVerb.TRACE)
            verb = Verb.TRACE;
        else
            throw new RuntimeException("Cannot convert " + HttpVerb.class.getSimpleName() + " " + other + " into a " + Verb.class.getSimpleName());

        return verb;
    }

    /**
     * Returns false, and keeps any current token, when either value is empty.
     */
    public boolean setToken(String token, String secret) {
        boolean retValue = false;
        if (!Utility.isEmpty(token) && !Utility.isEmpty(secret)) {
            mToken = new Token(token, secret);
            retValue = true;
        }
        return retValue;
    }

    /**
     * Create a new OAuth request object
     * @param v HTTP verb
     * @param url URL for request
     * @return The created request
     */
    protected OAuthRequest createOAuthRequest(Verb v, String url) {
        // The single place request objects are built, so a subclass can supply its own.
        return new OAuthRequest(v, url);
    }

    /**
     * Log the request within the response method
     * @param req Request to log
     */
    static void logRequest(OAuthRequest req) {
        if (Log.LOGGING_ENABLED) {
            Map<String, String> headers;
            Iterator<String> iter;
            Log.log("TYPE: " + req.getVerb().name());
            Log.log("URL: " + req.getCompleteUrl());
            headers = req.getHeaders();
            iter = headers.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = headers.get(key);
                // Keep credentials out of the log
                if ("Authorization".equalsIgnoreCase(key))
                    value = "[redacted]";
                Log.log("HEADER: " + key + ": " + value);
            }
            // GET parameters already appear in the logged URL, so only other verbs log a body.
            if (req.getVerb() != Verb.GET)
                Log.log("BODY: " + req.getBodyContents());

        }
    }

    /**
     * Logsthe given response object
     * @param resp Response object from request
     * @return Stream to read the response body from
     */
    static InputStream logResponse(org.scribe.model.Response resp) {
        InputStream retStream;
        if (Log.LOGGING_ENABLED) {
            Map<String, String> headersL;
            Iterator<String> iterL;
            Log.log("RESP CODE: " + resp.getCode());
            headersL = resp.getHeaders();
            iterL = headersL.keySet().iterator();
            while (iterL.hasNext()) {
                String key = iterL.next();
                Log.log("RESP HEADER: " + key + ": " + headersL.get(key));
            }
            // With logging on, the returned stream comes from Log.logStream, and that stream is
            // the one the caller reads the body from.
            retStream = Log.logStream("RESP BODY: ", resp.getStream());
        } else
            retStream = resp.getStream();
        return retStream;
    }
}
