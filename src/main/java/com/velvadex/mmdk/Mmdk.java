package com.velvadex.mmdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.velvadex.mmdk.activity.OAuthLogin;
import com.velvadex.mmdk.error.MmdkExceptionInvalidAppKey;
import com.velvadex.mmdk.request.Retry;
import com.velvadex.mmdk.request.oauth.MmdkSignatureOAuth;
import com.velvadex.mmdk.request.oauth.MmfOAuth10aProvider;
import com.velvadex.mmdk.request.oauth.MmfXAuthTask;

import org.scribe.builder.ServiceBuilder;
import org.scribe.model.SignatureType;
import org.scribe.oauth.OAuthService;

/**
 * The access point for the MMDK.  Use this class to initialize and begin
 * integrating with the MMDK.  Call {@link #initialize(android.content.Context, String, String)}
 * as soon as possible, typically in your <code>Application</code> class's
 * <code>onCreate</code> method.
 *
 */
public class Mmdk {

    /**
     * The name of the shared preferences that stores user preferences.
     */
    private static final String PREFS_NAME = "MmdkPrefs";

    /**
     * The key to get or store the user's token as a String.
     */
    private static final String USER_TOKEN  = "userToken";

    /**
     * The key to get or store the user's secret as a String.
     */
    private static final String USER_SECRET = "userSecret";

    /**
     * The singleton instance of this class.
     */
    private static Mmdk sInstance = null;

    /**
     * The service used in signing OAuth requests.  The service is only
     * concerned with MMF oAuth details and is unconcerned with any specific
     * user tokens.
     */
    private static OAuthService sService = null;

    /**
     * The application-level context needed for some operations, like reading
     * shared preferences.
     */
    private Context mAppContext;

    /**
     * The application consumer key.
     */
    private String mAppConsumer;

    /**
     * The application secret key.
     */
    private String mAppSecret;

    /**
     * The <code>Signature</code> instance used to sign OAuth requests.
     */
    private MmdkSignatureOAuth mSignature;

    /**
     * The <code>SharedPreferences</code> instance for reading and storing
     * SDK user preferences.
     */
    private SharedPreferences mMmdkPrefs;

    /**
     * Constructor.
     */
    protected Mmdk(Context context, String consumer, String secret) {
        // Only the application context is kept, so an Activity passed here is never held by the
        // singleton and cannot leak through it.
        mAppContext  = context.getApplicationContext();
        mAppConsumer = consumer;
        mAppSecret   = secret;
    }

    /**
     * Initializes the SDK.  Do this at any point prior to calling SDK functions.
     *
     * @param context  The application context.
     * @param consumer The application consumer token.
     * @param secret   The application secret token.
     *
     * @return Returns true if initialize succeeds, otherwise false.
     */
    public static synchronized boolean initialize(Context context,
                                                  String consumer, String secret) {
        // Always true; a second call after initialization is a no-op and does not apply new keys.
        boolean result = true;
        if (sInstance == null) {
            // store information locally and create the OAuth signature for
            // all of our requests
            sInstance = new Mmdk(context, consumer, secret);
            // The signature is built after sInstance is assigned because createSignature calls
            // getService, which returns null while sInstance is still null.
            sInstance.mSignature = sInstance.createSignature();
            // Retry scheduling happens only on the first initialization, so repeated calls do not
            // schedule it again.
            Retry.schedule(context.getApplicationContext());
        }
        return result;
    }

    /**
     * Creates an <code>MmdkFactory</code> instance for advanced library use.
     * The instance created uses it's default manners.
     *
     * @return Return the newly created factory, or null if SDK is uninitialized.
     */
    public static MmdkFactory getFactory() {
        return getFactory(MmdkManager.NO_FLAGS_SET);
    }

    /**
     * Creates an <code>MmdkFactory</code> instance for advanced library use.
     * Using flags allows the factory to mock various aspects of the SDK's
     * functions.
     *
     * @param flags {@link MmdkManager#FLAG_MOCKS} or {@link MmdkManager#NO_FLAGS_SET}.
     *
     * @return Return the newly created factory, or null if SDK is uninitialized.
     */
    public static MmdkFactory getFactory(int flags) {
        MmdkFactory factory = null;
        if (sInstance != null) {
            // Either mock flag alone selects the mock factory; FLAG_SYNCHRONOUS_REQUESTS (1) does
            // not, so flags of 1 or 0 give the real factory and 3, 5 or 6 give the mock.
            if ((flags & (MmdkManager.FLAG_MOCK_SENSORS | MmdkManager.FLAG_MOCK_REQUESTS)) > 0) {
                factory = new MmdkFactoryMock(
                        sInstance.mAppContext,
                        sInstance.mSignature,
                        flags);
            } else {
                factory = new MmdkFactory31(
                        sInstance.mAppContext,
                        sInstance.mSignature,
                        flags);
            }
        }
        return factory;
    }

    /**
     * Gets the particular MMF service used by this SDK.
     *
     * @return Returns the OAuth service we'll be using.
     */
    public static OAuthService getService() {
        // Returns null until initialize has run, and the service is built lazily from the stored
        // app keys on first use.
        OAuthService service = null;
        if (sInstance != null) {
            // The service is cached in a static field, so changing app keys requires uninitialize
            // before initialize again.
            if (sService == null) {
                try {
                    ServiceBuilder builder = new ServiceBuilder();
                    sService = builder.provider(MmfOAuth10aProvider.class)
                            .apiKey(sInstance.mAppConsumer)
                            .apiSecret(sInstance.mAppSecret)
                            .callback("mmdk://oauth")
                            .signatureType(SignatureType.Header)
                            .build();
                } catch (IllegalArgumentException ex) {
                    // The cache is left null so a later call retries the build and throws again
                    // rather than returning a half-built service.
                    sService = null;
                    throw new MmdkExceptionInvalidAppKey(
                            "Unable in create OAuth service.  " +
                                    "Application keys appear to be invalid.",
                            ex);
                }
            }
            service = sService;
        }
        return service;
    }

    /**
     * Checks to see if the user has been logged in yet.
     *
     * @return   Returns true if the user is logged in to the app, false if not.
     */
    public static boolean isUserLoggedIn() {
        // Uninitialized counts as logged out rather than throwing.
        return (sInstance != null)
                ? sInstance.mSignature.hasToken()
                : false;
    }

    /**
     * Launches an activity to log a user into the application.  Once login is
     * complete, the activity will report back with a status.  Actual injested
     * user information will need to be extracted manually on success.
     *
     * @param requestCode The request code used in <code>startActivityForResult</code>.
     * @param caller      The activity from which the login action is called.
     *
     * @return   Returns true if the SDK was initalized, the user was not already
     *           logged in, and the login activity was launched.
     */
    public static boolean loginUser(int requestCode, Activity caller) {
            boolean result = false;
        // Login is refused while a token is present; call logoutUser first to switch users.
        if (sInstance != null && !isUserLoggedIn()) {
            // launch a dummy activity to handle keys and login sequences
            OAuthLogin.show(requestCode, caller);
            result = true;
        }
        return result;
    }

    /**
     * Legacy method to log-in a user with a name and password.
     *
     * @param name     The user's name.
     * @param password The user's password.
     * @param callback A callback object that is called with success: true if
     *                error is null, or fail if there is an error.
     *
     * @return   Returns true if the SDK was initalized, the user was not already
     *           logged in, and the login task was started.
     */
    public static boolean loginUser(String name, String password, MmdkLoginCallback callback) {
        return loginUser(name, password, callback, MmdkManager.NO_FLAGS_SET);
    }

    /**
     * Starts a task that logs a user in with a name and password.
     *
     * @param name     The user's name.
     * @param password The user's password.
     * @param callback A callback object that is called with the result.
     * @param flags    A bitfield of flags indicating any non-standard behavior.
     *
     * @return   Returns true if the SDK was initalized, the user was not already
     *           logged in, and the login task was started.
     */
    protected static boolean loginUser(String name, String password, MmdkLoginCallback callback, int flags) {
        boolean result = false;
        if (sInstance != null && !isUserLoggedIn()) {
            MmfXAuthTask task = new MmfXAuthTask(name, password, flags);
            task.setCallback(callback);
            // The task runs asynchronously, so true means only that it started; the outcome
            // arrives through the callback.
            task.execute(new Void[0]);
            result = true;
        }
        return result;
    }

    /**
     * Logs a user out, if one is logged in.
     *
     * @return   Returns true if a user was logged in and was successfully
     *           logged out, otherwise returns false.
     */
    public static boolean logoutUser() {
            boolean result = false;
        // Empty strings are written rather than removing the keys, matching the "" default that
        // createSignature reads back as no user.
        if (sInstance != null && isUserLoggedIn()) {
            // save the keys locally and clear the signature
            sInstance.saveUserKeys("", "");
            sInstance.mSignature.clearToken();
            result = true;
        }
        return result;
    }

    /**
     * Sets the MMF user's authentication information without actually loggin
     * a user.  Be sure to call {@link #loginUser(int, android.app.Activity)} or the legacy
     * {@link #loginUser(String, String, MmdkLoginCallback)} method if the application will
     * take a new set of user credentials.
     *
     * @param userToken  The user's authentication token.
     * @param userSecret The user's authentication password.
     *
     * @return   Returns true if set successful.
     */
    public static boolean setUserToken(String userToken, String userSecret) {
            boolean result = false;
        if (sInstance != null) {
            // log the user out, then set his keys and create the signature
            if (isUserLoggedIn()) {
                // Logging out first clears the stored keys and token before the new pair is
                // written over them.
                logoutUser();
            }
            // Keys are persisted before the signature is updated so a later initialize reloads the
            // same user.
            sInstance.saveUserKeys(userToken, userSecret);
            sInstance.mSignature.setToken(userToken, userSecret);
            result = true;
        }
        return result;
    }

    /**
     * Un-initializes the SDK, returning to uninitialized state.
     */
    public static void uninitialize() {
        // Both statics are cleared together; leaving sService would keep signing with the old app
        // keys after a new initialize.
        sInstance = null;
        sService = null;
    }

    /**
     * Replaces the shared preferences instance.
     */
    /* package */ static void setPreference(SharedPreferences prefs) {
        // Has no effect before initialize, and the replacement only affects reads and writes made
        // after it.
        if (sInstance != null) {
            sInstance.mMmdkPrefs = prefs;
        }
    }

    /**
     * Gets the shared preferences used by the SDK.  Will load preferences
     * file as needed.
     *
     * @return   The shared preferences.
     */
    protected SharedPreferences getPreferences() {
        // Loaded lazily and cached; mode 0 is the private mode, readable only by this app.
        if (mMmdkPrefs == null) {
            mMmdkPrefs = mAppContext.getSharedPreferences(
                    PREFS_NAME, 0);
        }
        return mMmdkPrefs;
    }

    /**
     * Creates the OAuth signature used to sign subsequent requests.  If a
     * user token/secret are provided through the shared preferences, they
     * will be loaded.
     *
     * @return   The signature instance.
     */
    protected MmdkSignatureOAuth createSignature() {
        // read the user token and secret, if they exist
        SharedPreferences prefs = getPreferences();
        // A missing token or secret reads as an empty string, meaning no logged-in user.
        String token  = (prefs != null) ?
                        prefs.getString(USER_TOKEN, "")  :
                        "";
        String secret = (prefs != null) ?
                        prefs.getString(USER_SECRET, "")  :
                        "";

        // create and return the OAuth signature
        OAuthService service = getService();
        return new MmdkSignatureOAuth(service, mAppConsumer, token, secret);
    }

    /**
     * Save the user's token and secret to shared preferences.
     *
     * @param token  The user's public token.
     * @param secret The user's private token (password).
     */
    protected void saveUserKeys(String token, String secret) {
        // edit the shared prefs and store the user's keys
        SharedPreferences prefs = getPreferences();
        // Written with apply, which commits to memory at once and to disk asynchronously.
        if (prefs != null) {
            prefs.edit()
                .putString(USER_TOKEN,  token)
                .putString(USER_SECRET, secret)
                .apply();
        }
    }

    /**
     * Receives a Boolean result for the name and password login.
     */
    public static interface MmdkLoginCallback extends MmdkCallback<Boolean> {
       
    }
}
