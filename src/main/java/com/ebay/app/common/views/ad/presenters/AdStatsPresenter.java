/*
 * Fills an AdStats view from an Ad, with AppConfig flags deciding which figures appear. Rank is
 * set only for active ads when location is visible, page number only for guest accounts, and
 * favorites count only when the favorites flag is on. Reply and view counts are always set.
 */
package com.ebay.app.common.views.ad.presenters;

import android.view.View;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.views.ad.AdStats;

/**
 * Helper class for controlling view output of Ad Stats object on a view.
 */

public class AdStatsPresenter {
    private AppConfig config;
    private AdStats stats;

    /**
     * Uses the AppConfig.instanceOf() singleton, while the private constructor takes the config
     * directly.
     */
    public AdStatsPresenter(AdStats stats) {
        this(AppConfig.instanceOf(), stats);
    }

    private AdStatsPresenter(AppConfig config, AdStats stats) {
        this.config = config;
        this.stats = stats;
    }

    public void present(final Ad ad) {
        updateStats(ad);
    }

    private void updateStats(Ad ad) {
        // A false flag skips the setter, and this method does not clear that field.
        if (config.isLocationVisible() && ad.isActive()) {
            stats.setAdRank(ad.getDisplayAdRank());
        }

        if (config.isGuestAccount()) {
            stats.setPageNumber(ad.getDisplayAdPageNumber());
        }

        if (config.getFavoritesConfig().hasFavoritesFlag()) {
            stats.setFavoritesCount(ad.getDisplayAdWatchlistCount());
        }

        stats.setAdReplyCount(ad.getDisplayAdReplyCount());
        stats.setAdViewCount(ad.getDisplayAdViewCount());
        // Runs on every call, so a hidden stats view becomes visible after present.
        stats.setVisibility(View.VISIBLE);
    }
}
