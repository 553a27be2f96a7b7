/*
 * Holds the shared profile-loading and formatting logic for views that show a user header, typed
 * by the view class. A caller names the user through setAd, setUserId or startListening, and each
 * records userId and registers profileListener with the UserProfileManager before a fetch or
 * refresh. When a profile for that id arrives, onProfileLoaded either stores it at once or,
 * depending on a config flag, first asks AdListCache for the user's ads so that adListListener can
 * attach the active ad count. Storing a profile posts updateView to the view. Subclasses implement
 * updateView, onStart and onStop, and setActive drives them and drops both listeners on stop.
 */
package com.ebay.app.userAccount.views.profile;

import android.net.Uri;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.events.UserProfileEvent;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AdList;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.RepositoryListener;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.utils.ConnectivityChecker;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.ResourceProvider;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.search.cache.AdListCache;
import com.ebay.app.search.cache.SearchAdListListener;
import com.ebay.app.userAccount.SellerInfoFormatter;
import com.ebay.app.userAccount.UserAccountManager;
import com.ebay.app.userAccount.models.UserProfile;
import com.ebay.app.userAccount.views.ProfileHeaderView;
import com.ebay.core.logging.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Base presenter class holds all the logic for profile display
 */
public abstract class BaseUserPresenter<V extends ProfileHeaderView> {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'z'", Locale.getDefault());

    protected final V view;

    protected String userId;
    protected Ad ad;
    /**
     * Stays null until it is passed to a constructor, delivered by a load callback, or filled
     * lazily in getProfile; the getters below treat null as no data and return "", false or null.
     */
    private UserProfile profile;
    protected ResourceProvider context;
    private final SellerInfoFormatter userAccountConfig;
    protected UserProfileManager userProfileManager;
    protected AppConfig appConfig;
    protected PayPalConfig p2pPaymentsManager;
    protected final UserAccountManager accountManager;

    private boolean enabled = true;
    private ConnectivityChecker activityChecker;

    /**
     * Receives the ads belonging to this user and stores their total count in the profile
     */
    private SearchAdListListener.EmptySearchAdListListener adListListener = new SearchAdListListener.EmptySearchAdListListener() {

        /**
         * Callback for when the ads belonging to this user have been loaded.
         *
         * @param collectionId
         *            id of the user whose ads were loaded
         * @param adList
         *            - ads belonging to this user
         */
        @Override
        public void onLoaded(String collectionId, AdList adList) {
            // Accepts the result only when it belongs to the ad's owner (ids compared ignoring
            // case) or, when there is no ad, when a user is signed in; any other load is ignored
            // and the listener stays registered.
            if ((ad != null && StringUtils.equalsIgnoreCase(collectionId, ad.getUserId()))
                    || (accountManager.isLoggedIn() && ad == null)) {
                // Removed before handling so later loads in the shared cache no longer reach this
                // presenter.
                AdListCache.getInstance().removeListener(adListListener);
                UserProfile profile = userProfileManager.getProfileForUser(collectionId);
                if (profile == null) {
                    // With no cached profile, a blank one is created only to carry the ad count.
                    profile = new UserProfile();
                }
                profile.setActiveAdCount(adList.getTotalAds());
                setProfile(profile);
            }

        }
    };

    /**
     * Forwards every profile the manager loads to onProfileLoaded, which filters by userId.
     */
    RepositoryListener.RepositoryListenerAdapter<UserProfile> profileListener = new RepositoryListener.RepositoryListenerAdapter<UserProfile>() {

        @Override
        public void onLoaded(String key, UserProfile userProfile) {
            onProfileLoaded(key, userProfile);
        }
    };

    /**
     * Takes every collaborator directly; the shorter constructors fill the rest from singletons
     * and new instances.
     */
    protected BaseUserPresenter(V view, UserProfile profile, ResourceProvider context, SellerInfoFormatter userAccountConfig, UserProfileManager userProfileManager, AppConfig appConfig, PayPalConfig p2pPaymentsManager, UserAccountManager accountManager, ConnectivityChecker activityChecker) {
        this.view = view;
        this.profile = profile;
        this.context = context;
        this.userAccountConfig = userAccountConfig;
        this.userProfileManager = userProfileManager;
        this.appConfig = appConfig;
        this.p2pPaymentsManager = p2pPaymentsManager;
        this.accountManager = accountManager;
        this.activityChecker = activityChecker;
    }

    public BaseUserPresenter(V view, UserProfile profile, UserAccountManager accountManager, ResourceProvider context) {
        this(view, profile, accountManager, context, UserProfileManager.getInstance());
    }

    protected BaseUserPresenter(V view, UserProfile profile, UserAccountManager accountManager, ResourceProvider context, UserProfileManager userProfileManager) {
        this(view, profile, context, new SellerInfoFormatter(context), userProfileManager, AppConfig.instanceOf(), PayPalConfig.getInstance(), accountManager, new ConnectivityChecker());
    }

    public void setAd(Ad ad) {
        this.ad = ad;

        // Only an ad from another user that is not one of the two excluded ad types triggers a
        // fetch; a null ad, the signed-in user's own ad or an excluded type hides the view
        // instead.
        if (ad != null && !ad.belongsToSignedInUser() && !ad.isZipRecruiterAd() && !ad.isTreebayAd()) {
            loadUserProfile(UserProfileManager.getUserIdFromAd(ad), userProfileManager);
        } else {
            view.hide();
        }
    }

    /**
     * @param userId the user's id
     */
    public void setUserId(String userId) {
        this.userId = userId;
        // The result comes back through profileListener to onProfileLoaded, which drops any id
        // other than this one.
        loadUserProfile(userId, userProfileManager);
    }

    private void loadUserProfile(String userId, UserProfileManager userProfileManager) {
        // userId is set before the listener is added, so onProfileLoaded can match the result.
        this.userId = userId;
        userProfileManager.addListener(profileListener);
        userProfileManager.fetchProfile(userId);
    }

    public void startListening(UserProfileManager userProfileManager) {
        // Uses the signed-in account's id so that onProfileLoaded accepts the refreshed profile.
        userId = accountManager.getUserId();
        userProfileManager.addListener(profileListener);
        userProfileManager.refreshProfile();
    }

    public void setActive(boolean active) {
        if (active) {
            onStart();
        } else {
            // Both listeners are detached before onStop so no load callback reaches an inactive
            // presenter; activating again calls only onStart.
            userProfileManager.removeListener(profileListener);
            AdListCache.getInstance().removeListener(adListListener);
            onStop();
        }
    }

    public String getDisplayNameOrFallback() {
        String displayName = getDisplayName();
        // A null or empty name falls back; e.g. a display name of "" returns getDefaultName's
        // value.
        return displayName == null || displayName.isEmpty() ? getDefaultName() : displayName;
    }

    private String getDefaultName() {
        // Without email verification the fallback is itself "", so callers can still receive an
        // empty name.
        return appConfig.isEmailVerified() ? context.getString(R.string.AppUser, context.getString(R.string.app_name)) : "";
    }

    protected abstract void onStart();

    protected abstract void onStop();

    protected abstract void updateView();

    protected String getDisplayName() {
        return (profile != null) ? profile.getDisplayName() : "";
    }

    public String getEmail() {
        return (profile != null) ? profile.getUserEmail() : "";
    }

    protected boolean isEmailVerified() {
        return profile != null && this.profile.getEmailVerified();
    }

    protected boolean canUsePaypal() {
        // Needs both the app config flag and the profile's own accepts flag; either one false
        // gives false.
        return appConfig.isAdMultiSelectEnabled() && (profile != null && profile.getAcceptsPaypal());
    }

    boolean isPaypalLinked() {
        return profile != null && profile.isP2pPaypalLinked();
    }

    protected boolean hasRegistrationDate() {
        return profile != null && !StringUtils.isBlank(profile.getUserRegistrationDate());
    }

    protected String getFormattedRegistrationDate() {

        if (profile != null && profile.getUserRegistrationDate() != null) {
            return userAccountConfig.formatMemberSince(profile.getUserRegistrationDate());
        } else {
            return null;
        }
    }

    protected boolean isContactable() {
        // Email verification alone is enough; otherwise the result follows canUsePaypal, so a
        // config flag can change it for the same profile.
        return profile != null && (profile.getEmailVerified() || canUsePaypal());
    }

    protected String getResponseTime() {
        if (profile != null) {
            // Text from the profile wins; otherwise only a positive millisecond average is
            // formatted, and zero, negative or missing values give null.
            if (profile.getUserResponseTimeText() != null) {
                return profile.getUserResponseTimeText();
            } else if (profile.getAverageMessagingResponseTimeMS() != null && profile.getAverageMessagingResponseTimeMS() > 0) {
                return userAccountConfig.formatReplyTime(profile.getAverageMessagingResponseTimeMS());
            }
        }
        return null;
    }

    protected String getResponseRate() {
        // A rate of zero or below counts as absent and gives null rather than a formatted "0".
        if (profile != null && profile.getResponseRate() != null && profile.getResponseRate() > 0) {
            return userAccountConfig.formatResponseRate(profile.getResponseRate());
        } else {
            return null;
        }
    }

    public String getProfileImageUrl() {
       if(profile == null) {
          return null;
       }

        // The ad-type check comes before the profile's own image, so those ads always use the logo
        // URL.
        if (ad != null && ad.isCASAd()) {
            return profile.getCasVipLogoURL();
        }
        Uri profileImageUri = profile.getProfileImage();
        // A Uri image takes precedence over the plain URL string.
        return profileImageUri == null ? profile.getProfileImageUrl() : profileImageUri.toString();
    }

    protected String getEmailVerifiedText() {
        return profile != null && profile.getEmailVerified() ?
                context.getString(R.string.EmailVerified) :
                "";
    }

    public UserProfile getProfile() {
        // Filled lazily from the manager's cache when only the id is known; if that is still null,
        // null is returned and the lookup is tried again on the next call.
        if (profile == null && userId != null) {
            profile = userProfileManager.getProfileForUser(userId);
        }
        return profile;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;

        // A redraw is scheduled unless the view's activity is gone.
        if(!MiscUtils.isActivityGone(view.getContext())) {
            scheduleUpdate();
        }
    }

    public Ad getAd(){
        return ad;
    }

    String getUserIdOrNull () {
        // Prefers the id set by a caller over the one stored in the profile.
        if (userId != null)
            return userId;
        else if (profile != null)
            return profile.getUserId();
        else
            return null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // posts updateView() to the view's message queue
    final void scheduleUpdate() {
        view.post(new Runnable() {
            @Override
            public void run () {
                updateView();
            }
        });
    }

    /**
     * Returns the number of active ads of this user.
     *
     * @return null if not applicable or the number of active ads
     */
    protected Integer getActiveAdCount() {
        if (profile != null) {
            Integer numberOfActiveAds = profile.getActiveAdCount();
            // Zero or negative counts become null, e.g. 0 gives null and 3 gives 3, so callers can
            // skip showing a count.
            return (numberOfActiveAds == null || numberOfActiveAds <= 0) ? null : numberOfActiveAds;
        }
        return null;
    }

    public void onProfileLoaded(String collectionId, UserProfile userProfile) {
        // Compares ignoring case with the id most recently requested; results for other users
        // leave the listener attached and change nothing.
        if (StringUtils.equalsIgnoreCase(userId, collectionId)) {
            // Detached after the first match so later profile loads do not replace this one.
            userProfileManager.removeListener(profileListener);
            //Post an event for user profile loaded
            EventBus.getDefault().post(new UserProfileEvent(userProfile));

            // With the flag set the profile shows at once; otherwise display waits until
            // adListListener adds the active ad count and calls setProfile.
            if (appConfig.isDeleteAllowed()) {
                setProfile(userProfile);
            } else {
                AdListCache.getInstance().addListener(adListListener);
                // Asks for the ad owner's ads when an ad is set, else for userId, which matches
                // the id that adListListener checks.
                AdListCache.getInstance().loadAds(ad != null ? ad.getUserId() : userId);
            }
        }
    }

}
