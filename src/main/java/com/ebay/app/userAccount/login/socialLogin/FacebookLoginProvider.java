/*
 * Runs Facebook login for the shared social-login flow. startLogin registers a result callback
 * with the SDK and requests read permissions, and the host forwards activity results to the
 * callback manager. A success that includes the email permission triggers a Graph request for the
 * email, which is then passed to the handler's callback together with the token string. When email
 * is denied, the token is saved and a flag makes the next startLogin ask only for email with that
 * token restored. Failures log out of Facebook and show the hidden login view again.
 */
package com.ebay.app.userAccount.login.socialLogin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.core.logging.Logger;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class adapts the Facebook login SDK to the current login process.
 */
public class FacebookLoginProvider extends SocialLoginHandler {
    private static final String TAG = Logger.tagFor(FacebookLoginProvider.class);

    private final Context context;
    private LoginManager loginManager;
    private final SocialLoginConfig providerConfig;
    private CallbackManager callbackManager;
    private FacebookLoginResultCallback loginCallback;
    private View loginView;
    /**
     * Static and protected so they can be replaced; every instance shares the same pair.
     */
    protected static FacebookSdkFacade sdk = new DefaultFacebookSdk();
    protected static AccessTokenStore tokenStore = new DefaultAccessTokenStore();

    /**
     * Flag stored in a preferences file named after this class; when it is true, the next login
     * asks only for the email permission.
     */
    private static final String ASK_FOR_EMAIL_NEW_PERMISSIONS = "ASK_FOR_EMAIL_NEW_PERMISSIONS";
    /**
     * Name of a separate preferences file that holds the token saved when email was denied.
     */
    private static final String PREVIOUS_ACCESS_TOKEN = "mPreviousAccessToken";

    protected interface AccessTokenStore {
        Parcelable getCurrentAccessToken();

        void setCurrentAccessToken(AccessToken token);
    }

    protected interface FacebookSdkFacade {
        boolean isSdkInitialized();

        void initializeSdk();

        boolean handlesRequestCode(int requestCode);
    }

    private static class DefaultAccessTokenStore implements AccessTokenStore {
        @Override
        public Parcelable getCurrentAccessToken() {
            return AccessToken.getCurrentAccessToken();
        }

        @Override
        public void setCurrentAccessToken(AccessToken token) {
            AccessToken.setCurrentAccessToken(token);
        }
    }

    private static class DefaultFacebookSdk implements FacebookSdkFacade {
        @Override
        public boolean isSdkInitialized() {
            return FacebookSdk.isInitialized();
        }

        @Override
        public void initializeSdk() {
            FacebookSdk.sdkInitialize(AppInstance.getInstance());
        }

        @Override
        public boolean handlesRequestCode(int requestCode) {
            return FacebookSdk.isFacebookRequestCode(requestCode);
        }
    }

    public FacebookLoginProvider() {
        this(AppInstance.getInstance(), AppConfig.instanceOf().createSocialLoginConfig(), null);
    }

    /**
     * loginManager may be null here, and ensureLoginManager falls back to the SDK singleton before
     * logout; startLogin calls LoginManager.getInstance() directly.
     */
    public FacebookLoginProvider(final Context context, SocialLoginConfig providerConfig, LoginManager loginManager) {
        this.context = context;
        this.loginManager = loginManager;
        this.providerConfig = providerConfig;
    }

    public static boolean handlesFacebookRequestCode(int requestCode) {
        return sdk.handlesRequestCode(requestCode);
    }

    @Override
    public void logout() {
        // Does nothing when Facebook login is turned off in the social login config.
        if (isEnabled()) {
            ensureLoginManager();
            loginManager.logOut();
        }
    }

    @Override
    protected boolean isLoggedIn() {
        if (!isEnabled()) {
            return false;
        }
        // Initializes the SDK on demand so the stored current token can be read; any token that is
        // present counts as logged in.
        if (!sdk.isSdkInitialized()) {
            sdk.initializeSdk();
        }
        return tokenStore.getCurrentAccessToken() != null;
    }

    protected void clearAskForEmailPermissions() {
        setAskForEmailPermissions(false);
    }

    private void ensureLoginManager() {
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback manager is null until startLogin has run with Facebook enabled; until then,
        // results are dropped.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void setAskForEmailPermissions(boolean askForEmail) {
        // Mode 0 is private mode, so only this app reads the flag.
        final SharedPreferences sharedPreferences = context.getSharedPreferences(FacebookLoginProvider.class.getName(), 0);
        sharedPreferences.edit().putBoolean(ASK_FOR_EMAIL_NEW_PERMISSIONS, askForEmail).apply();
    }

    protected boolean shouldAskForEmailPermissions() {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(FacebookLoginProvider.class.getName(), 0);
        return sharedPreferences.getBoolean(ASK_FOR_EMAIL_NEW_PERMISSIONS, false);
    }

    /**
     * Logs out of Facebook and shows again the login view that startLogin hid. The graph callback,
     * the email-denied case, session restore and onLoginFailed all end this way.
     */
    protected void finishLoginUi() {
        logout();
        showView();
    }

    protected void fetchUserEmail(AccessToken currentAccessToken, GraphRequest.GraphJSONObjectCallback facebookGraphCallback) {
        // Sends an asynchronous "me" Graph request limited to the email field; the result arrives
        // in the given callback.
        final GraphRequest graphRequest = GraphRequest.newMeRequest(currentAccessToken, facebookGraphCallback);
        final Bundle graphRequestFacebookParams = new Bundle();
        graphRequestFacebookParams.putString("fields", "email");
        graphRequest.setParameters(graphRequestFacebookParams);
        graphRequest.executeAsync();
    }

    private void hideView(){
        if(loginView!=null) {
            loginView.setVisibility(View.GONE);
        }
    }

    private void showView(){
        if(loginView!=null) {
            loginView.setVisibility(View.VISIBLE);
        }
    }

    class FacebookGraphCallback implements GraphRequest.GraphJSONObjectCallback {

        /**
         * The access-token string captured at login, sent on together with the email.
         */
        private String userId;

        FacebookGraphCallback(String userId){
            this.userId = userId;
        }

        @Override
        public void onCompleted(JSONObject jsonObject, GraphResponse response) {
            try {
                // A present, non-empty email continues the login. A null object logs a generic
                // failure event, while a missing email logs through onNoEmailAccount; both end the
                // UI and report an error message.
                if (jsonObject != null && jsonObject.has("email") && !TextUtils.isEmpty(jsonObject.getString("email"))) {
                    callback.onLoginTokens(jsonObject.getString("email"), userId, SocialLoginProvider.FACEBOOK);
                }
                else {
                    String logStringMessage;
                    if (jsonObject == null) {
                        logStringMessage = "An error happened in the GraphRequest.GraphJSONObjectCallback the jsonObject is null";
                        Logger.logError(TAG, logStringMessage);
                        logStringMessage = context.getString(R.string.facebook_generic_error);
                        logEvent(SocialLoginProvider.FACEBOOK, "LoginFail", logStringMessage);
                    }
                    else {
                        logStringMessage = "GraphRequest.GraphJSONObjectCallback: Facebook account with no associated email";
                        Logger.logInfo(TAG, logStringMessage);
                        logStringMessage = context.getString(R.string.facebook_account_with_no_email);
                        onNoEmailAccount();
                    }
                    finishLoginUi();
                    callback.onLoginError(logStringMessage);
                }
            } catch (JSONException e) {
                Logger.logErrorWithThrowable(TAG, "FacebookGraphJSONCallback onCompleted, unexpected json parsing error", e);
            }
        }
    }

    private class FacebookLoginResultCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            // If the SDK reports no current token after a success, nothing further happens.
            if (tokenStore.getCurrentAccessToken() != null) {
                if(hasEmailPermission(loginResult)) {
                    // The access-token string is what is passed on as userId to onLoginTokens.
                    String userId = loginResult.getAccessToken().getToken();
                    fetchUserEmail(loginResult.getAccessToken(), new FacebookGraphCallback(userId));
                } else {
                    // Saved so that the email-only retry, flagged by onEmailMissing, can restore
                    // this token in the next startLogin.
                    savePreviousAccessToken((AccessToken) tokenStore.getCurrentAccessToken());
                    onEmailMissing();
                }
            }
        }

        private boolean hasEmailPermission(LoginResult loginResult) {
            // Both must hold: loginResult.getRecentlyDeniedPermissions() is empty and
            // loginResult.getRecentlyGrantedPermissions() contains "email".
            return loginResult.getRecentlyDeniedPermissions().isEmpty() && loginResult.getRecentlyGrantedPermissions().contains("email");
        }

        @Override
        public void onCancel() {
            // When a token exists but the app is not logged in, shouldRestoreSession has already
            // logged out and shown the view, so showView runs only in the other case.
            if (!shouldRestoreSession(UserAccountManager.getInstance())) {
                showView();
            }
            cancelLogin(SocialLoginProvider.FACEBOOK);
        }

        @Override
        public void onError(FacebookException error) {
            Logger.logErrorWithThrowable(TAG, "FacebookCallback error", error);
            String errorMessage = context.getString(R.string.facebook_generic_error);
            logEvent(SocialLoginProvider.FACEBOOK, "LoginFail", errorMessage);
            callback.onLoginError(errorMessage);
        }
    }

    protected boolean shouldRestoreSession(UserAccountManager userAccountManager) {
        // A true result has already called finishLoginUi as a side effect.
        boolean restore = tokenStore.getCurrentAccessToken() != null && !userAccountManager.isLoggedIn();
        if (restore) {
            finishLoginUi();
        }
        return restore;
    }

    public void onEmailMissing() {
        // Email Deny case
        finishLoginUi();
        // Sets the flag so that the next startLogin asks for email alone.
        setAskForEmailPermissions(true);
        String message = AppInstance.getInstance().getString(R.string.facebook_email_missing);
        logEvent(SocialLoginProvider.FACEBOOK, "LoginFail", "EmailNotGranted");
        callback.onLoginError(message);
    }

    @Override
    public void startLogin(Fragment fragment, View loginFragmentView) {
        // Stored even when Facebook is disabled, so hideView and showView still act on it.
        loginView = loginFragmentView;
        if (isEnabled()) {
            sdk.initializeSdk();
            callbackManager = CallbackManager.Factory.create();
            loginCallback = new FacebookLoginResultCallback();
            LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        }
        hideView();

        // Read before the login call; the SDK event records logging_in as 0 for an email-only
        // retry and 1 for a full login.
        final boolean askForEmail = shouldAskForEmailPermissions();
        AppEventsLogger logger = AppEventsLogger.newLogger(fragment.getContext());
        Bundle logData =  new Bundle();
        logData.putInt("logging_in", askForEmail ? 0 : 1);
        logger.logSdkEvent("fb_login_view_usage", null, logData);


        if(askForEmail) {
            logEventWithDimension(SocialLoginProvider.FACEBOOK, "LoginAttempt",
                    "EmailPermissionAttempt", "Login");
            // Puts back the token saved by savePreviousAccessToken before asking only for email.
            tokenStore.setCurrentAccessToken(loadPreviousAccessToken());
            LoginManager.getInstance().logInWithReadPermissions(fragment, Collections.singletonList("email"));
        } else {
            logEventWithDimension(SocialLoginProvider.FACEBOOK, "LoginAttempt",
                    SocialLoginProvider.FACEBOOK.getAnalyticsCustomDimensionName(), "Login");
            LoginManager.getInstance().logInWithReadPermissions(fragment, getEmailPermissionsList());
        }
    }

    @Override
    public void onLoginSuccess() {
        // Clearing the flag makes the next login request the full configured permission list
        // again.
        clearAskForEmailPermissions();
        logEventWithDimension(SocialLoginProvider.FACEBOOK, "LoginSuccess",
                SocialLoginProvider.FACEBOOK.getAnalyticsCustomDimensionName(), "Login");
    }

    @Override
    public void onLoginFailed() {
        finishLoginUi();
        logEvent(SocialLoginProvider.FACEBOOK, "LoginFail", null);
    }

    @Override
    public boolean handlesRequestCode(int requestCode) {
        return handlesFacebookRequestCode(requestCode);
    }

    void onNoEmailAccount() {
        // Only logs the failure event; the graph callback sends the error message to the handler
        // itself.
        String errorMessage = context.getString(R.string.facebook_account_with_no_email);
        logEvent(SocialLoginProvider.FACEBOOK, "LoginFail", errorMessage);
    }

    public boolean isEnabled() {
        return providerConfig.isFacebookLoginSupported();
    }

    private AccessToken loadPreviousAccessToken(){
        SharedPreferences prefs = context.getSharedPreferences(PREVIOUS_ACCESS_TOKEN, 0);
        // Missing entries fall back to empty strings, empty sets and a time of zero. The last date
        // argument reuses the stored expirationTime.
        return new AccessToken(prefs.getString("token", ""),
                prefs.getString("applicationId", ""),
                prefs.getString("userId", ""),
                prefs.getStringSet("permissions", new HashSet<String>()),
                prefs.getStringSet("declinedPermissions", new HashSet<String>()),
                AccessTokenSource.CLIENT_TOKEN,
                new Date(prefs.getLong("expirationTime", 0)),
                new Date(prefs.getLong("lastRefresh", 0)),
                new Date(prefs.getLong("expirationTime", 0)));
    }

    private void savePreviousAccessToken(AccessToken previusAT){
        final SharedPreferences sharedPreferences = context.getSharedPreferences(PREVIOUS_ACCESS_TOKEN, 0);
        // Writes the fields that loadPreviousAccessToken reads back; the token source is not
        // stored, because loading always uses CLIENT_TOKEN.
        sharedPreferences.edit()
                .putString("token",previusAT.getToken())
                .putString("applicationId",previusAT.getApplicationId())
                .putString("userId",previusAT.getUserId())
                .putStringSet("permissions",previusAT.getPermissions())
                .putStringSet("declinedPermissions",previusAT.getDeclinedPermissions())
                .putLong("expirationTime", previusAT.getExpires().getTime())
                .putLong("lastRefresh", previusAT.getLastRefresh().getTime())
                .apply();
    }

    private List<String> getEmailPermissionsList(){
        // Splits the configured list on commas and trims the spaces around them; for example,
        // "public_profile , email" gives [public_profile, email].
        return Arrays.asList(AppConfig.instanceOf().getFacebookPermissions().split("\\s*,\\s*"));
    }
}
