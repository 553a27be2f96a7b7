/*
 * Manages the signed-in user's session. Login goes through the authentication service, and the
 * session is stored in the "LoginData" shared preferences under keys suffixed with the logged-in
 * username. The profile is then loaded, and its fields are copied into memory and into the login
 * and demographics stores. Logout removes those keys again. In the login path, loginWithCallback
 * hands the service result to fetchProfileAndFinishLogin, which saves the session, loads the
 * profile and ends in finishLogin and completeLogin. Listener sets receive progress, login-state,
 * password-reset and forgot-password notifications, while registration and activation report
 * through the event bus. Most getters re-read preferences on every call, so the session survives
 * restarts, but the in-memory profile fields stay empty until a profile loads.
 */
package com.ebay.app.userAccount;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.analytics.adjust.AdjustConfig2;
import com.ebay.app.common.analytics.adjust.AdjustTracker;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.networking.ApiView;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.profile.RepositoryListener;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.utils.ApiCallback;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.utils.CompletionCallback;
import com.ebay.app.common.utils.StateUtils;
import com.ebay.app.common.utils.TempImageDirs;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.app.userAccount.authorization.SharedIdProvider;
import com.ebay.app.userAccount.login.EcgAuthenticationManager;
import com.ebay.app.userAccount.login.greeting.PasswordResetGreeting;
import com.ebay.app.userAccount.login.greeting.ResetPasswordRequest;
import com.ebay.app.userAccount.login.socialLogin.SocialLoginHandler;
import com.ebay.app.userAccount.login.socialLogin.SocialLoginProvider;
import com.ebay.app.userAccount.models.BillingAddress;
import com.ebay.app.userAccount.models.LoginCredentials;
import com.ebay.app.userAccount.models.UserAccountActivation;
import com.ebay.app.userAccount.models.UserAuthentication;
import com.ebay.app.userAccount.models.UserProfile;
import com.ebay.app.userAccount.models.UserRegistration;
import com.ebay.app.userAccount.models.mapping.CapiUserProfileMapper;
import com.ebay.app.userAccount.models.raw.RawCapiUserProfile;
import com.ebay.app.userAccount.models.raw.RawCreateUserProfileBody;
import com.ebay.app.userAccount.networking.ApiResponseCallback;
import com.ebay.app.userAccount.networking.error.RegistrationResult;
import com.ebay.app.userAccount.register.events.AccountActivationStartedEvent;
import com.ebay.app.userAccount.register.events.RegistrationActivationRequiredEvent;
import com.ebay.app.userAccount.register.events.RegistrationApiHolder;
import com.ebay.app.userAccount.register.events.RegistrationDataHolder;
import com.ebay.app.userAccount.register.events.RegistrationFinishedEvent;
import com.ebay.app.userAccount.register.events.RegistrationStartedEvent;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application code reaches the shared instance through getInstance. The protected constructor
 * takes every collaborator explicitly, and the private one wires in the default singletons.
 */
public class UserAccountManager {
    private static final String TAG = Logger.tagFor(UserAccountManager.class);

    /**
     * Created lazily under INSTANCE_LOCK and kept for the life of the process.
     */
    private static UserAccountManager instance;
    private static final Object INSTANCE_LOCK = new Object();

    /**
     * These profile-derived values exist only in memory. updateFromProfile fills them and
     * clearSessionFields resets them to null, and the public getters turn null into "".
     */
    private String realUserId;
    private String realHashedUserId;
    private String currentUserDisplayName;
    private String hashedUserId;
    private String hashedUserEmail;
    private BillingAddress billingAddress;

    /**
     * The set is backed by a concurrent map and wrapped as synchronized. Every loop over it also
     * holds the set's own lock, which the synchronized wrapper requires for iteration.
     */
    private final Set<LoginStateListener> loginStateListeners = Collections.synchronizedSet(Collections.<LoginStateListener> newSetFromMap(new ConcurrentHashMap<LoginStateListener, Boolean>()));
    /**
     * WeakReference keeps identity equality, so adding the same listener twice creates two
     * entries. Cleared references are pruned only inside removeLoginStateListener.
     */
    private final Set<WeakReference<LoginStateListener>> weakLoginStateListeners = Collections.synchronizedSet(Collections.<WeakReference<LoginStateListener>> newSetFromMap(new ConcurrentHashMap<WeakReference<LoginStateListener>, Boolean>()));
    /**
     * Views that receive showProgress, hideProgress and onCapiError during login.
     */
    private final Set<ApiView> progressListeners = Collections.synchronizedSet(Collections.<ApiView> newSetFromMap(new ConcurrentHashMap<ApiView, Boolean>()));
    private final Set<ForgotPasswordListener> forgotPasswordListeners = Collections.synchronizedSet(Collections.<ForgotPasswordListener> newSetFromMap(new ConcurrentHashMap<ForgotPasswordListener, Boolean>()));

    /**
     * Only the password-reset greeting and reset flows notify these callbacks; the login methods
     * never do.
     */
    private final Set<LoginCallbacks> loginCallbacks = Collections.synchronizedSet(Collections.<LoginCallbacks> newSetFromMap(new ConcurrentHashMap<LoginCallbacks, Boolean>()));

    /**
     * Set while a forgot-password request is in flight. It blocks a second request and lets late
     * listeners be told the request has started.
     */
    private boolean forgotPasswordPending;
    private AppConfig appConfig;
    private LoginPreferences userStore;
    private UserDemographicsPreferences demographicsStore;
    /**
     * analyticsTracker only answers whether the tracker is enabled. analyticsSession does the
     * hashed-email work and is fetched again lazily if it is null.
     */
    private AdjustConfig2 analyticsTracker;
    private AdjustTracker analyticsSession;
    private ApiService userApiService;
    private SharedIdProvider authorizationManager;
    /**
     * Not set by the constructor; getLoginService fills it on first use.
     */
    private EcgAuthenticationManager loginService;
    private UserProfileManager profileRepository;
    private EventBus eventBus;

    /**
     * The repository listener registered here sends every loaded profile, for any user, to
     * onUserProfileUpdated, which drops profiles that do not belong to the current user. Load
     * errors are only logged.
     */
    protected UserAccountManager(UserProfileManager profileRepository, LoginPreferences userStore, UserDemographicsPreferences demographicsStore, AdjustConfig2 adjustConfig, AdjustTracker analyticsSession, SharedIdProvider authorizationManager, AppConfig appConfig, EventBus eventBus, ApiService userApiService) {
        this.realUserId = null;
        this.realHashedUserId = null;
        this.currentUserDisplayName = null;
        this.hashedUserId = null;
        this.hashedUserEmail = null;
        this.billingAddress = null;
        this.profileRepository = profileRepository;
        this.userStore = userStore;
        this.demographicsStore = demographicsStore;
        this.analyticsTracker = adjustConfig;
        this.analyticsSession = analyticsSession;
        this.authorizationManager = authorizationManager;
        this.appConfig = appConfig;
        this.userApiService = userApiService;
        this.eventBus = eventBus;
        this.profileRepository.addListener(new RepositoryListener.RepositoryListenerAdapter<UserProfile>() {
            @Override
            public void onLoaded(final String userId, final UserProfile data) {
                super.onLoaded(userId, data);
                onUserProfileUpdated(userId, data);
            }

            @Override
            public void onError(final String userId, final ApiError error) {
                String errorMsg;
                // A null error falls back to the generic io_error string, so the log line always
                // has a message.
                if (error == null) {
                    errorMsg = AppInstance.getInstance().getString(R.string.io_error);
                } else {
                    errorMsg = error.getMessage();
                }
                Logger.logDebug(TAG, "capiError: " + errorMsg);
            }
        });
    }

    private UserAccountManager() {
        this(
                UserProfileManager.getInstance(),
                new LoginPreferences(),
                new UserDemographicsPreferences(),
                new AdjustConfig2(),
                AdjustTracker.getInstance(),
                SharedIdProvider.Companion.getProvider(),
                AppConfig.instanceOf(),
                EventBus.getDefault(),
                ApiRepositoryImpl.getDefault()
        );
    }

    /**
     * Ensures we only create one instance
     */
    public static UserAccountManager getInstance() {
        // Holding the lock for both the check and the assignment ensures that concurrent first
        // calls still create a single instance.
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new UserAccountManager();
            }
            return instance;
        }
    }

    /**
     * Builds the marketing preferences string based on site, support failed request and user opt-in
     * This marketing string is needed to accompany other site details when registering an account
     *
     * @param optIn            whether the user opted in
     * @param recordFailure    whether a preference value is recorded at all
     * @param recordFailureMsg optional error appended to the string
     */
    public static String buildMarketingPreference(boolean optIn, boolean recordFailure, String recordFailureMsg) {
        // The prefix always starts empty, so the text always begins with "MarketingPreference=".
        String marketingPreference = "";
        if (!marketingPreference.isEmpty() && !marketingPreference.endsWith(";")) {
            marketingPreference += ";";
        }
        StringBuilder builder = new StringBuilder(marketingPreference);
        builder.append("MarketingPreference=");
        // NA takes precedence over the opt-in value. It is used when sharing is not allowed or
        // when recordFailure is false. For example, with sharing allowed, recordFailure true and
        // optIn false, the value is "No".
        if (!AppConfig.instanceOf().isShareAllowed() || !recordFailure) {
            builder.append("NA");
        } else if (optIn) {
            builder.append("Yes");
        } else {
            builder.append("No");
        }
        builder.append(";");
        // The error part is added after any preference value, including NA. For example, (false,
        // true, "timeout") with sharing allowed returns "MarketingPreference=No;error=timeout;".
        if (recordFailureMsg != null) {
            builder.append("error=");
            builder.append(recordFailureMsg);
            builder.append(";");
        }

        marketingPreference = builder.toString();
        return marketingPreference;
    }

    /**
     * A weak version of LoginStateListeners. These listeners depend on something else for
     * shutting down (listeners will be garbage collected if they are not used).
     *
     * @param loginStateListener The callback used to signal login state
     */
    public void addWeakLoginStateListener(LoginStateListener loginStateListener) {
        // There is no duplicate check here, and a listener can be held both weakly and strongly;
        // in that case it is notified twice per change.
        synchronized (weakLoginStateListeners) {
            weakLoginStateListeners.add(new WeakReference(loginStateListener));
        }
    }

    public void addLoginStateListener(LoginStateListener loginStateListener) {
        synchronized (loginStateListeners) {
            // A repeated registration is logged and ignored, so each strong listener receives each
            // notification only once.
            if (!loginStateListeners.contains(loginStateListener)) {
                loginStateListeners.add(loginStateListener);
            } else {
                Logger.logError(TAG, "attempt to register " + loginStateListener + " more than once as a LoginStateListener");
            }
        }
    }

    /**
     * Removes the listener from both the strong and the weak set, so it works whichever add method
     * was used.
     */
    public void removeLoginStateListener(LoginStateListener loginStateListener) {
        synchronized (loginStateListeners) {
            loginStateListeners.remove(loginStateListener);
        }
        synchronized (weakLoginStateListeners) {
            Iterator<WeakReference<LoginStateListener>> iter = weakLoginStateListeners.iterator();
            while (iter.hasNext()) {
                WeakReference<LoginStateListener> listenerRef = iter.next();
                // The same pass also drops references whose listener has already been collected.
                if ((listenerRef.get() == null) || (listenerRef.get() == loginStateListener)) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * A listener that registers while a request is in flight immediately gets
     * onForgotPasswordStarted, so it sees the same state as earlier listeners.
     */
    public void addForgotPasswordListener(ForgotPasswordListener listener) {
        synchronized (forgotPasswordListeners) {
            if (!forgotPasswordListeners.contains(listener)) {
                forgotPasswordListeners.add(listener);
                if (forgotPasswordPending) {
                    listener.onForgotPasswordStarted();
                }
            } else {
                Logger.logError(TAG, "Attempt to register " + listener + " more than once as ForgotPasswordListener");
            }
        }
    }

    public void removeForgotPasswordListener(ForgotPasswordListener listener) {
        synchronized (forgotPasswordListeners) {
            forgotPasswordListeners.remove(listener);
        }
    }

    /**
     * A call made while a request is pending is dropped silently, and no listener hears about it.
     */
    public void requestPasswordReset(String email) {
        if (!forgotPasswordPending) {
            forgotPasswordPending = true;
            notifyForgotPasswordStarted();

            // The request runs asynchronously; this method returns right after starting it.
            userApiService.sendForgotPassword(email)
                    .enqueue(new SimpleApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            // The flag is cleared before listeners are notified, so a listener may
                            // start a new request from inside its callback.
                            forgotPasswordPending = false;
                            notifyForgotPasswordSucceeded();
                        }

                        @Override
                        public void onFail(ApiError error) {
                            forgotPasswordPending = false;
                            int status = error.getHttpCode();
                            // A 404 or a 400 is reported as NO_MATCHING_EMAIL_ERROR, keeping the
                            // original HTTP code and message. Any other failure is passed on
                            // unchanged.
                            if (status == 404 || status == 400) {
                                notifyForgotPasswordError(new ApiError(ApiErrorCode.NO_MATCHING_EMAIL_ERROR, error.getHttpCode(), error.getMessage()));
                            } else {
                                notifyForgotPasswordError(error);
                            }
                        }
                    });
        }
    }

    /**
     * Returns handle to EcgAuthenticationManager interface used in user authentication
     *
     * @return instance of EcgAuthenticationManager
     */
    private EcgAuthenticationManager getLoginService() {
        // Resolved on first use rather than in the constructor.
        if (loginService == null) {
            loginService = EcgAuthenticationManager.Companion.getInstance();
        }
        return loginService;
    }

    /**
     * The set's lock is held while callbacks run. Because the lock is reentrant and the backing
     * map's iterator is weakly consistent, a callback may add or remove listeners without an
     * exception.
     */
    private void notifyForgotPasswordStarted() {
        synchronized (forgotPasswordListeners) {
            for (ForgotPasswordListener listener : forgotPasswordListeners) {
                listener.onForgotPasswordStarted();
            }
        }
    }

    private void notifyForgotPasswordError(ApiError apiError) {
        synchronized (forgotPasswordListeners) {
            for (ForgotPasswordListener listener : forgotPasswordListeners) {
                listener.onForgotPasswordError(apiError);
            }
        }
    }

    private void notifyForgotPasswordSucceeded() {
        synchronized (forgotPasswordListeners) {
            for (ForgotPasswordListener listener : forgotPasswordListeners) {
                listener.onForgotPasswordSucceeded();
            }
        }
    }

    /**
     * The password-reset greeting flow reports its failure here.
     */
    private void notifyLoginFailed(ApiError apiError) {
        synchronized (loginCallbacks) {
            for (LoginCallbacks callback : loginCallbacks) {
                callback.onLoginError(apiError);
            }
        }
    }

    /**
     * resetPassword reports its failure through the logout callbacks.
     */
    private void notifyLogoutFailed(ApiError apiError) {
        synchronized (loginCallbacks) {
            for (LoginCallbacks callback : loginCallbacks) {
                callback.onLogoutError(apiError);
            }
        }
    }

    /**
     * resetPassword reports its success through this callback.
     */
    private void notifyLogoutSucceeded() {
        synchronized (loginCallbacks) {
            for (LoginCallbacks callback : loginCallbacks) {
                callback.onLogoutSucceeded();
            }
        }
    }

    /**
     * loadPasswordResetGreeting passes the loaded greeting to every callback.
     */
    private void notifyLoginSucceeded(PasswordResetGreeting greeting) {
        synchronized (loginCallbacks) {
            for (LoginCallbacks callback : loginCallbacks) {
                callback.onLoginSucceeded(greeting);
            }
        }
    }

    /**
     * Strong listeners are called first, then weak ones. Collected weak entries are skipped but
     * stay in the set.
     */
    private void notifyLoginStateChanged(boolean success) {
        synchronized (loginStateListeners) {
            for (LoginStateListener listener : loginStateListeners) {
                listener.onLoginStateChanged(success);
            }
        }
        synchronized (weakLoginStateListeners) {
            for (WeakReference<LoginStateListener> listenerRef : weakLoginStateListeners) {
                LoginStateListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onLoginStateChanged(success);
                }
            }
        }
    }

    /**
     * Uses the same order and skipping rules as notifyLoginStateChanged.
     */
    private void notifyLogoutStateChanged(boolean success) {
        synchronized (loginStateListeners) {
            for (LoginStateListener listener : loginStateListeners) {
                listener.onLogoutStateChanged(success);
            }
        }
        synchronized (weakLoginStateListeners) {
            for (WeakReference<LoginStateListener> listenerRef : weakLoginStateListeners) {
                LoginStateListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onLogoutStateChanged(success);
                }
            }
        }
    }

    /**
     * Repeated registrations are ignored without logging.
     */
    public void addProgressListener(ApiView apiView) {
        synchronized (progressListeners) {
            if (!progressListeners.contains(apiView)) {
                progressListeners.add(apiView);
            }
        }
    }

    public void removeProgressListener(ApiView apiView) {
        synchronized (progressListeners) {
            progressListeners.remove(apiView);
        }
    }

    /**
     * Called only from handleCapiFailure, after progress has been hidden.
     */
    private void notifyCapiError(ApiError error) {
        synchronized (progressListeners) {
            for (ApiView wrapper : progressListeners) {
                wrapper.onCapiError(error);
            }
        }
    }

    /**
     * Protected, unlike the other notifiers; loginWithCallback calls it to start every login.
     */
    protected void notifyShowProgress() {
        synchronized (progressListeners) {
            for (ApiView wrapper : progressListeners) {
                wrapper.showProgress();
            }
        }
    }

    private void notifyHideProgress() {
        synchronized (progressListeners) {
            for (ApiView wrapper : progressListeners) {
                wrapper.hideProgress();
            }
        }
    }

    private void notifyLoginStarted() {
        synchronized (loginCallbacks) {
            for (LoginCallbacks callback : loginCallbacks) {
                callback.onLoginStarted();
            }
        }
    }


    /**
     * Repeated registrations are ignored without logging.
     */
    public void addLoginCallbacks(LoginCallbacks callback) {
        synchronized (loginCallbacks) {
            if (!loginCallbacks.contains(callback)) {
                loginCallbacks.add(callback);
            }
        }
    }

    public void removeLoginCallbacks(LoginCallbacks callback) {
        synchronized (loginCallbacks) {
            loginCallbacks.remove(callback);
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so calls passing either value open the same "LoginData"
     * file.
     */
    private SharedPreferences getLoginPreferences(String prefName, int mode) {
        return AppInstance.getInstance().getSharedPreferences(prefName, mode);
    }

    private void saveLoginSession(String emailAddress, UserAuthentication session) {
        SharedPreferences preferences = getLoginPreferences("LoginData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IsLoggedIn", true);
        if (emailAddress != null) {
            editor.putString("LoggedInAsUser", emailAddress);
            editor.putLong("loginTimeStamp" + emailAddress, System.currentTimeMillis());
            // The id is written under both "userId" and "userEbayId", and the email under both
            // "userEmail" and "UserEmailAddress".
            editor.putString("userId" + emailAddress, session.getUserId());
            editor.putString("userEmail" + emailAddress, session.getEmail());
            editor.putString("userToken" + emailAddress, session.getAccessToken());
            editor.remove("UserDigest" + emailAddress);
            editor.putString("userEbayId" + emailAddress, session.getUserId());
            editor.putString("UserEmailAddress" + emailAddress, session.getEmail());

        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getters see the new session immediately.
        editor.apply();
        userStore.setEmailAddress(emailAddress);
    }

    /**
     * In both login paths the session was saved before the profile fetch, so login-state listeners
     * already find IsLoggedIn set. The second save refreshes the timestamp, and after activation
     * it replaces the registration id with the profile's id.
     */
    private void completeLogin(String emailAddress, UserAuthentication session) {
        notifyLoginStateChanged(true);
        saveLoginSession(emailAddress, session);
        notifyLogoutStateChanged(true);
    }

    /**
     * A plain login has no result callback and uses "Login" as the analytics category.
     */
    public void login(LoginCredentials credentials) {
        loginWithCallback(credentials, null, "Login");
    }

    /**
     * Progress is shown first. On failure, handleCapiFailure hides it and reports the error to the
     * progress listeners.
     */
    public void loginWithCallback(LoginCredentials credentials, final ApiCallback<String> loginCallback, final String eventName) {
        notifyShowProgress();
        final SocialLoginProvider socialProvider = credentials.getSocialLoginProvider();
        // The service receives the username, the password, a rel or "token" marker from
        // getSocialLoginToken, and whether it may create an account for a social provider.
        getLoginService().login(
                credentials.getUsername(),
                credentials.getPassword(),
                getSocialLoginToken(credentials),
                allowsSocialAccountCreation(credentials),
                new SimpleApiCallback<UserAuthentication>() {
                    @Override
                    public void onSuccess(UserAuthentication authentication) {
                        onLoginAuthenticated(authentication);
                    }

                    // Forwards the credentials' token flag, social controller and provider, so
                    // finishLogin can choose the social or the plain branch.
                    private void onLoginAuthenticated(UserAuthentication authentication) {
                        fetchProfileAndFinishLogin(
                                authentication,
                                credentials.isLoginUsingToken(),
                                credentials.getUsername(),
                                credentials.getSocialLoginController(),
                                socialProvider,
                                loginCallback,
                                eventName
                        );
                    }

                    @Override
                    public void onFail(ApiError error) {
                        // A social login failure goes to the social controller and is not tracked.
                        // A plain failure is tracked as "LoginFail" unless the market is
                        // "Australia" and the error is NO_MATCHING_EMAIL_ERROR.
                        if (socialProvider != null) {
                            credentials.getSocialLoginController().onLoginFailed();
                        } else if (!"Australia".equals(appConfig.getMarketCountry()) || error.getErrorCode() != ApiErrorCode.NO_MATCHING_EMAIL_ERROR) {
                            trackLoginEvent(loginCallback, eventName, "LoginFail");
                        }

                        // The caller's callback hears about the error before the progress
                        // listeners do.
                        if (loginCallback != null) {
                            loginCallback.onError(error);
                        }
                        handleCapiFailure(error);
                    }
                }
        );
    }

    /**
     * Used for an authentication that already exists, such as in restoreSession. It counts as a
     * token login with the authentication's email as the username, with no social handler and no
     * result callback.
     */
    public void handleAuthentication(UserAuthentication authentication) {
        fetchProfileAndFinishLogin(authentication, true, authentication.getEmail(), null, null, null, "Login");
    }

    /**
     * The session is saved before the profile loads. As a result, the repository listener's
     * isCurrentUser check in onUserProfileUpdated can match the loaded profile against the stored
     * id.
     */
    private void fetchProfileAndFinishLogin(
            final UserAuthentication authentication,
            final boolean isLoginUsingToken,
            final String emailAddress,
            final SocialLoginHandler socialLoginHandler,
            final SocialLoginProvider loginProvider,
            final ApiCallback<String> loginCallback,
            final String eventName
    ) {
        // For token logins, the username field holds a token, as when activateAccount passes the
        // activation token. The email therefore comes from the authentication instead.
        if (isLoginUsingToken) {
            saveLoginSession(authentication.getEmail(), authentication);
        } else {
            saveLoginSession(emailAddress, authentication);
        }
        // Login finishes after the fetch whether or not a profile came back.
        fetchProfile(profile -> onLoginProfileLoaded(
                authentication, isLoginUsingToken, emailAddress, socialLoginHandler,
                loginProvider, loginCallback, eventName, profile));
    }

    /**
     * The loaded profile is not used here; it has already reached the in-memory fields through the
     * repository listener.
     */
    private void onLoginProfileLoaded(
            final UserAuthentication authentication,
            final boolean isLoginUsingToken,
            final String emailAddress,
            final SocialLoginHandler socialLoginHandler,
            final SocialLoginProvider loginProvider,
            final ApiCallback loginCallback,
            final String eventName,
            final UserProfile profile
    ) {
        finishLogin(authentication, isLoginUsingToken, emailAddress, socialLoginHandler, loginProvider, loginCallback, eventName);
    }

    /**
     * Precondition: when loginProvider is set, socialLoginHandler must also be set, because it is
     * called here without a null check.
     */
    private void finishLogin(final UserAuthentication authentication, final boolean isLoginUsingToken,
                             final String emailAddress, final SocialLoginHandler socialLoginHandler,
                             final SocialLoginProvider loginProvider, final ApiCallback<String> loginCallback, final String eventName) {

        // Social logins set the social flag and release the shared handler, and they are not
        // tracked. Plain logins clear the flag and track "LoginSuccess".
        if (loginProvider != null) {
            socialLoginHandler.onLoginSuccess();
            UserAccountManager.getInstance().setUsingSocialLogin(true);
            SocialLoginHandler.clearInstance();
            setUsingSocialLogin(true);
        } else {
            setUsingSocialLogin(false);
            trackLoginEvent(loginCallback, eventName, "LoginSuccess");
        }

        // Picks the email with the same rule as fetchProfileAndFinishLogin, so both saves write to
        // the same per-user keys.
        if (isLoginUsingToken) {
            completeLogin(authentication.getEmail(), authentication);
        } else {
            completeLogin(emailAddress, authentication);
        }

        // The result callback receives the user id from the authentication, not from the profile.
        if (loginCallback != null) {
            loginCallback.onSuccess(authentication.getUserId());
        }
    }

    /**
     * Runs only when the ad-wide config flag is enabled. It takes the temp URL from
     * getTempProfileImageUrl, which is "" unless the stored temp email matches the profile's
     * email.
     */
    private void applyTempProfileImage(UserProfile profile) {
        if (AppConfig.instanceOf().isAdWideAllowed()) {
            String tempUrl = getTempProfileImageUrl(profile);
            // fill an empty profile image from the temp one; clear the temp one once the profile carries it
            if ((profile.getProfileImageUrl() == null || profile.getProfileImageUrl().isEmpty())) {
                if (!tempUrl.isEmpty()) {
                    profile.setProfileImageUrl(tempUrl);
                    UserProfileManager.getInstance().saveProfile(profile);
                }
            } else if (tempUrl.trim().equalsIgnoreCase(profile.getProfileImageUrl().trim())) {
                clearTempProfile();
            }
        }
    }

    /**
     * Logs in right after registration. On success it sets the display name from the mapped
     * registration profile; errors need no handling here because loginWithCallback already
     * reported them.
     */
    private void loginWithDisplayName(
            final LoginCredentials credentials,
            final RawCapiUserProfile rawCapiUserProfile
    ) {
        loginWithCallback(credentials, new ApiCallback<String>() {
            @Override
            public void onSuccess(String userId) {
                // A blank id gives nothing to update, so the display-name update is skipped.
                if (StringUtils.isBlank(userId)) {
                    return;
                }
                profileRepository.updateDisplayName(userId, rawCapiUserProfile.getDisplayName());
            }

            @Override
            public void onError(ApiError opaError) {
            }
        }, "Login");
    }

    /**
     * Check if the login is a a request for account creation through social provider
     */
    private Boolean allowsSocialAccountCreation(LoginCredentials credentials) {
        // True only when a social provider is set and the credentials allow account creation;
        // otherwise false.
        return credentials.getSocialLoginProvider() != null && credentials.doesAllowSocialLoginAccountCreation();
    }

    /**
     * Get the social login provider rel if applicable
     *
     * @param credentials - login credentials
     * @return A social login provider rel
     */
    private String getSocialLoginToken(LoginCredentials credentials) {
        // A social login gets the provider's configured rel, a token login gets "token", and a
        // plain password login gets null.
        SocialLoginProvider socialLoginProvider = credentials.getSocialLoginProvider();
        return socialLoginProvider != null
                ? appConfig.getSocialLoginRel(socialLoginProvider)
                : (credentials.isLoginUsingToken() ? "token" : null);
    }

    /**
     * Tracks a secondary action for the default page
     *
     * @param loginCallback   Will specify that the login string was from Google smart lock if not null
     * @param eventCategory The category name for the event
     * @param eventAction   The event action
     */
    private void trackLoginEvent(final ApiCallback loginCallback, final String eventCategory, final String eventAction) {
        // Callers pass the login event name as the category and "LoginSuccess" or "LoginFail" as
        // the action.
        AnalyticsBuilder builder = new AnalyticsBuilder()
                .useDefaultPageName()
                .setCategoryName(eventCategory);

        // Any non-null callback sets this dimension, including the internal one that
        // loginWithDisplayName passes.
        if (loginCallback != null) {
            builder.setDimension(19, "Google SmartLock");
        }

        builder.trackSecondaryAction(eventAction);
    }

    /**
     * Logs out without trying to clear remote authorization
     */
    private void logoutWithoutRemote() {
        // Used by restoreSession. It clears local state but skips the background authorization
        // clear.
        performLogout(false);
    }

    public void logout() {
        performLogout(true);
    }

    /**
     * Logout order matters. Login-state listeners hear false before anything is cleared, so they
     * can still read the user's data. Logout-state listeners hear false at the end, after all
     * state is gone.
     */
    private void performLogout(boolean clearRemote) {
        // If we're not logged in then we don't need to do anything.
        if (!isLoggedIn()) {
            return;
        }

        //Notify all listeners of state changes
        notifyLoginStateChanged(false);

        //Clear any persisted draft
        DraftAd.getInstance().clear();
        // Read before the preference keys are removed, because getUserId resolves through them.
        String userId = getUserId();

        UserProfileManager.getInstance().refreshUserProfile(userId);
        SharedPreferences preferences = getLoginPreferences("LoginData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Also read before LoggedInAsUser is removed; otherwise the suffix would be "" and the
        // per-user keys would stay.
        String loggedInUser = getLoggedInUsername();
        editor.putBoolean("IsLoggedIn", false);
        editor.remove("LoggedInAsUser");
        editor.remove("userEmail" + loggedInUser);
        editor.remove("UserDigest" + loggedInUser);
        editor.remove("userId" + loggedInUser);
        editor.remove("userToken" + loggedInUser);
        editor.remove("userProfile" + loggedInUser);
        editor.remove("loginTimeStamp" + loggedInUser);
        editor.remove("UserEmailHashedHex");
        editor.remove("UserDisplayName");
        editor.remove("UserPostalCode");
        editor.remove("UserAddress");
        editor.remove("UserPhoneNumber");
        editor.remove("oauthResponse");
        editor.remove("oauthTokenFetchTime");
        editor.remove("oauthUserName");
        editor.remove("oauthUserPwd");
        editor.apply();

        new StateUtils().setPostAdLocationId(""); //clear the fallback locationId string
        clearSessionFields();
        demographicsStore.clearDemographics();
        TempImageDirs.clearEditTmpImages();
        // The hashed email is removed from the tracker only when the tracker and promotions are
        // both enabled. The tracker instance is fetched again if it was null.
        if (analyticsTracker.isAdjustEnabled() && appConfig.isPromotionEnabled()) {
            if (analyticsSession == null) {
                analyticsSession = AdjustTracker.getInstance();
            }
            if (analyticsSession != null) {
                analyticsSession.removeHashedEmail();
            }
        }
        // Signs out of every social provider and clears the social flag, but only if some provider
        // is signed in.
        if (SocialLoginHandler.isAnyProviderLoggedIn()) {
            SocialLoginHandler.logoutAll();
            setUsingSocialLogin(false);
        }
        // The authorization clear runs on its own single thread. shutdown does not cancel the
        // queued task; it lets that task finish and then releases the thread.
        if (clearRemote) {
            ExecutorService clearExecutor = Executors.newSingleThreadExecutor();
            clearExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    authorizationManager.clear();
                }
            });
            clearExecutor.shutdown();
        }
        notifyLogoutStateChanged(false);
    }

    /**
     * Both the IsLoggedIn flag and a non-empty identifier are needed. For example, a flag that is
     * true with an empty LoggedInAsUser gives identifier "" and therefore false.
     */
    public boolean isLoggedIn() {
        SharedPreferences preferences = getLoginPreferences("LoginData", 0);

        // Ensure that we haven't logged out and that we have a valid userId.
        if (!preferences.getBoolean("IsLoggedIn", false)) {
            return false;
        } else {
            String userId = getLoggedInIdentifier();
            return (userId != null) && !userId.isEmpty();
        }
    }

    public String getLoggedInUsername() {
        SharedPreferences preferences = getLoginPreferences("LoginData", 0);
        return preferences.getString("LoggedInAsUser", "");
    }

    public String getLoggedInIdentifier() {
        String userId = "";

        String loggedInAs = getLoggedInUsername();
        if (loggedInAs != null && loggedInAs.length() > 0) {

            // The endpoint's authentication method decides whether the identifier is the stored id
            // or the stored email. Any other method leaves it "".
            switch (AppSettingsManager.getInstance().getEndpoint().getUserAuthenticationMethod()) {
                case USER_ID:
                    userId = this.getUserId();
                    break;
                case EMAIL:
                    userId = this.getUserEmail();
                    break;
            }
        }
        return userId;
    }

    /**
     * Returns "" when nobody is logged in; otherwise the value stored under "userId" plus the
     * username. getUserEmail and getUserToken follow the same rule.
     */
    public String getUserId() {
        SharedPreferences preferences = getLoginPreferences("LoginData", 0);
        String loggedInAs = getLoggedInUsername();
        if (loggedInAs.length() > 0) {
            return preferences.getString("userId" + loggedInAs, "");
        } else {
            return "";
        }
    }

    public String getUserEmail() {
        SharedPreferences preferences = getLoginPreferences("LoginData", 0);
        String loggedInAs = getLoggedInUsername();
        if (loggedInAs.length() > 0) {
            return preferences.getString("userEmail" + loggedInAs, "");
        } else {
            return "";
        }
    }

    public String getUserToken() {
        SharedPreferences preferences = getLoginPreferences("LoginData", 0);
        String loggedInAs = getLoggedInUsername();
        if (loggedInAs.length() > 0) {
            return preferences.getString("userToken" + loggedInAs, "");
        } else {
            return "";
        }
    }

    /**
     * Writes "-1" instead of removing the key, so getUserToken then returns "-1". With nobody
     * logged in, the key is plain "userToken", which no getter reads.
     */
    public void invalidateUserToken() {
        SharedPreferences preferences = getLoginPreferences("LoginData", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userToken" + getLoggedInUsername(), "-1");
        editor.apply();
    }

    /**
     * Stamps the current time under the user's timestamp key. expireLoginTimestamp writes 0 to the
     * same key.
     */
    public void refreshLoginTimestamp() {
        SharedPreferences preferences = getLoginPreferences("LoginData", 0);
        String loggedInAs = getLoggedInUsername();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("loginTimeStamp" + loggedInAs, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Removes the temp email and the temp URL in two separate edits.
     */
    public void clearTempProfile() {
        SharedPreferences preferences = getLoginPreferences("LoginData", Context.MODE_PRIVATE);
        preferences.edit().remove("tempEmail").apply();
        preferences.edit().remove("tempUrl").apply();
    }

    private String getTempProfileImageUrl(UserProfile profile) {
        String tempUrl = "";
        SharedPreferences preferences = getLoginPreferences("LoginData", Context.MODE_PRIVATE);
        String email = profile.getUserEmail();
        String tempEmail = preferences.getString("tempEmail", "");
        if (email != null && !email.isEmpty()) {
            if (email.equalsIgnoreCase(tempEmail)) {
                tempUrl = preferences.getString("tempUrl", "");
            }
        }
        return tempUrl;
    }

    public void expireLoginTimestamp() {
        SharedPreferences preferences = getLoginPreferences("LoginData", 0);
        String loggedInAs = getLoggedInUsername();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("loginTimeStamp" + loggedInAs, 0);
        editor.apply();
    }

    /**
     * Reloads the current user profile and applies a pending temp profile image to it
     */
    public void refreshProfile() {
        // The profile arrives asynchronously, and applyProfile ignores a null result.
        profileRepository.loadProfile(this::applyProfile);
    }

    private void applyProfile(final UserProfile profile) {
        if (profile != null) {
            applyTempProfileImage(profile);
        }
    }

    /**
     * The caller's callback runs first and may receive null. The temp image is applied afterwards,
     * and only to a non-null profile.
     */
    private void fetchProfile(final CompletionCallback<UserProfile> callback) {
        profileRepository.loadProfile(data -> onProfileFetched(callback, data));
    }

    private void onProfileFetched(CompletionCallback<UserProfile> callback, UserProfile data) {
        callback.onComplete(data);
        if (data != null) {
            applyTempProfileImage(data);
        }
    }

    public LoginPreferences getUserStore() {
        return userStore;
    }

    /**
     * Reacts to profile updates by refreshing profile details associated with the current user
     *
     * @param userId  id of the user
     * @param profile updated profile
     */
    public void onUserProfileUpdated(String userId, UserProfile profile) {
        // The hashed email comes from the fields just updated. It may still be null if no profile
        // so far has carried one.
        if (isCurrentUser(userId)) {
            updateFromProfile(profile);
            if (analyticsTracker.isAdjustEnabled() && appConfig.isPromotionEnabled()) {
                if (analyticsSession == null) {
                    analyticsSession = AdjustTracker.getInstance();
                }
                if (analyticsSession != null) {
                    analyticsSession.addHashedEmail(hashedUserEmail);
                }
            }
        }
    }

    /**
     * The stored id is "" when logged out, so no non-empty id matches then, and a null id never
     * matches.
     */
    private boolean isCurrentUser(String userId) {
        return userId != null && userId.equals(getUserId());
    }

    /**
     * The greeting is reported as a login success and a failure as a login error.
     */
    public void loadPasswordResetGreeting(String userId, String token, String signature) {
        userApiService.getUserGreetingForPasswordReset(userId, token, signature)
                .enqueue(new SimpleApiCallback<PasswordResetGreeting>() {
                    @Override
                    public void onSuccess(PasswordResetGreeting greeting) {
                        notifyLoginSucceeded(greeting);
                    }

                    @Override
                    public void onFail(ApiError error) {
                        notifyLoginFailed(error);
                    }
                });
    }

    /**
     * Listeners hear onLoginStarted at the start. The outcome comes back through onLogoutSucceeded
     * or onLogoutError.
     */
    public void resetPassword(String email, String userId, String token, String signature, String password) {
        notifyLoginStarted();
        // fall back to the user id when no e-mail is given
        ResetPasswordRequest request = new ResetPasswordRequest(StringUtils.isBlank(email) ? userId : email, userId, password, token, signature);
        userApiService.resetPassword(userId, request)
                .enqueue(new SimpleApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        notifyLogoutSucceeded();
                    }

                    @Override
                    public void onFail(ApiError error) {
                        notifyLogoutFailed(error);
                    }
                });
    }

    /**
     * Makes request to register the user.
     * @param emailAddress -e-mail address as user name
     * @param password - password for user
     * @param profile - user profile
     */
    public void register(final String emailAddress, final String password, UserProfile profile) {

        // When this config flag is set, the nickname is replaced with "." before the request is
        // sent.
        if (appConfig.getExtraLargeImageSizeValue()) {
            profile.setNickName(".");
        }
        // Every outcome posts RegistrationFinishedEvent after this event. A phone requirement adds
        // RegistrationActivationRequiredEvent.
        eventBus.post(new RegistrationStartedEvent());

        userApiService.registerUser(emailAddress, password, profile)
                .enqueue(new ApiResponseCallback<UserRegistration>() {
                    @Override
                    public void onSuccess(UserRegistration data) {
                        // The new id is stored in preferences so that loginAfterActivation can
                        // build the session later.
                        setRegistrationUserId(data.getId());
                        eventBus.post(new RegistrationFinishedEvent());
                        // When a phone is required, login waits for activation; the email and
                        // credentials are stored instead. Otherwise the user is logged in at once.
                        if (appConfig.isPhoneRequired()) {
                            eventBus.post(new RegistrationActivationRequiredEvent());
                            userStore.setEmailAddress(emailAddress);
                            getLoginService().storeCredentials(emailAddress, password);
                        } else {
                            RawCapiUserProfile rawCapiUserProfile = new CapiUserProfileMapper().createRawUserProfile(profile);
                            loginWithDisplayName(new LoginCredentials(emailAddress, password), rawCapiUserProfile);
                        }
                    }

                    // No id comes back here, and without the phone requirement nothing follows the
                    // finished event; no login starts.
                    @Override
                    protected void onNoContent() {
                        eventBus.post(new RegistrationFinishedEvent());
                        if (appConfig.isPhoneRequired()) {
                            eventBus.post(new RegistrationActivationRequiredEvent());
                            userStore.setEmailAddress(emailAddress);
                            getLoginService().storeCredentials(emailAddress, password);
                        }
                    }

                    // The failure details reach subscribers as a RegistrationDataHolder after the
                    // finished event.
                    @Override
                    protected void onError(RegistrationResult data) {
                        eventBus.post(new RegistrationFinishedEvent());
                        eventBus.post(new RegistrationDataHolder(data));
                    }
                });
    }

    /**
     * Activates the account for the registered user
     *
     * @param userId,code
     */
    public void activateAccount(final String userId, final String code) {
        // This config flag selects the path. One path ignores the activation result and tells
        // logout-state listeners false on success. The other uses the activation to log in.
        eventBus.post(new AccountActivationStartedEvent());
        if (appConfig.getSearchPageTypeValue()) {
            userApiService.activateNewUserIgnoreResult(userId, code)
                    .enqueue(new SimpleApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void data) {
                            notifyLogoutStateChanged(false);
                        }

                        @Override
                        public void onFail(ApiError error) {
                            eventBus.post(new RegistrationApiHolder(error));
                        }
                    });
        } else {
            userApiService.activateAccount(userId, code)
                    .enqueue(new SimpleApiCallback<UserAccountActivation>() {
                        @Override
                        public void onSuccess(UserAccountActivation accountActivation) {
                            if (accountActivation.hasSignature()) {
                                // Logs in through login(), so progress, tracking and profile
                                // loading follow the normal login path.
                                UserAccountManager.this.login(new LoginCredentials(accountActivation.getToken(), accountActivation.getSignature(), true));
                            } else {
                                loginAfterActivation(accountActivation.getToken());
                            }
                        }

                        @Override
                        public void onFail(ApiError error) {
                            eventBus.post(new RegistrationApiHolder(error));
                        }
                    });
        }
    }

    /**
     * Builds the session from the stored email, the stored registration id and the activation
     * token. The session is saved before the profile fetch.
     */
    private void loginAfterActivation(final String token) {
        final String emailAddress = userStore.getEmailAddress();
        final String userId = getRegistrationUserId();
        final UserAuthentication loginSession = new UserAuthentication(emailAddress, userId, token);
        saveLoginSession(emailAddress, loginSession);

        fetchProfile(profile -> {
            // A null profile is reported as HTTP 403 with no error code, and the stored
            // registration id is kept.
            if (profile == null) {
                //No profile available so we cannot complete login
                eventBus.post(new RegistrationApiHolder(new ApiError(
                        ((ApiErrorCode) null), HttpURLConnection.HTTP_FORBIDDEN, null)));
            } else {
                //Successfully fetched profile
                clearRegistrationUserId();
                setUsingSocialLogin(false);
                trackLoginEvent(null, "Login", "LoginSuccess");
                // The completed session uses the profile's user id instead of the registration id.
                completeLogin(emailAddress, new UserAuthentication(emailAddress, profile.getUserId(), token));
            }
        });
    }

    /**
     * Progress is hidden before the error is shown, so views do not show both at once.
     */
    private void handleCapiFailure(ApiError apiError) {
        notifyHideProgress();
        notifyCapiError(apiError);
    }

    /**
     * Like the other in-memory getters, it returns "" until a profile has filled the value and
     * after logout.
     */
    public String getRealUserId() {
        return realUserId == null ? "" : realUserId;
    }

    public String getCurrentUserDisplayName() {
        return currentUserDisplayName == null ? "" : currentUserDisplayName;
    }

    public String getHashedUserId() {
        return hashedUserId == null ? "" : hashedUserId;
    }

    public String getHashedUserEmail() {
        return hashedUserEmail == null ? "" : hashedUserEmail;
    }

    /**
     * Read from preferences, unlike the other hashed values, which are held in memory. Logout
     * removes this key.
     */
    public String getHashedUserEmailHex() {
        SharedPreferences preferences = getLoginPreferences("LoginData", Context.MODE_PRIVATE);
        return preferences.getString("UserEmailHashedHex",  "");
    }

    /**
     * Reset our runtime profile fields
     */
    private void clearSessionFields() {
        realUserId = null;
        realHashedUserId = null;
        currentUserDisplayName = null;
        hashedUserId = null;
        hashedUserEmail = null;
        billingAddress = null;
    }

    /**
     * Merges the profile into existing state. Only non-blank or non-null values overwrite, so a
     * profile with a blank display name keeps the previous one.
     */
    private void updateFromProfile(final UserProfile profile) {
        if (profile == null) {
            return;
        }
        if (!StringUtils.isBlank(profile.getRealUserId())) {
            realUserId = profile.getRealUserId();
        }
        if (!StringUtils.isBlank(profile.getRealHashedUserId())) {
            realHashedUserId = profile.getRealHashedUserId();
        }
        if (!StringUtils.isBlank(profile.getHashedUserId())) {
            hashedUserId = profile.getHashedUserId();
        }
        if (!StringUtils.isBlank(profile.getHashedUserEmail())) {
            hashedUserEmail = profile.getHashedUserEmail();
        }
        if (!StringUtils.isBlank(profile.getHashedUserEmailHex())) {
            userStore.setEmailHashedHex(profile.getHashedUserEmailHex());
        }
        if (!StringUtils.isBlank(profile.getCurrentUserDisplayName())) {
            currentUserDisplayName = profile.getCurrentUserDisplayName();
            // If the name was found, set the similar fields
            userStore.setDisplayName(profile.getCurrentUserDisplayName());
        }
        if (!StringUtils.isBlank(profile.getPhoneNumber())) {
            userStore.setPhoneNumber(profile.getPhoneNumber());
        }
        if (profile.getBillingAddress() != null) {
            billingAddress = profile.getBillingAddress();

        }
        // An UNKNOWN gender is not stored, so a known gender saved earlier stays.
        UserProfile.Gender gender = profile.getGender();
        if ((gender != null) && (gender != UserProfile.Gender.UNKNOWN)) {
            demographicsStore.setGender(gender.name());
        }
        if (profile.getAgeRangeMin() != null) {
            demographicsStore.setAgeMin(profile.getAgeRangeMin());
        }
        if (profile.getAgeRangeMax() != null) {
            demographicsStore.setAgeMax(profile.getAgeRangeMax());
        }
    }

    /**
     * The repository save is started, and the in-memory address is set right away without waiting
     * for the result.
     */
    public void setBillingAddress(final BillingAddress address) {
        profileRepository.saveBillingAddress(address);
        this.billingAddress = address;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    /**
     * A null gender is ignored, so neither store changes.
     */
    public void setGender(UserProfile.Gender gender) {
        if (gender != null) {
            profileRepository.saveGender(gender);
            demographicsStore.setGender(gender.name());
        }
    }

    /**
     * Acts only when the login service holds an authentication with a non-empty id that differs
     * from the stored id. In that case any current session is ended locally before the new one is
     * handled; for the same user, nothing happens.
     */
    public void restoreSession() {
        UserAuthentication userAuthentication = getLoginService().getUserAuthentication();
        if (userAuthentication != null && !TextUtils.isEmpty(userAuthentication.getUserId())
                && !isCurrentUser(userAuthentication.getUserId())) {
            if (isLoggedIn()) {
                logoutWithoutRemote();
            }
            handleAuthentication(userAuthentication);
        }
    }

    /**
     * Stored in "LoginData"; logout changes it only when a social provider was signed in.
     */
    private void setUsingSocialLogin(boolean isUsing) {
        SharedPreferences preferences = getLoginPreferences("LoginData", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IsUsingSocialLogin", isUsing);
        editor.apply();
    }

    public boolean isUsingSocialLogin() {
        SharedPreferences preferences = getLoginPreferences("LoginData", 0);
        return preferences.getBoolean("IsUsingSocialLogin", false);
    }

    /**
     * Does nothing unless the strict config flag is set. The result is only logged.
     */
    public void createUserProfile(String displayName, String emailAddress, boolean marketingOptin) {
        if (!appConfig.isStrict()) {
            return;
        }

        RawCreateUserProfileBody body = new RawCreateUserProfileBody();
        body.userEmail = emailAddress;
        body.userDisplayName = displayName;
        body.marketingOptIn = marketingOptin;

        userApiService.createUserProfile(emailAddress, body)
                .enqueue(new SimpleApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        Logger.logDebug(TAG, "createUserProfile onSuccess.");
                    }

                    @Override
                    public void onFail(ApiError error) {
                        Logger.logDebug(TAG, "createUserProfile onFail: " + error.toString());
                    }
                });
    }

    /**
     * Logout never removes this flag, so it persists across accounts on the device.
     */
    public boolean hasSeenSmartLockSuggestions() {
        SharedPreferences preferences = getLoginPreferences("LoginData", 0);
        return preferences.getBoolean("SeenSmartLockSuggestions", false);
    }

    public void markSeenSmartLockSuggestions() {
        SharedPreferences preferences = getLoginPreferences("LoginData", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("SeenSmartLockSuggestions", true);
        editor.apply();
    }

    /**
     * Returns "" when no registration is pending.
     */
    private String getRegistrationUserId() {
        SharedPreferences preferences = getLoginPreferences("LoginData", Context.MODE_PRIVATE);
        return preferences.getString("registrationUserId", "");
    }

    private void setRegistrationUserId(String userId) {
        SharedPreferences preferences = getLoginPreferences("LoginData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registrationUserId", userId);
        editor.apply();
    }

    private void clearRegistrationUserId() {
        SharedPreferences preferences = getLoginPreferences("LoginData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("registrationUserId");
        editor.apply();
    }

    /**
     * Marks the gender request dialog as already shown
     */
    public void markGenderRequestShown() {
        // Delegates to the demographics store, which logout clears through clearDemographics.
        demographicsStore.setGenderRequestShown(true);
    }


    // Callback interfaces

    public interface LoginStateListener {
        /**
         * Receives true when completeLogin runs and false at the start of logout.
         */
        public void onLoginStateChanged(boolean loggedIn);

        /**
         * Receives true at the end of completeLogin, and false at the end of logout and after an
         * activation whose result is ignored.
         */
        public void onLogoutStateChanged(boolean loggedOut);

        /**
         * No-op base class, so listeners override only the method they need.
         */
        public static class LoginStateListenerAdapter implements LoginStateListener {
            @Override
            public void onLoginStateChanged(final boolean loggedIn) {
            }

            @Override
            public void onLogoutStateChanged(final boolean loggedOut) {
            }
        }
    }

    public interface LoginCallbacks {
        /**
         * These callbacks serve the password-reset flows; resetPassword uses the logout pair to
         * report its result.
         */
        void onLoginStarted();

        void onLoginError(ApiError err);

        void onLoginSucceeded(PasswordResetGreeting greeting);

        void onLogoutSucceeded();

        void onLogoutError(ApiError err);
    }

    public interface ForgotPasswordListener {
        /**
         * onForgotPasswordStarted may also be called on registration while a request is pending.
         */
        void onForgotPasswordStarted();

        void onForgotPasswordError(ApiError error);

        void onForgotPasswordSucceeded();
    }
}
