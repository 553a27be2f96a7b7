/*
 * Decides whether to remind the user to save a search, using three counters kept in shared
 * preferences together with app configuration and the recent-search history. Callers increment the
 * display, start and dismiss counts as those events happen, and can reset all three. The start and
 * dismiss counts can also be added to analytics labels.
 */
package com.ebay.app.search;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;
import com.ebay.app.search.recentSearch.cache.RecentSearchManager;

public class SaveSearchReminder {
    private static final String PREF_DISPLAY_NAME = "SaveSearchReminderDisplayCount";
    private static final String PREF_START_COUNT_NAME = "SaveSearchReminderStartCount";
    private static final String PREF_DISMISS_NAME = "SaveSearchReminderDismissCount";

    private SharedPreferences prefs;
    private AppConfig config;
    private RecentSearchManager recentSearches;

    private int displayLimit = 2;
    private int startLimit = 3;

    public SaveSearchReminder(SharedPreferences prefs, AppConfig config, RecentSearchManager recentSearches) {
        this.prefs = prefs;
        this.config = config;
        this.recentSearches = recentSearches;
    }

    public SaveSearchReminder() {
        this(PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance()), AppConfig.instanceOf(), RecentSearchManager.getInstance());
    }

    /**
     * Counters read as 0 until first written; each increment reads the current value and writes
     * that value plus one with apply.
     */
    public int getDisplayCount() {
        return prefs.getInt(PREF_DISPLAY_NAME, 0);
    }

    public void incrementDisplayCount() {
        prefs.edit().putInt(PREF_DISPLAY_NAME, getDisplayCount() + 1).apply();
    }

    public int getStartCount() {
        return prefs.getInt(PREF_START_COUNT_NAME, 0);
    }

    public void incrementStartCount() {
        prefs.edit().putInt(PREF_START_COUNT_NAME, getStartCount() + 1).apply();
    }

    public int getDismissCount() {
        return prefs.getInt(PREF_DISMISS_NAME, 0);
    }

    public void incrementDismissCount() {
        prefs.edit().putInt(PREF_DISMISS_NAME, getDismissCount() + 1).apply();
    }

    public void resetCounts() {
        prefs.edit().putInt(PREF_DISMISS_NAME, 0).apply();
        prefs.edit().putInt(PREF_START_COUNT_NAME, 0).apply();
        prefs.edit().putInt(PREF_DISPLAY_NAME, 0).apply();
    }

    /**
     * Returns true only if ad loading is allowed, the start count is below 3, the dismiss count is
     * below the display limit of 2, and the recent searches contain these parameters rebuilt with
     * redirect disabled. For example, start count 2 with dismiss count 1 passes both counters,
     * while a dismiss count of 2 returns false.
     */
    public boolean shouldShowReminder(SearchParameters parameters) {
        SearchParameters parametersNoRedirect = new SearchParametersFactory.Builder(parameters)
                .setAllowSearchRedirect(false)
                .build();

        return config.isAdLoadAllowed()
                && getStartCount() < startLimit
                && getDismissCount() < displayLimit
                && recentSearches.contains(parametersNoRedirect);
    }

    /**
     * With start count 2 and dismiss count 1, this sets the label SaveSearchNotificationClick=2,
     * then appends SaveSearchNotificationDecline=1, and returns the same builder.
     */
    public AnalyticsBuilder addCountLabels(AnalyticsBuilder builder) {
        builder.setLabel("SaveSearchNotificationClick=" + getStartCount());
        builder.appendLabel("SaveSearchNotificationDecline=" + getDismissCount());
        return builder;
    }
}
