/*
 * Drives Smart Lock through a GoogleApiClient: it saves a username/password or a Google/Facebook
 * account after login, and reads stored credentials back to sign the user in. requestCredentials
 * needs a connected client; if it is called before connect() completes, the callback is parked
 * weakly and onConnected replays it. A read either returns a credential silently or launches a
 * resolution UI, and the host activity hands that result to onCredentialActivityResult. Retrieved
 * password credentials are logged in here through UserAccountManager, while social ones go to the
 * SmartLockCallback with their provider. Static helpers keep a preference that can switch the hint
 * picker off.
 */
package com.ebay.app.userAccount.login.smartlock;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.utils.ApiCallback;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.CompletionCallback;
import com.ebay.app.common.utils.GooglePlayServicesHelper;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider;
import com.ebay.app.userAccount.models.LoginCredentials;
import com.ebay.core.logging.Logger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.auth.api.credentials.IdentityProviders;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Wraps Smart Lock credential saving and retrieval, while also managing the Google Play Services API
 * connection.
 */
public class SmartLockHelper {
    /**
     * Request codes handed to the resolution and picker intents, so their results can be told
     * apart when they come back to the activity.
     */
    private static final int RC_CREDENTIALS_READ = 20792;
    public static final int RC_HINT_PICKER      = 20793;
    public static final int RC_CREDENTIALS_SAVE = 20791;

    /**
     * Seconds that each pending save or read waits for a result before its callback receives a
     * timeout status instead.
     */
    private static final int CREDENTIALS_API_TIMEOUT_S = 5;

    private static final String TAG = Logger.tagFor(SmartLockHelper.class);

    /**
     * Key in the default shared preferences; when it is absent, hints are used, and
     * disableSmartLockHints writes false.
     */
    private static final String PREF_KEY_SHOULD_USE_HINTS = "ShouldUseSmartLockHints";

    private final FragmentActivity activity;
    private final UserAccountManager userAccountManager;
    private final CredentialsApi credentialsApi;
    private final GoogleApiClient googleApiClient;
    /**
     * Callback of the latest request made while connected; read outcomes, cancellations and the
     * password-login outcome all report here.
     */
    private SmartLockCallback currentCallback;
    /**
     * Held weakly so that a waiting request does not keep its caller alive; if the caller is gone
     * by the time onConnected runs, the request is dropped.
     */
    private WeakReference<SmartLockCallback> pendingCallback;
    /**
     * Set only while a read or save is in flight; each result handler resets its field to null
     * first.
     */
    private PendingResult<CredentialRequestResult> pendingRequest;
    private PendingResult<Status> pendingSave;
    private final GooglePlayServicesHelper sessionManager;

    public SmartLockHelper(FragmentActivity activity) {
        this(activity, GooglePlayServicesHelper.getInstance(), UserAccountManager.getInstance(), Auth.CredentialsApi,
                new GoogleApiClientFactory());
    }

    public SmartLockHelper(FragmentActivity activity,
                           GooglePlayServicesHelper sessionManager,
                           UserAccountManager userAccountManager,
                           CredentialsApi credentialsApi,
                           GoogleApiClientFactory apiClientFactory) {
        this.activity = activity;
        this.sessionManager = sessionManager;
        this.userAccountManager = userAccountManager;
        // Connection failures are only logged; a request parked in pendingCallback stays unsent
        // until a later successful connection.
        GoogleApiClient.OnConnectionFailedListener connectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Logger.logDebug(TAG, "onConnectionFailed " + connectionResult);
            }
        };
        googleApiClient = apiClientFactory.buildClient(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                Logger.logDebug(TAG, "onConnected");
                // we'll perform the request as needed
                if (pendingCallback != null) {
                    SmartLockCallback callback = pendingCallback.get();
                    pendingCallback = null;
                    if (callback != null)
                        requestCredentials(callback);
                }
            }

            @Override
            public void onConnectionSuspended(int i) {
                Logger.logDebug(TAG, "onConnectionSuspended:" + i);
                // Reconnecting lets onConnected run again, which replays any request that was
                // parked in the meantime.
                googleApiClient.reconnect();
            }
        }, connectionFailedListener);
        this.credentialsApi = credentialsApi;
    }

    public boolean isEnabled() {
        // Depends only on Play Services availability, unlike shouldOfferSmartLock, which also
        // checks the account state.
        return sessionManager.isAvailable();
    }

    /**
     * Whether Smart Lock is available and should be offered.
     */
    public boolean shouldOfferSmartLock() {
        // All four conditions must hold. The suggestions-seen flag is set by
        // markSeenSmartLockSuggestions whenever a credential is retrieved or the read picker is
        // declined, so after that the offer stops.
        return sessionManager.isAvailable() && !userAccountManager.isLoggedIn() && !userAccountManager.hasSeenSmartLockSuggestions() && !userAccountManager.isUsingSocialLogin();
    }

    public void connect() {
        googleApiClient.connect();
    }

    public void disconnect() {
        googleApiClient.disconnect();
    }

    /**
     * The callback completes at once when no credential can be built or the client is not
     * connected. After a save request it completes from onSaveResult, except when a save
     * resolution is started: that outcome comes back through onSaveActivityResult instead.
     */
    public void saveCredentials(String user,
                                String password,
                                SocialLoginProvider provider,
                                final CompletionCallback<Void> callback) {
        Credential credential = buildCredential(user, password, provider);
        if (credential != null && googleApiClient.isConnected()) {
            pendingSave = credentialsApi.save(googleApiClient, credential);
            pendingSave.setResultCallback(status -> onSaveResult(callback, status), CREDENTIALS_API_TIMEOUT_S, TimeUnit.SECONDS);
        } else {
            callback.onComplete(null);
        }
    }

    /**
     * Success shows a toast, records analytics and completes the callback. A failure with a
     * resolution launches the system prompt under RC_CREDENTIALS_SAVE, and any other failure just
     * completes the callback.
     */
    private void onSaveResult(CompletionCallback<Void> saveCallback, Status status) {
        pendingSave = null;
        if (status.isSuccess()) {
            ViewUtils.showToast(activity.getString(R.string.credentialsSaved), Toast.LENGTH_SHORT);
            new AnalyticsBuilder().setCategoryName("Login")
                    .trackSecondaryAction("GoogleSmartLockSaved");
            saveCallback.onComplete(null);
        } else {
            if (status.hasResolution()) {
                // Try to resolve the save request
                try {
                    status.startResolutionForResult(activity, RC_CREDENTIALS_SAVE);
                } catch (IntentSender.SendIntentException e) {
                    Logger.logErrorWithThrowable(TAG, "STATUS: Failed to send resolution.", e);
                    ViewUtils.showToast(activity.getString(R.string.saveFailed), Toast.LENGTH_SHORT);
                    saveCallback.onComplete(null);
                }
            } else {
                // Request has no resolution
                Logger.logDebug(TAG, "CredentialsApi.save failed " + status);
                saveCallback.onComplete(null);
            }
        }
    }

    /**
     * Asks for stored password, Google or Facebook credentials. When the client is disconnected,
     * the callback is parked and this method is called again from onConnected.
     */
    public void requestCredentials(SmartLockCallback callback) {
        if (!googleApiClient.isConnected()) {
            pendingCallback = new WeakReference<>(callback);
            return;
        }

        // Set before the request is sent so that the result handlers and the password login can
        // report to it.
        currentCallback = callback;
        CredentialRequest mCredentialRequest = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .setAccountTypes(IdentityProviders.GOOGLE, IdentityProviders.FACEBOOK)
                .build();
        pendingRequest = credentialsApi.request(googleApiClient, mCredentialRequest);
        pendingRequest.setResultCallback(this::onCredentialRequestResult, CREDENTIALS_API_TIMEOUT_S, TimeUnit.SECONDS);
    }

    /**
     * A success means one credential was returned without prompting; otherwise requestResolution
     * decides whether to show a chooser or to cancel.
     */
    private void onCredentialRequestResult(CredentialRequestResult credentialRequestResult) {
        pendingRequest = null;
        Status status = credentialRequestResult.getStatus();
        if (status.isSuccess()) {
            // Successfully read the credential without any user prompt
            Credential credential = credentialRequestResult.getCredential();
            handleRetrievedCredential(credential);
        } else {
            // The request needs user interaction to be resolved
            requestResolution(status, RC_CREDENTIALS_READ);
        }
    }

    /**
     * Receives the result of the read chooser. A non-OK result marks the suggestions as seen, so
     * shouldOfferSmartLock turns false, and then reports a cancel.
     */
    public void onCredentialActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
            handleRetrievedCredential(credential);
        } else {
            userAccountManager.markSeenSmartLockSuggestions();
            notifyCallbackCancelled();
            Logger.logDebug(TAG, "Could not get smart lock username from user");
        }
    }

    private Credential buildCredential(String username, String password, SocialLoginProvider provider) {
        if (TextUtils.isEmpty(username)) {
            return null;
        } else if (provider == null && !TextUtils.isEmpty(password)) {
            return new Credential.Builder(username)
                    .setPassword(password)
                    .build();
        } else {
            if (provider == SocialLoginProvider.GOOGLE)
                return new Credential.Builder(username)
                        .setAccountType(IdentityProviders.GOOGLE)
                        .build();
            else if (provider == SocialLoginProvider.FACEBOOK)
                return new Credential.Builder(username)
                        .setAccountType(IdentityProviders.FACEBOOK)
                        .build();
            else {
                return null;
            }
        }
    }

    /**
     * A null account type means a password credential, which is logged in directly. Google and
     * Facebook ids go to the callback with their provider, and any other type is logged and
     * cancelled.
     */
    private void handleRetrievedCredential(Credential credential) {
        userAccountManager.markSeenSmartLockSuggestions();
        String accountType = credential.getAccountType();
        new AnalyticsBuilder().setCategoryName("Login")
                .trackSecondaryAction("GoogleSmartLockRetrieved");
        if (accountType == null) {
            loginWithCredentials(credential.getId(), credential.getPassword());
        } else if (accountType.equals(IdentityProviders.GOOGLE)) {
            notifyCallbackSuccess(credential.getId(), SocialLoginProvider.GOOGLE);
        } else if (accountType.equals(IdentityProviders.FACEBOOK)) {
            notifyCallbackSuccess(credential.getId(), SocialLoginProvider.FACEBOOK);
        } else {
            Logger.logError(TAG, "Unhandled type of credential received -  " + accountType);
            notifyCallbackCancelled();
        }
    }

    private void notifyCallbackCancelled() {
        if (currentCallback != null) currentCallback.onCancelled();
    }

    private void notifyCallbackSuccess(String userId, SocialLoginProvider mProvider) {
        if (currentCallback != null) currentCallback.onCredentialsRetrieved(userId, mProvider);
    }

    private void loginWithCredentials(String retrievedIdentifier, String retrievedPassword) {
        // Tags the login attempt with custom dimension 19 set to Google SmartLock before logging
        // in through UserAccountManager with the stored id and password.
        new AnalyticsBuilder().setCategoryName("Login")
                .setDimension(19, "Google SmartLock")
                .trackSecondaryAction("LoginAttempt");
        userAccountManager.loginWithCallback(new LoginCredentials(retrievedIdentifier, retrievedPassword),
                new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        notifyCallbackCancelled();
                    }

                    @Override
                    public void onError(ApiError error) {
                        ViewUtils.showToast(activity.getString(R.string.smartLockCredentialsFailedToast), Toast.LENGTH_LONG);
                        notifyCallbackSuccess(retrievedIdentifier, null);
                    }
                }, "Login");
    }

    /**
     * A SIGN_IN_REQUIRED status with a resolution means only sign-in hints are on offer, and those
     * are not shown. Other resolvable statuses open the chooser, whose result arrives under the
     * given request code. Each path that shows nothing reports a cancel.
     */
    private void requestResolution(Status status, int requestCode) {
        if (status.hasResolution()) {
            // Could not read credential without any user interaction, needs to be displayed a
            // prompt window to allow the user to pick what they want to use for sign in
            if (status.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                Logger.logDebug(TAG, "only sign in hint available, we do not show.");
                notifyCallbackCancelled();
            } else {
                try {
                    status.startResolutionForResult(activity, requestCode);
                } catch (IntentSender.SendIntentException exception) {
                    // Could not resolve the request
                    notifyCallbackCancelled();
                    Logger.logErrorWithThrowable(TAG, "STATUS: Failed to send resolution.", exception);
                }
            }
        } else {
            // Request has no resolution
            notifyCallbackCancelled();
            Logger.logWarning(TAG, "Unsuccessful credential request had no resolution.");
        }
    }

    /**
     * Only records analytics when the user accepts the save prompt; a declined save has no further
     * effect.
     */
    public void onSaveActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            new AnalyticsBuilder().useDefaultPageName()
                    .trackSecondaryAction("GoogleSmartLockSaved");
        }
    }

    /**
     * Pulls the credential out of a hint-picker result. Any non-OK result stores false in the
     * hints preference and returns null.
     */
    public static Credential extractCredential(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            return data.getParcelableExtra(Credential.EXTRA_KEY);
        } else {
            disableSmartLockHints();
            return null;
        }
    }

    /**
     * Opens the system picker of email identifiers for Google accounts, with an add-account
     * button. The result returns under RC_HINT_PICKER and can be read with extractCredential; a
     * failure to launch is only logged.
     */
    public void showHintPicker() {
        CredentialPickerConfig config = new CredentialPickerConfig.Builder()
                .setShowAddAccountButton(true)
                .build();
        HintRequest request = new HintRequest.Builder()
                .setHintPickerConfig(config)
                .setEmailAddressIdentifierSupported(true)
                .setAccountTypes(new String[]{IdentityProviders.GOOGLE})
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, request);
        try {
            activity.startIntentSenderForResult(intent.getIntentSender(), RC_HINT_PICKER, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Logger.logWarningWithError(TAG, "Could not start hint picker Intent", e);
        }
    }

    /**
     * Lets the second constructor take a different client builder. The client built here uses the
     * application instance and adds only the Credentials API.
     */
    static class GoogleApiClientFactory {
        public GoogleApiClient buildClient(GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
            return new GoogleApiClient.Builder(AppInstance.getInstance())
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .addApi(Auth.CREDENTIALS_API)
                    .build();
        }
    }

    public static boolean shouldUseSmartLockHints() {
        // Hints are used only on API levels M through N_MR1 inclusive, and only until
        // disableSmartLockHints has stored false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            return false;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance());
        return prefs.getBoolean(PREF_KEY_SHOULD_USE_HINTS, true);
    }

    public static void disableSmartLockHints() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance());
        prefs.edit().putBoolean(PREF_KEY_SHOULD_USE_HINTS, false).apply();
    }
}
