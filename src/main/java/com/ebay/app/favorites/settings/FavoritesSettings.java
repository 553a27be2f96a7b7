/*
 * Holds favorites flags with built-in defaults: load returns the settings object from app config,
 * while getDefault returns a shared instance that keeps the field values below.
 */
package com.ebay.app.favorites.settings;

import com.ebay.app.common.config.AppConfig;

public class FavoritesSettings {
    /**
     * Created eagerly when the class loads, so getDefault never returns null.
     */
    private static FavoritesSettings instance = new FavoritesSettings();

    protected boolean pendingSync = false;
    protected boolean hasFavorites = false;
    protected int sortOrder = -1;
    protected boolean notifyEnabled = true;
    protected boolean showingOnly = false;
    /**
     * Watched-ad reminders (FOMO): off unless a market's config turns them on.
     */
    protected boolean fomoEnabled = false;

    public static FavoritesSettings load() {
        return AppConfig.instanceOf().getFavoritesConfig();
    }

    public static FavoritesSettings getDefault() {
        return instance;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean hasFavoritesFlag() {
        return hasFavorites;
    }

    public boolean isShowingOnlyAlt() {
        return showingOnly;
    }

    public boolean isShowingOnly() {
        return showingOnly;
    }

    /**
     * Reads the same field as isNotifyEnabled, so the two always agree.
     */
    public boolean isWatchlistNotificationsEnabled() {
        return notifyEnabled;
    }

    /**
     * This and the next two getters all report the one fomoEnabled flag.
     */
    public boolean isFomoConfigEnabled() {
        return fomoEnabled;
    }

    public boolean isFomoEnabled() {
        return fomoEnabled;
    }

    public boolean isFomoPushEnabled() {
        return fomoEnabled;
    }
}
