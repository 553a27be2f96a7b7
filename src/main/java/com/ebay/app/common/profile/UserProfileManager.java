/*
 * Singleton cache and loader for user profiles, built on IdentityRepository and keyed by user ID.
 * The logged-in user's profile is fetched through the by-ID endpoint, and other users go through
 * the by-name endpoint. When the AppConfig flag checked in loadRatings is on, each loaded profile
 * is followed by a ratings request, and its result is attached to the cached profile before the
 * caller's callback fires. Edits go through uploadProfile, which stores the server's response and
 * can run after a picture upload, or through field updates whose outcome is only logged.
 * Display-name checks reject emoji and, when the message box email setting is on, blank names.
 */
package com.ebay.app.common.profile;

import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.CompletionCallback;
import com.ebay.app.common.utils.PictureUploader;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.BillingAddress;
import com.ebay.app.userAccount.models.UserProfile;
import com.ebay.app.userAccount.models.UserRatings;
import com.ebay.core.logging.Logger;
import com.ebay.core.logging.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * Cache and loader for user profiles keyed by user ID, built on IdentityRepository. parse
 * hands each profile to swapUserIdentity, and normalize passes it through prepareProfile.
 */
public class UserProfileManager extends IdentityRepository<UserProfile> {
    /**
     * API client for every network call in this class; tests or subclasses can inject it through
     * the protected constructor.
     */
    private ApiService service;
    private static UserProfileManager instance;

    private static final Object lock = new Object();

    /**
     * Source of the logged-in user's ID and email; it may start null and is then resolved lazily
     * by getUserSession.
     */
    private UserAccountManager userSession;
    private AppConfig appConfig;

    private static final String TAG = Logger.tagFor(UserProfileManager.class);

    @Override
    protected UserProfile normalize(UserProfile object) {
        return prepareProfile(object);
    }

    @Override
    protected UserProfile parse(UserProfile object) {
        return swapUserIdentity(object);
    }

    public interface ProfileEditCallback {
        void onSuccess();

        void onFailure(String errorMessage);
    }

    /**
     * Production path: the default API repository and AppConfig, with the session left null so
     * UserAccountManager is only looked up on first use.
     */
    private UserProfileManager() {
        this(ApiRepositoryImpl.getDefault(), null, AppConfig.instanceOf());
    }

    /**
     * Lets tests or subclasses inject the service, session and config; a null session falls back
     * to UserAccountManager.getInstance() on first use.
     */
    protected UserProfileManager(ApiService testService, UserAccountManager session, AppConfig context) {
        service = testService;
        userSession = session;
        appConfig = context;
    }

    private UserAccountManager getUserSession() {
        if (userSession == null) {
            userSession = UserAccountManager.getInstance();
        }
        return userSession;
    }

    public static UserProfileManager getInstance() {
        // Lazy creation under a static lock, so concurrent first calls share one instance.
        synchronized (lock) {
            if (instance == null) {
                instance = new UserProfileManager();
            }
            return instance;
        }
    }

    /** Returns the user ID of the ad's poster, or null if there is no ad.
     */
    public static String getUserIdFromAd(Ad ad) {
        String userId = null;
        if (ad != null) {
            userId = ad.getUserId();
        }
        return userId;
    }

    /**
     * Reloads the profile of the currently logged in user.
     */
    public void refreshProfile() {
        loadProfile(null);
    }

    /**
     * Fetches with the by-ID endpoint using getCurrentUserId, but passes the session user ID as
     * the key; e.g. session ID "u1" and email "a@b" with shouldUseRealUserId on fetches with "a@b"
     * and keys the result under "u1".
     */
    public void loadProfile(final CompletionCallback<UserProfile> onNextStep) {
        final String userId = getCurrentUserId();
        loadProfileFrom(getLoggedInUserId(), realUserProfileCall(userId), onNextStep);
    }

    public void loadRatings(String userId, final CompletionCallback<UserRatings> onNextStep) {
        // Callers must check this flag first; deliverProfile only calls here when it is on.
        if (!appConfig.isAdCategoryNewEnabled()) {
            throw new IllegalStateException("User rating is not supported");
        }
        // A cached profile that already has ratings answers at once with no request; a cached
        // profile without them is kept so the fetched ratings can be attached to it.
        final UserProfile withRatings = getProfileForUser(userId);
        if (withRatings != null && withRatings.getUserRatings() != null) {
            if (onNextStep != null) {
                onNextStep.onComplete(withRatings.getUserRatings());
            }
        } else {
            // Failure is reported through doOnError; the empty error consumer in subscribe only
            // absorbs the error once it has been reported.
            service.getUserRatings(userId)
                .doOnError(e -> notifyFailure(onNextStep, e))
                .subscribe(o -> cacheRatings(withRatings, userId, onNextStep, o), e -> { });
        }
    }

    /**
     * The error itself is dropped, so callers only see a null result.
     */
    private static void notifyFailure(CompletionCallback<UserRatings> onNextStep, Throwable e) {
        if (onNextStep != null) {
            onNextStep.onComplete(null);
        }
    }

    /**
     * withRatings is the cached profile looked up before the request and may be null; when
     * present, the ratings are attached and the profile is re-published under userId. The callback
     * gets the ratings either way.
     */
    private void cacheRatings(UserProfile withRatings, String userId, CompletionCallback<UserRatings> onNextStep, UserRatings o) {
        if (withRatings != null) {
            withRatings.setUserRatings(o);
            onLoaded(userId, withRatings);
        }
        if (onNextStep != null) {
            onNextStep.onComplete(o);
        }
    }

    /**
     * Changes only the logged-in user's profile, matched by email ignoring case, and only while
     * shouldUseRealUserId is true. Other profiles pass through unchanged. This ends in
     * super.parse, so an override must keep that call.
     */
    protected UserProfile swapUserIdentity(UserProfile userProfile) {

        String userEmail = getUserSession().getUserEmail();
        String userId = getUserSession().getUserId();

        // For the logged in user, keep the session's user ID and store the profile's own ID as the real one
        if (userEmail != null && userEmail.equalsIgnoreCase(userProfile.getUserEmail())
                && shouldUseRealUserId()) {
            // Read before setUserId overwrites it: with session ID "u1" and profile ID "p9", the
            // result has user ID "u1" and real user ID "p9".
            String tempId = userProfile.getUserId();
            String hashedId = userProfile.getRealHashedUserId();
            userProfile.setUserId(userId);
            userProfile.setRealUserId(tempId);
            userProfile.setRealHashedUserId(hashedId);
        }
        return (UserProfile) super.parse(userProfile);
    }

    private String getCurrentUserId() {
        return shouldUseRealUserId() ? getUserSession().getUserEmail() : getUserSession().getUserId();
    }

    /**
     * @return Are we using real userIds for API calls
     */
    private boolean shouldUseRealUserId() {
        // The flag is read from the global AppConfig instance, not from the injected appConfig
        // field.
        return AppConfig.instanceOf().getSrpImageSizeValue();
    }

    private String getLoggedInUserId() {
        return getUserSession().getUserId();
    }

    public void fetchProfile(String userId) {
        fetchProfile(userId, null);
    }

    /**
     * Loads the profile of the given user and passes it to the supplied callback.
     */
    public void fetchProfile(String userId, final CompletionCallback<UserProfile> onNextStep) {
        // The logged in user's profile is loaded through its own request.
        if (userId != null && userId.equals(getLoggedInUserId())) {
            loadProfile(onNextStep);
        } else {
            // Other users are fetched through the by-name endpoint and keyed by the given ID; a
            // null ID ends in the empty-ID branch of loadProfileFrom.
            loadProfileFrom(userId, userProfileCall(userId), onNextStep);
        }
    }

    private void loadProfileFrom(final String userId, final Callable<retrofit2.Call<UserProfile>> callable,
                                 final CompletionCallback<UserProfile> onNextStep) {
        // An empty or null ID makes no request: a null profile is published under a null key and
        // the callback receives null.
        if (!TextUtils.isEmpty(userId)) {
            // load is inherited from IdentityRepository and gets the deferred request; its result
            // is routed through deliverProfile.
            load(userId, callable, userProfile -> deliverProfile(userId, onNextStep, userProfile));
        } else {
            onLoaded((String) null, (UserProfile) null);

            if (onNextStep != null) {
                onNextStep.onComplete(null);
            }
        }
    }

    private void deliverProfile(String userId, CompletionCallback<UserProfile> onNextStep, UserProfile userProfile) {
        // With the flag on, the callback waits for a ratings request keyed by the profile's real
        // user ID, falling back to the requested ID. It still receives the profile if ratings
        // fail, because a failure yields null ratings.
        if (appConfig.isAdCategoryNewEnabled() && userProfile != null) {
            String id = userProfile.getRealUserId();
            id = id != null ? id : userId;
            this.loadRatings(id, ratings -> deliverRatings(onNextStep, userProfile, ratings));
        } else if (onNextStep != null) {
            onNextStep.onComplete(userProfile);
        }
    }

    /**
     * Any ratings were already attached to the cached profile by cacheRatings, so only the profile
     * is handed on.
     */
    private static void deliverRatings(CompletionCallback<UserProfile> onNextStep, UserProfile userProfile, UserRatings ratings) {
        if (onNextStep != null) {
            onNextStep.onComplete(userProfile);
        }
    }

    /**
     * Deferred so the request is only built when load invokes the Callable.
     */
    private Callable<Call<UserProfile>> userProfileCall(final String userId) {
        return () -> fetchUserProfile(userId);
    }

    private Call fetchUserProfile(String userId) {
        return service.getUserProfileByName(userId);
    }

    private Callable<Call<UserProfile>> realUserProfileCall(final String userId) {
        return () -> fetchRealUserProfile(userId);
    }

    private Call fetchRealUserProfile(String userId) {
        return service.getUserProfileById(userId);
    }

    public void loadProfileFromAd(Ad ad) {
        // A poster without an ID publishes a null profile under the null key instead of fetching.
        if (ad.getUserId() == null) {
            onLoaded(ad.getUserId(), (UserProfile) null);
        } else {
            String userId = getUserIdFromAd(ad);
            fetchProfile(userId);
        }
    }

    public UserProfile getCurrentProfile() {
        return getProfileForUser(getLoggedInUserId());
    }

    public UserProfile getProfileForUser(String userId) {
        return (UserProfile) getCached(userId);
    }

    public void refreshCurrentProfile() {
        refreshUserProfile(getLoggedInUserId());
    }

    public void refreshUserProfile(String userId) {
        // Only drops the cache entry; nothing is reloaded until a later fetch.
        removeCached(userId);
    }

    /**
     * Sets the file's absolute path, or null, on the given profile, then writes back the entry
     * already cached under that profile's ID.
     */
    private void updateLocalPicture(UserProfile user, File data) {
        String userId = user.getUserId();
        UserProfile objectFromCache = getCached(userId);
        String path = data != null ? data.getAbsolutePath() : null;
        user.setLocalProfilePicture(path);

        putCached(user.getUserId(), objectFromCache);
    }

    private void clearLocalPicture(UserProfile user) {
        UserProfile objectFromCache = getCached(user.getUserId());
        user.setLocalProfilePicture(null);

        putCached(user.getUserId(), objectFromCache);
    }

    public void updateDisplayName(String userId, String displayName) {
        UserProfile user = getCached(userId);
        // Returns early for a blank name, an uncached user or an unchanged name, so store only
        // runs on a real change.
        if (StringUtils.isBlank(displayName) || user == null || user.getDisplayName().equals(displayName)) {
            return;
        }

        user.setDisplayName(displayName);
        store(userId, user);
    }

    public void saveProfile(final UserProfile profile) {
        uploadProfile(profile, null);
    }

    public void saveProfileWithPicture(final UserProfile profile, final File data, final ProfileEditCallback onCompletion) {
        // Without a picture, the remote image URL is cleared and the profile is saved directly.
        if (data == null) {
            profile.setProfileImageUrl(null);
            uploadProfile(profile, onCompletion);
        } else {
            new PictureUploader().uploadPicture(data, new PictureUploader.UploadCallback() {
                @Override
                public void onSuccess(String remoteProfileImagePath) {
                    // On success the local path is dropped and the server path becomes the image
                    // URL before the profile is saved. On failure the profile is not saved and the
                    // callback gets a string resource message.
                    trackPhotoSuccess();
                    clearLocalPicture(profile);
                    profile.setProfileImageUrl(remoteProfileImagePath);
                    uploadProfile(profile, onCompletion);
                }

                @Override
                public void onFailure() {
                    clearLocalPicture(profile);

                    if (onCompletion != null) {
                        onCompletion.onFailure(AppInstance.getInstance().getString(R.string.CategoryLandingNearbyAdsError));
                    }
                }
            });
        }
        // Runs once the save or upload has been started and puts data's path (null with no data)
        // on the profile; both uploader callbacks clear it again.
        updateLocalPicture(profile, data);
    }


    public void uploadProfile(final UserProfile profile, final ProfileEditCallback onCompletion) {
        // Captured before the request, so the response is stored under the user who was logged in
        // when it was sent.
        final String loggedInUserId = getLoggedInUserId();
        service.editUserProfile(profile).enqueue(new SimpleApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSaved((UserProfile) o);
            }

            public void handleSaved(UserProfile userprofile) {
                trackEditSuccess();
                // The server's returned profile, not the one passed in, is stored under
                // loggedInUserId.
                store(loggedInUserId, userprofile);
                Logger.logDebug(TAG, "Successfully edited user profile.");

                if (onCompletion != null) {
                    onCompletion.onSuccess();
                }
            }

            @Override
            public void onFail(ApiError error) {
                trackEditFail();
                Logger.logDebug(TAG, "updateLoggedInUserProfile failed: " + error.toString());

                if (onCompletion != null) {
                    onCompletion.onFailure(error.getMessage());
                }
            }
        });
    }

    private void trackEditSuccess() {
        new AnalyticsBuilder()
                .setCategoryName("EditProfile")
                .trackSecondaryAction("ProfileEditSuccess");
    }

    private void trackEditFail() {
        new AnalyticsBuilder()
                .setCategoryName("EditProfile")
                .trackSecondaryAction("ProfileEditFail");
    }

    private void trackPhotoSuccess() {
        new AnalyticsBuilder()
                .setCategoryName("EditProfile")
                .trackSecondaryAction("ProfileAddPhotoSuccess");
    }

    /**
     * The result is only logged and no caller is notified; saveGender uses this path.
     */
    private void sendProfileUpdate(Map<String, Object> params) {
        service.updateUserProfile(params).enqueue(new SimpleApiCallback() {

            @Override
            public void onSuccess(Object o) {
                handleProfileUpdate((UserProfile) o);
            }

            public void handleProfileUpdate(UserProfile user) {
                Logger.logDebug(TAG, "Successfully edited user profile.");
            }

            @Override
            public void onFail(ApiError error) {
                Logger.logDebug(TAG, "updateLoggedInUserProfile failed: " + error.toString());
            }
        });
    }

    private void sendProfileFieldUpdate(Map<String, Object> params) {
        // Posts the fields as form data under the session's logged-in identifier; as in
        // sendProfileUpdate, outcomes are only logged.
        final String loggedInUserId = getUserSession().getLoggedInIdentifier();
        service.postFormData(loggedInUserId, params).enqueue(new SimpleApiCallback() {

            @Override
            public void onSuccess(Object o) {
                handleVoidUpdate((Void) o);
            }

            public void handleVoidUpdate(Void voidValue) {
                Logger.logDebug(TAG, "Successfully edited user profile.");
            }

            @Override
            public void onFail(ApiError error) {
                Logger.logDebug(TAG, "updateLoggedInUserProfile failed: " + error.toString());
            }
        });
    }

    public void saveDisplayName(String displayName) {
        Map<String, Object> params = displayNameMap(displayName);
        sendProfileFieldUpdate(params);
        // The local user store takes the new name at once, without waiting for the request.
        getUserSession().getUserStore().setDisplayName(displayName);
    }

    public void saveBillingAddress(BillingAddress billingAddress) {
        // A null address sends nothing, and saveGender likewise skips a null gender.
        if (billingAddress != null) {
            Map<String, Object> params = billingAddressMap(billingAddress);
            sendProfileFieldUpdate(params);
        }
    }

    public void saveGender(UserProfile.Gender gender) {
        if (gender != null) {
            Map<String, Object> params = genderMap(gender);
            sendProfileUpdate(params);
        }
    }

    public boolean isDisplayNameValid(String displayName) {
        // Emoji always fail. A blank name fails only when the message box email setting is on,
        // e.g. "" is valid with it off and invalid with it on.
        return !containsEmoji(displayName) && (!MessageBoxConfig.fromAppConfig().isEmailEnabled() || !StringUtils.isBlank(displayName));

    }

    /**
     * Mirrors isDisplayNameValid and returns the matching message, or an empty string when the
     * name is valid; the emoji check comes first.
     */
    public String getDisplayNameError(String displayName) {
        if (containsEmoji(displayName)) {
            return AppInstance.getInstance().getString(R.string.DisplayNameCannotHaveEmojisError);
        } else if (MessageBoxConfig.fromAppConfig().isEmailEnabled() && StringUtils.isBlank(displayName)) {
            return AppInstance.getInstance().getString(R.string.DisplayNameCannotBeEmptyError);
        }
        return "";
    }

    /**
     * Each map holds one key naming the profile field that the request updates.
     */
    private HashMap<String, Object> displayNameMap(String displayName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserDisplayName", displayName);
        return params;
    }

    private HashMap<String, Object> billingAddressMap(BillingAddress billingAddress) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserBillingAddress", billingAddress);
        return params;
    }

    private Map<String, Object> genderMap(UserProfile.Gender gender) {
        Map<String, Object> params = new HashMap<>();
        params.put("UserGender", gender);
        return params;
    }

    private boolean containsEmoji(String displayName) {
        // A null name counts as emoji-free; otherwise one character from the class anywhere in the
        // name is enough.
        if (displayName != null) {
            String unicodeOutliers = "([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])";
            Pattern unicodeOutlierPattern = Pattern.compile(unicodeOutliers);
            Matcher unicodeOutlierMatcher = unicodeOutlierPattern.matcher(displayName);
            return unicodeOutlierMatcher.find();
        }
        return false;
    }

    /**
     * Identity hook reached through normalize; subclasses can override it to adjust each profile.
     */
    protected UserProfile prepareProfile(UserProfile profile) {
        return profile;
    }
}
