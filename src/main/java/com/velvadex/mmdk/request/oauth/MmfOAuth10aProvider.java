/*
 * Configures the Scribe library for the API's OAuth 1.0a flow. It supplies the
 * temporary-credential, token-credential and authorization endpoints, POST for the request-token
 * call, a timestamp and nonce source, and a JSON reader for token responses. createService
 * combines this configuration with an OAuthConfig into Scribe's OAuth 1.0a service, which calls
 * these getters during the flow.
 */
package com.velvadex.mmdk.request.oauth;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.Api;
import com.velvadex.mmdk.data.vx.Response;

import java.util.Random;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.extractors.AccessTokenExtractor;
import org.scribe.extractors.RequestTokenExtractor;
import org.scribe.model.OAuthConfig;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuth10aServiceImpl;
import org.scribe.oauth.OAuthService;
import org.scribe.services.TimestampService;

@SuppressWarnings("unused")
public class MmfOAuth10aProvider extends DefaultApi10a {

    public final static String CALLBACK = "mmdk://oauth";

    /**
     * Timestamps are whole seconds from the clock. The nonce is the absolute timestamp added to
     * the absolute value of a random int.
     */
    private static final class MyTimestampServiceImpl implements TimestampService {

        private Timer timer;

        public MyTimestampServiceImpl()
        {
            timer = new Timer();
        }

        @Override
        public String getNonce() {
            // Example: a timestamp of 1000 seconds and a random int of -42 give the nonce "1042".
            // The sum is taken as a long, so the two values never wrap as an int would.
            Long ts = Math.abs(getTs());
            Integer rand = Math.abs(timer.getRandomInteger());
            return String.valueOf(ts + rand);
        }

        @Override
        public String getTimestampInSeconds() {
            return String.valueOf(getTs());
        }

        private Long getTs() {
            // Integer division truncates, so 1999 ms gives 1 second.
            return timer.getMilis() / 1000L;
        }

        /**
         * Replaces the clock and random source used for every later timestamp and nonce.
         */
        void setTimer(Timer timer) {
            this.timer = timer;
        }

        static class Timer {
            private final Random rand = new Random();

            Long getMilis() {
                return System.currentTimeMillis();
            }

            Integer getRandomInteger() {
                return rand.nextInt();
            }
        }
    }

    /**
     * Gson fills these fields from the token response JSON using the names in the annotations;
     * fields absent from the JSON stay null.
     */
    private static class TokenResponse extends Response {
        @SerializedName("oauth_token")
        private String mOauthToken;

        @SerializedName("oauth_token_secret")
        private String mOauthSecret;

        @SerializedName("authorize_url")
        private String mAuthUrl;

        @SerializedName("application_name")
        private String mAppName;

        public String getAppName() {
            return mAppName;
        }

        public String getOauthToken() {
            return mOauthToken;
        }

        public String getOauthSecret() {
            return mOauthSecret;
        }
    }

    /**
     * A single extractor serves both the request-token and the access-token step, parsing both
     * responses the same way.
     */
    public class MyTokenExtractorImpl implements RequestTokenExtractor, AccessTokenExtractor {


        @Override
        public Token extract(String json)
        {
            Gson gson = new GsonBuilder().create();
            TokenResponse resp = gson.fromJson(json, TokenResponse.class);

            // The raw JSON is kept in the token as its raw response, alongside the token and
            // secret.
            return new Token(resp.getOauthToken(), resp.getOauthSecret(), json);
        }
    }

    @Override
    public String getAccessTokenEndpoint() {
        String url = Api.constructUri("https://", "www.trackerapi.example", "/api/0.2/oauth/token_credential/");
        return url;
    }

    @Override
    public String getRequestTokenEndpoint() {
        String url = Api.constructUri("https://", "www.trackerapi.example", "/api/0.2/oauth/temporary_credential/");
        return url;
    }

    @Override
    public String getAuthorizationUrl(Token requestToken) {
        // Uses the same host as the endpoints, but this path has no API version prefix.
        String path = String.format("/oauth/authorize/?oauth_token=%s", requestToken.getToken());
        String url = Api.constructUri("https://", "www.trackerapi.example", path);
        return url;
    }

    @Override
    public Verb getRequestTokenVerb() {
        return Verb.POST;
    }

    @Override
    public TimestampService getTimestampService() {
        // Each call creates a new service, and with it a new Random.
        return new MyTimestampServiceImpl();
    }

    @Override
    public OAuthService createService(OAuthConfig config) {
        return new OAuth10aServiceImpl(this, config);
    }

    @Override
    public AccessTokenExtractor getAccessTokenExtractor() {
        return new MyTokenExtractorImpl();
    }

    @Override
    public RequestTokenExtractor getRequestTokenExtractor() {
        return new MyTokenExtractorImpl();
    }
}
