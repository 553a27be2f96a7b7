package com.ebay.app.common.shortcuts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.home.activities.HomeActivity;
import com.ebay.app.indexing.DeepLinkUriHelper;
import com.ebay.app.myAds.activities.MyAdsActivity;
import com.ebay.app.postAd.activities.PostActivity;
import com.ebay.app.search.activities.SearchAdListActivity;
import com.ebay.app.search.browse.activities.BrowseAdListActivity;
import com.ebay.core.logging.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Instances of this class are used to add/update the dynamic launcher shortcuts of the application
 * and to track their use.
 */

// Shortcuts are available from API Level 25
@TargetApi(Build.VERSION_CODES.N_MR1)
public class AppShortcutManager {
    /**
     * Created on the first getInstance call. The AppInstance passed to later calls is ignored.
     */
    private static volatile AppShortcutManager instance;
    private final ShortcutFactory factory;
    private final ShortcutAnalytics analytics;

    /**
     * Returns an instance of {@link AppShortcutManager}. If the current API level is below 25,
     * the shortcut methods no-op.
     *
     * @param appInstance Application instance
     * @return AppShortcutManager instance
     */
    public static AppShortcutManager getInstance(AppInstance appInstance) {
        if (instance == null) {
            synchronized (AppShortcutManager.class) {
                if (instance == null) {
                    final ShortcutFactory shortcutFactory = new ShortcutFactory(appInstance);
                    final DeepLinkUriHelper deepLinkUriHelper = new DeepLinkUriHelper();
                    final ShortcutAnalytics shortcutAnalytics = new ShortcutAnalytics();
                    instance = new AppShortcutManager(deepLinkUriHelper, shortcutFactory, shortcutAnalytics);
                }
            }
        }
        return instance;
    }

    AppShortcutManager(DeepLinkUriHelper uriParser, ShortcutFactory factory, ShortcutAnalytics analytics) {
        this.factory = factory;
        this.analytics = analytics;
        this.uriParser = uriParser;
    }

    private final DeepLinkUriHelper uriParser;

    /**
     * Refresh the dynamic shortcuts
     */
    public void refreshShortcuts() {
        if (factory.isSupported()) {
            // The number of dynamic shortcuts the platform still holds decides between a full
            // reset and topping up.
            int dynamicShortcutCount = factory.getShortcutManager().getDynamicShortcuts().size();
            syncShortcuts(dynamicShortcutCount);
        }
    }

    /**
     * Reset the shortcuts to default
     */
    public void updateDefaultShortcuts() {
        // updateShortcuts only refreshes shortcuts whose ids already exist. It adds none that are
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            List<ShortcutInfo> shortcuts = buildDefaultShortcuts();
            updateShortcuts(shortcuts);
        }
    }

    /**
     * Syncs the current shortcuts based on the number of dynamic shortcuts:
     * o When we have less dynamic shortcuts than the number available:
     * o Add any unpinned shortcuts
     * o If there are no dynamic shortcuts left:
     * o Reset the shortcuts
     *
     * @param dynamicShortcutCount Total count of all dynamic shortcuts
     */
    void syncShortcuts(int dynamicShortcutCount) {
        // Package-visible and callable directly, so it repeats the API-level guard.
        if (!factory.isSupported()) {
            return;
        }

        // With the three known ids: 0 left -> replace all with the defaults; 1 or 2 -> add back
        // the missing ones; 3 -> nothing.
        boolean allShortcutsRemoved = dynamicShortcutCount == 0;
        boolean someShortcutsRemoved = dynamicShortcutCount < factory.getShortcutCount();

        if (allShortcutsRemoved) {
            List<ShortcutInfo> defaultShortcuts = buildDefaultShortcuts();
            setShortcuts(defaultShortcuts);
        } else if (someShortcutsRemoved) {
            List<ShortcutInfo> unpinnedShortcuts = buildUnpinnedShortcuts();
            addShortcuts(unpinnedShortcuts);
        }
    }

    /**
     * Set the dynamic shortcuts
     *
     * @param shortcuts List of shortcuts
     */
    public void setShortcuts(List<ShortcutInfo> shortcuts) {
        if (!factory.isSupported()) {
            return;
        }
        factory.getShortcutManager().setDynamicShortcuts(shortcuts);
    }

    /**
     * Add more dynamic shortcuts
     *
     * @param unpinnedShortcuts List of shortcuts
     */
    void addShortcuts(List<ShortcutInfo> unpinnedShortcuts) {
        if (!factory.isSupported()) {
            return;
        }
        factory.getShortcutManager().addDynamicShortcuts(unpinnedShortcuts);
    }

    /**
     * Update the existing shortcuts
     *
     * @param shortcuts List of shortcuts
     */
    void updateShortcuts(List<ShortcutInfo> shortcuts) {
        if (!factory.isSupported()) {
            return;
        }
        factory.getShortcutManager().updateShortcuts(shortcuts);
    }

    /**
     * Handle the intent triggered by tapping the shortcut
     *
     * @param bundle Bundle from the intent
     */
    public void handleShortcutIntent(Bundle bundle) {
        // The id arrives in the extra written by putShortcutId. A missing bundle or extra leaves
        // it null, which isValidShortcut rejects.
        String shortcutId = null;
        if (bundle != null) {
            shortcutId = bundle.getString("EcgShortcuts_Extra_ShortcutId");
        }
        if (factory.isSupported() && factory.isValidShortcut(shortcutId)) {
            assert shortcutId != null; // We can assume that shortcutId is not null after checking for validity.
            // These record the "Opened" events. trackShortcutOpened records the matching "Begin"
            // events.
            switch (shortcutId) {
                case "shortcutsearch":
                    analytics.trackSearchAdsOpened();
                    break;
                case "shortcutpost":
                    analytics.trackPostAdOpened();
                    break;
                case "shortcutmyads":
                    analytics.trackMyAdsOpened();
                    break;
            }
        }
    }

    /**
     * Tracks the shortcut id that was tapped
     *
     * @param shortcutId Id of the shortcut
     */
    public void trackShortcutOpened(String shortcutId) {
        if (factory.isSupported() && factory.isValidShortcut(shortcutId)) {
            assert shortcutId != null;
            switch (shortcutId) {
                case "shortcutsearch":
                    analytics.trackSearchAdsBegin();
                    break;
                case "shortcutpost":
                    analytics.trackPostAdBegin();
                    break;
                case "shortcutmyads":
                    analytics.trackMyAdsBegin();
                    break;
            }
        }
    }

    /**
     * Simple utility to set the shortcut ID within the bundle passed into the activity
     *
     * @param bundle Bundle to push in the shortcut ID
     * @param id     ID of the shortcut
     */
    public void putShortcutId(Bundle bundle, String id) {
        // Blank or unknown ids are not written, so handleShortcutIntent later finds no id. The
        // bundle must be non-null whenever the id is valid.
        if (factory.isSupported() && factory.isValidShortcut(id)) {
            bundle.putString("EcgShortcuts_Extra_ShortcutId", id);
        }
    }

    /**
     * Builds a specific type of shortcut
     *
     * @param shortcutId Id of the shortcut (e.g. shortcutpost)
     * @return builder carrying the labels for the shortcut
     */
    ShortcutInfo.Builder getShortcutBuilder(String shortcutId) {
        ShortcutInfo.Builder builder;
        // Only the three known ids are accepted, so every id in getShortcutIds must have a case
        // here.
        switch (shortcutId) {
            case "shortcutpost":
                builder = factory.getPostBuilder();
                break;
            case "shortcutmyads":
                builder = factory.getMyAdsBuilder();
                break;
            case "shortcutsearch":
                builder = factory.getSearchBuilder();
                break;
            default:
                throw new IllegalArgumentException("Invalid shortcut id to build shortcut labels");
        }
        return builder;
    }

    /**
     * Builds a intent for the Android shortcut
     *
     * @param shortcutId Id of the shortcut
     * @param urlScheme  Uri scheme of the application's deep links
     * @return VIEW intent targeting the shortcut's deep link uri
     */
    Intent buildShortcutIntent(String shortcutId, String urlScheme) {
        Uri uri;
        switch (shortcutId) {
            case "shortcutpost":
                uri = Uri.parse(urlScheme + "://" + "shortcutpost");
                break;
            case "shortcutmyads":
                uri = Uri.parse(urlScheme + "://" + "shortcutmyads");
                break;
            case "shortcutsearch":
                uri = Uri.parse(urlScheme + "://" + "shortcutsearch");
                break;
            default:
                throw new IllegalArgumentException("Invalid shortcut id to build shortcut target");
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Returns the activity for a given deep link shortcut uri
     *
     * @param shortcutUri Parameters that comprise a uri of a shortcut
     * @return Corresponding activity to the shortcut id
     */
    public String getTargetActivityName(Uri shortcutUri) {
        // HomeActivity is returned by default

        String targetActivityName = HomeActivity.class.getName();

        // The host is the shortcut id. A missing, blank or unknown host falls back to
        // HomeActivity.
        String shortcutId = shortcutUri.getHost();

        if (!factory.isValidShortcut(shortcutId)) {
            return targetActivityName;
        }

        switch (shortcutId) {
            case "shortcutpost":
                targetActivityName = PostActivity.class.getName();
                break;
            case "shortcutmyads":
                targetActivityName = MyAdsActivity.class.getName();
                break;
            case "shortcutsearch":
                // A search shortcut without a keyword opens browsing; one with a keyword opens
                // search results.
                if (TextUtils.isEmpty(uriParser.parseSearchParameters(shortcutUri).getKeyword())) {
                    targetActivityName = BrowseAdListActivity.class.getName();
                } else {
                    targetActivityName = SearchAdListActivity.class.getName();
                }
                break;
        }
        return targetActivityName;
    }

    public boolean isSearchShortcut(String shortcutId) {
        return "shortcutsearch".equals(shortcutId);
    }

    /**
     * Builds the default shortcuts
     *
     * @return Default List if shortcuts
     */
    private List<ShortcutInfo> buildDefaultShortcuts() {
        List<String> defaultShortcutIds = factory.getShortcutIds();
        return buildShortcuts(defaultShortcutIds);
    }

    /**
     * Will check to see if there are any unpinned dynamic shortcuts. Will
     * compare to the total number of available shortcuts and builds a list
     * of ShortcutInfos for each unpinned shortcut.
     *
     * @return A list of the unpinned shortcuts.
     */
    private List<ShortcutInfo> buildUnpinnedShortcuts() {
        // Work on a copy so the factory's list of known ids stays intact
        List<String> allShortcutIds = new ArrayList<>(factory.getShortcutIds());

        // Every id still among the dynamic shortcuts is dropped, leaving the missing ones. E.g. if
        // only shortcutsearch remains, shortcutpost and shortcutmyads are rebuilt.
        for (ShortcutInfo activePinnedShortcut : factory.getShortcutManager().getDynamicShortcuts()) {
            String activePinnedShortcutId = activePinnedShortcut.getId();
            if (!StringUtils.isBlank(activePinnedShortcutId)) {
                allShortcutIds.remove(activePinnedShortcutId);
            }
        }

        List<ShortcutInfo> unpinnedShortcuts = buildShortcuts(allShortcutIds);
        return unpinnedShortcuts;
    }

    /**
     * Builds the list of ShortcutInfo
     *
     * @param shortcutIds Set of shortcut Ids
     * @return List of shortcuts
     */
    private List<ShortcutInfo> buildShortcuts(List<String> shortcutIds) {
        HashMap<String, Integer> shortcutImageMap = factory.getShortcutIconMap();
        List<ShortcutInfo> shortcuts = new ArrayList<>(factory.getShortcutCount());

        for (String shortcutId : shortcutIds) {
            ShortcutInfo.Builder shortcutBuilder = getShortcutBuilder(shortcutId);
            // Every id in getShortcutIds has an entry in the icon map, so an icon is found for
            // each id built here.
            Integer iconId = shortcutImageMap.get(shortcutId);

            ShortcutInfo shortcut = shortcutBuilder
                    .setIcon(Icon.createWithResource(AppInstance.getInstance(), iconId))
                    .setIntent(buildShortcutIntent(shortcutId, factory.getUrlScheme()))
                    .build();
            shortcuts.add(shortcut);
        }
        return shortcuts;
    }

    /**
     * Builds the shortcut data and gives access to the platform's ShortcutManager.
     * Needs only the Context as a dependency.
     */
    static class ShortcutFactory {
        private final Context context;
        private final String urlScheme;
        private ShortcutManager shortcutManager;
        /**
         * The order sets priority: search, post, my ads. A new id needs matching cases in
         * getShortcutBuilder, buildShortcutIntent, getShortcutIconMap and getTargetActivityName,
         * or building it throws.
         */
        private final List<String> shortcutIds = new ArrayList<String>() {
            {
                add("shortcutsearch");
                add("shortcutpost");
                add("shortcutmyads");
            }
        };

        ShortcutFactory(Context context) {
            // The application context is kept, so the long-lived factory holds no Activity.
            this.context = context.getApplicationContext();
            this.urlScheme = context.getString(R.string.url_scheme);
        }

        /**
         * @return List of shortcut ids sorted by priority
         */
        List<String> getShortcutIds() {
            // Returns the live list. Callers that change it must copy it first, as
            // buildUnpinnedShortcuts does.
            return shortcutIds;
        }

        /**
         * @return Search Builder
         */
        ShortcutInfo.Builder getSearchBuilder() {
            return new ShortcutInfo.Builder(context, "shortcutsearch")
                    .setShortLabel(context.getString(R.string.search_shortcut_short_label))
                    .setLongLabel(context.getString(R.string.search_shortcut_long_label));
        }

        /**
         * @return Post Ad Builder
         */
        ShortcutInfo.Builder getPostBuilder() {
            return new ShortcutInfo.Builder(context, "shortcutpost")
                    .setShortLabel(context.getString(R.string.post_shortcut_short_label))
                    .setLongLabel(context.getString(R.string.post_shortcut_long_label));
        }

        /**
         * @return MyAds Builder
         */
        ShortcutInfo.Builder getMyAdsBuilder() {
            return new ShortcutInfo.Builder(context, "shortcutmyads")
                    .setShortLabel(context.getString(R.string.my_ads_shortcut_short_label))
                    .setLongLabel(context.getString(R.string.my_ads_shortcut_long_label));
        }

        /**
         * @return key-value mapping between shortcut ids and it's associated drawable
         */
        HashMap<String, Integer> getShortcutIconMap() {
            List<String> shortcutIds = getShortcutIds();
            HashMap<String, Integer> shortcutIconMap = new HashMap<>();
            for (String shortcutId : shortcutIds) {
                switch (shortcutId) {
                    case "shortcutpost":
                        shortcutIconMap.put("shortcutpost", R.drawable.app_shortcut_post_ad);
                        break;
                    case "shortcutmyads":
                        shortcutIconMap.put("shortcutmyads", R.drawable.app_shortcut_my_ads);
                        break;
                    case "shortcutsearch":
                        shortcutIconMap.put("shortcutsearch", R.drawable.app_shortcut_search_ads);
                        break;
                }
            }
            return shortcutIconMap;
        }

        boolean isValidShortcut(String shortcutId) {
            return !StringUtils.isBlank(shortcutId) && shortcutIds.contains(shortcutId);
        }

        String getUrlScheme() {
            return urlScheme;
        }

        int getShortcutCount() {
            return shortcutIds.size();
        }

        /**
         * @return true if the platform supports shortcuts
         */
        boolean isSupported() {
            // ShortcutManager exists from API 25 (N_MR1). Every ShortcutManager call in this class
            // sits behind this check.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
        }

        /**
         * Obtains the ShortcutManager on the first call and reuses it afterwards
         *
         * @return Instance of {@link ShortcutManager}
         */
        ShortcutManager getShortcutManager() {
            if (shortcutManager == null) {
                shortcutManager = context.getSystemService(ShortcutManager.class);
            }
            return shortcutManager;
        }
    }
}
