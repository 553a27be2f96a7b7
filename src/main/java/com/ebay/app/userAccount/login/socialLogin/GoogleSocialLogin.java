/*
 * Drives Google sign-in through a Play services GoogleApiClient. startLogin marks a login as
 * active and connects the client. onConnected then launches the sign-in screen with request code
 * 20, and onActivityResult passes that result to handleSignInResult, which stores the ID token in
 * shared preferences and hands the account id and token to the callback. A connection failure may
 * start a resolution with code 8, whose result reconnects the client, cancels or fails the login.
 * Sign-out swaps this instance's connection callbacks for one that clears the account once
 * connected, then drops the client. Logged-in state is only the presence of a stored token.
 */
package com.ebay.app.userAccount.login.socialLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.core.logging.Logger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Social login handler for Google sign-in.
 */
public class GoogleSocialLogin extends SocialLoginHandler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String logTag = Logger.tagFor(GoogleSocialLogin.class);

    /**
     * Static, so every handler shares it; the constructor assigns a fresh factory each time a
     * handler is built.
     */
    protected static GoogleClientFactory clientFactory = new GoogleClientFactory();
    /**
     * Null until created by the constructor (only when Google login is supported), by startLogin
     * or by signOut; set back to null once the account has been cleared.
     */
    GoogleApiClient apiClient;
    /**
     * Both ids are set from a successful sign-in, and finishSignIn reports tokens only when both
     * are non-null.
     */
    String accountId = null;
    String idToken = null;
    /**
     * loginInProgress runs from startLogin until success, failure, cancel or a missing activity;
     * resolutionInProgress is true while a failure-resolution screen is open and is cleared when
     * its result arrives.
     */
    protected boolean loginInProgress, resolutionInProgress;
    private BaseFragment hostFragment;
    private Context context;

    private GoogleSignInOptions signInOptions;

    /**
     * When true, a successful resolution result forces a reconnect even on a connected client, and
     * finishSignIn skips reporting an error for missing tokens.
     */
    private boolean pendingReconnect = false;

    /**
     * Email is always requested; the options are built before createApiClient runs, since the
     * client is built with them.
     */
    public GoogleSocialLogin(SocialLoginConfig providerFactory, String webClientId) {
        clientFactory = new GoogleClientFactory();

        this.context = AppInstance.getInstance();
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail();

        // Without a web client id, no ID token is requested, so getIdToken yields null and
        // finishSignIn takes its error path.
        if (!TextUtils.isEmpty(webClientId)) {
            builder.requestIdToken(webClientId);
        }

        signInOptions = builder.build();

        // If Google login is unsupported, no client is built here and startLogin creates one on
        // demand.
        if (providerFactory.isGoogleLoginSupported()) {
            apiClient = createApiClient();
        }
    }


    public GoogleSocialLogin() {
        this(AppConfig.instanceOf().createSocialLoginConfig(), AppInstance.getInstance().getString(R.string.google_oauth_client_id));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Ignores failures while a resolution is already running, when no login is active, or when
        // there is no callback to reach an activity through.
        if (!resolutionInProgress && loginInProgress && callback != null) {
            final Activity activity = callback.getActivity2();
            if (activity != null) {
                // True only when the resolution screen was actually started; its result comes back
                // through onActivityResult.
                resolutionInProgress = clientFactory.resolveConnectionFailure(activity, connectionResult);

                // No resolution was started, so the login fails
                if (!resolutionInProgress) {
                    failLogin((String) null);
                }
            } else {
                // No activity to show a resolution on, so the login just ends without notifying
                // the callback.
                loginInProgress = false;
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Progress shown here is hidden later in onActivityResult or finishSignIn.
        if (hostFragment != null) {
            hostFragment.showBlockingProgressBar();
        }
        // Also runs after a successful resolution reconnects the client, so the sign-in screen is
        // launched then.
        startSignInActivity();
    }

    private void startSignInActivity() {
        if (callback != null) {
            final Activity activity = callback.getActivity2();
            if (activity == null) {
                loginInProgress = false;
                return;
            }
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            // Request code 20 must match the check in onActivityResult and handlesRequestCode.
            activity.startActivityForResult(signInIntent, 20);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        apiClient.connect();
    }

    /**
     * Registers this instance as both the connection and failure listener, so a new client's
     * connect leads to onConnected or onConnectionFailed.
     */
    protected GoogleApiClient createApiClient() {
        return clientFactory.buildApiClient(context, this, this, signInOptions);
    }

    /**
     * Sign-out the Google account, connecting the API client first if needed.
     *
     * @param clearStoredToken Whether we should also clear any stored tokens
     */
    private void signOut(boolean clearStoredToken) {

        // Run once the client has connected
        final GoogleApiClient.ConnectionCallbacks toDoOnConnect = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                // Clearing needs a connected client, so it waits for connect; the client is then
                // dropped, so the next startLogin builds a new one.
                clearGoogleAccount();
                apiClient = null;
            }

            @Override
            public void onConnectionSuspended(int i) {
                // swallow
            }
        };

        if (apiClient != null) {
            if (apiClient.isConnected()) {
                // It's connected already... just clear the account, no need to wait.
                clearGoogleAccount();
                apiClient = null;
            } else {
                // Need to connect... we'll wait
                connectWithCallbacks(toDoOnConnect);
            }
        } else {
            // No client yet: create one and connect it so the account can be cleared.
            apiClient = createApiClient();
            // The new client is built with this instance registered, and connectWithCallbacks
            // swaps it for the clearing callback.
            connectWithCallbacks(toDoOnConnect);
        }
        // Runs at once, even while a connection is still pending, so isLoggedIn turns false
        // immediately.
        if (clearStoredToken) {
            clearStoredToken();
        }
    }

    /**
     * Connect the google API client, with the {@code ConnectionCallbacks} specified in place of this instance.
     *
     * @param callbacks To run after connecting
     */
    private void connectWithCallbacks(GoogleApiClient.ConnectionCallbacks callbacks) {
        // Unregistering this stops onConnected from launching the sign-in screen during a
        // sign-out.
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.registerConnectionCallbacks(callbacks);
        apiClient.connect();
    }

    /**
     * Clear the currently connected account and disconnect. Requires the API client connected.
     */
    private void clearGoogleAccount() {
        // Signs out first, then clears the default account so a later sign-in does not reuse it
        // silently, then disconnects.
        Auth.GoogleSignInApi.signOut(apiClient);

        apiClient.clearDefaultAccountAndReconnect();
        apiClient.disconnect();
    }

    protected void resetLoginState() {
        if (apiClient != null) {
            // Keeps the stored token, so after a successful login isLoggedIn stays true while the
            // client is torn down.
            signOut(false);
        }
        loginInProgress = false;
    }

    @Override
    public void startLogin(Fragment fragment, View source) {
        // The host must be a BaseFragment, or this cast throws ClassCastException.
        hostFragment = (BaseFragment) fragment;
        logEventWithDimension(SocialLoginProvider.GOOGLE, "LoginAttempt", SocialLoginProvider.GOOGLE.getAnalyticsCustomDimensionName(), "Login");
        loginInProgress = true;
        if (apiClient == null) {
            apiClient = createApiClient();
        }
        // Leads to onConnected, which opens the sign-in screen, or to onConnectionFailed.
        apiClient.connect();
    }

    @Override
    public void logout() {
        signOut(true);
    }

    @Override
    public boolean isLoggedIn() {
        // Based only on stored preferences, not on whether the client is connected.
        return getStoredToken() != null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Code 20 is the sign-in screen started in startSignInActivity.
        if (requestCode == 20) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == 8 ||
                requestCode == 9) {
            // Code 8 is the resolution started by resolveConnectionFailure; a result here always
            // ends the resolution.
            resolutionInProgress = false;
            if (resultCode == Activity.RESULT_OK) {
                // Reconnect if the client is not connected or a reconnect is pending
                if (apiClient != null &&
                        (!apiClient.isConnected() || pendingReconnect)) {
                    // The reconnect brings onConnected back, which launches the sign-in screen
                    // again.
                    apiClient.reconnect();
                    pendingReconnect = false;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                loginInProgress = false;
                cancelLogin(SocialLoginProvider.GOOGLE);
            } else {
                // Any other result code ends the login, signs out with the token cleared and
                // reports an error.
                failLogin((String) null);
            }
        }

        // Runs for every request code, including ones not matched above.
        if (hostFragment != null) {
            hostFragment.hideProgressBar();
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully, store the token and finish.
            GoogleSignInAccount acct = result.getSignInAccount();
            accountId = acct.getId();
            idToken = acct.getIdToken();
            // A null token is stored as null, which SharedPreferences treats as removing the key,
            // so isLoggedIn stays false.
            storeToken(idToken);
            finishSignIn();
        } else {
            // Sign-in failed.
            Status status = result.getStatus();
            Logger.logWarning(logTag, "status code: " + status.getStatusCode() + " " + status.getStatusMessage());
            // onLoginFailed ends the login and signs out; the callback is not notified from this
            // path.
            onLoginFailed();
        }
    }

    /**
     * Log that the login failed with an optional description
     *
     * @param description Can be null
     */
    public void failLogin(String description) {
        loginInProgress = false;
        logEvent(SocialLoginProvider.GOOGLE, "LoginFail", description);
        // Clears both the Google account and the stored token before the error reaches the
        // callback.
        signOut(true);
        callback.onLoginError(null);
    }

    @Override
    public void onLoginSuccess() {
        // Tears down the client but keeps the stored token.
        resetLoginState();
        logEventWithDimension(SocialLoginProvider.GOOGLE, "LoginSuccess",
                SocialLoginProvider.GOOGLE.getAnalyticsCustomDimensionName(), "Login");
    }

    @Override
    public void onLoginFailed() {
        loginInProgress = false;
        logEvent(SocialLoginProvider.GOOGLE, "LoginFail", null);
        signOut(true);
    }

    /**
     * Finish login process, return our tokens
     */
    private void finishSignIn() {
        BaseFragment loginFragment = hostFragment;
        if (loginFragment != null) {
            loginFragment.hideProgressBar();
        }
        if (callback != null) {
            // For example, with an empty web client id, idToken is null, so unless a reconnect is
            // pending the account is signed out and an error is reported.
            if (accountId != null && idToken != null) {
                callback.onLoginTokens(accountId, idToken, SocialLoginProvider.GOOGLE);
            } else {
                if (!pendingReconnect) {
                    signOut(false);
                    logEvent(SocialLoginProvider.GOOGLE, "LoginFail", null);
                    callback.onLoginError(null);
                }
            }
        }
    }

    private String getStoredToken() {
        // Mode 0 is private mode; the file and the key share the name "google_token".
        SharedPreferences prefs = context.getSharedPreferences("google_token", 0);
        if (prefs != null) {
            return prefs.getString("google_token", null);
        }
        return null;
    }

    protected void storeToken(String token) {
        SharedPreferences prefs = context.getSharedPreferences("google_token", 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("google_token", token);
            prefsEditor.apply();
        }
    }

    private void clearStoredToken() {
        SharedPreferences prefs = context.getSharedPreferences("google_token", 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Clears the whole preferences file, which holds only the token key in this code.
            prefsEditor.clear();
            prefsEditor.apply();
        }
    }

    /**
     * Used for identifying if a given request code is something this class should be handling
     *
     * @param requestCode The code sent to the google api
     * @return true if this code should be handled by this class
     */
    @Override
    public boolean handlesRequestCode(int requestCode) {
        // Code 20 comes from the sign-in screen and code 8 from a connection-failure resolution.
        return requestCode == 8 || requestCode == 20;
    }

    /**
     * Builds API clients and resolves connection failures.
     */
    protected static class GoogleClientFactory {

        /**
         * Build a Google Api Client from the given state
         *
         * @return Client from builder
         */
        public GoogleApiClient buildApiClient(Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener, GoogleSignInOptions signInOptions) {
            return new GoogleApiClient.Builder(context)

                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(onConnectionFailedListener)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                    .build();
        }

        /**
         * Resolve a connection failure if possible.
         *
         * @return True if the resolution begins, false if not.
         */
        public boolean resolveConnectionFailure(Activity activity, ConnectionResult connectionResult) {
            // A null result or one without a resolution returns false, so onConnectionFailed fails
            // the login.
            if (connectionResult != null && connectionResult.hasResolution()) {
                try {
                    // Code 8 is the value onActivityResult matches for resolution results.
                    connectionResult.startResolutionForResult(activity, 8);
                    return true;
                } catch (IntentSender.SendIntentException e) {
                    Logger.logError(logTag, "error when not have GoogleplayServices installed:" + e);
                    return false;
                }
            } else {
                return false;
            }
        }
    }
}
