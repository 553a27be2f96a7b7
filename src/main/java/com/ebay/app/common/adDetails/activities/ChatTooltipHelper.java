/*
 * Decides whether the ad details screen shows a chat tooltip and handles the watchlist toggle. It
 * reads login state, message box config, watchlist contents and shared preferences, and leaves all
 * UI work to VipAdDetailsActivity. Each time the tooltip is shown, the activity's display counter
 * is incremented, so tooltipShownEnoughTimes can eventually stop it.
 */
package com.ebay.app.common.adDetails.activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.favorites.cache.WatchlistCache;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.userAccount.UserAccountManager;

/**
 * Helper class for {@link VipAdDetailsActivity}.
 */
class ChatTooltipHelper {

    private VipAdDetailsActivity activity;

    /**
     * Holds the ChatTooltipDisplayCount entry written when the tooltip is dismissed.
     */
    private SharedPreferences preferences;
    private MessageBoxConfig messageBoxConfig;
    private UserAccountManager userManager;
    private WatchlistCache favoritesManager;

    ChatTooltipHelper(VipAdDetailsActivity activity) {
        this(activity, PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance()), MessageBoxConfig.fromAppConfig(),
                UserAccountManager.getInstance(), WatchlistCache.getInstance());
    }

    public ChatTooltipHelper(VipAdDetailsActivity activity, SharedPreferences preferences, MessageBoxConfig config,
                             UserAccountManager userManager, WatchlistCache favoritesManager) {
        this.activity = activity;
        this.preferences = preferences;
        messageBoxConfig = config;
        this.userManager = userManager;
        this.favoritesManager = favoritesManager;
    }

    /**
     * The tooltip is shown only to logged-out users, on a non-null ad that is neither a jobs ad
     * nor an auto dealer ad, has chat enabled, when the config reports jobs ads hidden and the
     * display limit is not reached. Failing any one of these hides it.
     */
    void updateTooltip(Ad ad) {
        boolean canDisplay = !userManager.isLoggedIn()
                && ad != null
                && !ad.isJobsAd()
                && !ad.isAutoDealerAd()
                && ad.isChatEnabledForThisAd()
                && messageBoxConfig.isJobsAdsHidden()
                && !activity.tooltipShownEnoughTimes();

        if (canDisplay) {
            activity.setTooltipText(activity.generateTooltipText());
            activity.showChatTooltipDelayed();
            activity.incrementTooltipDisplayCounter();
        } else {
            activity.hideChatTooltip();
        }
    }

    /**
     * Stores the config's getMaxCannedResponses value as the display count; apply writes it
     * asynchronously.
     */
    private void saveTooltipCount() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("ChatTooltipDisplayCount", messageBoxConfig.getMaxCannedResponses());
        editor.apply();
    }

    void dismiss() {
        saveTooltipCount();
        // Hide it
        activity.hideChatTooltip();
    }

    /**
     * Adds the ad to the watchlist, or removes it if it is already there.
     *
     * @param ad the ad to toggle
     */
    public void onWatchlistToggled(Ad ad) {
        // if already in favorites then remove, otherwise add to favorites if the limit allows it
        if (favoritesManager.contains(ad)) {
            // remove from watchlist
            favoritesManager.deleteAd(ad);
            activity.notifyApptentiveWatchlistEvent("Watchlist_Delete");
        } else if (favoritesManager.canAddMoreAds()) { // Add to watchlist
            // The pending source 1 and the last page view name are recorded before addAd.
            favoritesManager.setPendingSourceAndPosition(1, AnalyticsUtils.getLastPageViewName());
            favoritesManager.addAd(ad);
            activity.notifyApptentiveWatchlistEvent("Watchlist_Add");
        }
        // Runs on every toggle, including when the watchlist is full and nothing was added.
        activity.updateFavoriteMenuItemVisibility();
    }
}
