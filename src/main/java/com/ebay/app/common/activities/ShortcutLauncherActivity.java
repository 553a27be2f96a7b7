package com.ebay.app.common.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ebay.app.common.shortcuts.AppShortcutManager;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.indexing.DeepLinkUriHelper;
import com.ebay.app.search.models.SearchParameters;

/**
 * This activity handles shortcuts by first converting them into a deep link then using DeepLinkActivity to pull it
 * off. It does not do any tracking as this is done inside the shortcuts manager and does not need to be performed here.
 */
public class ShortcutLauncherActivity extends DeepLinkActivity {

    @Override
    protected void handleIntent(Intent intent) {
        applyShortcut(intent);
    }

    /**
     * Applies a shortcut in the form of a deep link to the given intent.
     * @param intent The intent to apply the deep link to.
     */
    private void applyShortcut(Intent intent) {
        Uri uri = intent.getData();
        // Without a data URI the intent is left unchanged.
        if (uri == null)
            return;

        // The URI host acts as the shortcut id for tracking, for args and for the search check.
        String host = uri.getHost();
        Bundle args = new Bundle();

        // Bring the instance of the shortcut manager.
        AppShortcutManager shortcutManager = AppShortcutManager.getInstance(AppInstance.getInstance());

        // Record that the shortcut has been opened
        shortcutManager.trackShortcutOpened(host);
        // The shortcut id goes into the same args bundle that is passed on to the target activity.
        shortcutManager.putShortcutId(args, host);

        // Is it a search shortcut? If it is we will need to pull the data and apply it to the search parameters.
        if (shortcutManager.isSearchShortcut(host)) {
            // Only search shortcuts get a "search-parameters" entry.
            DeepLinkUriHelper helper = new DeepLinkUriHelper();
            SearchParameters searchParameters = helper.parseSearchParameters(uri);
            args.putParcelable("search-parameters", searchParameters);
        }

        // Get the activity target for the shortcut.
        String targetActivityName = shortcutManager.getTargetActivityName(uri);
        // Same keys as AdDeepLinkActivity, so both produce extras of the same shape.
        Bundle extras = new Bundle();
        extras.putString("activity", targetActivityName);
        extras.putBundle("args", args);
        extras.putBoolean("com.ebay.app.DeepLink", true);
        intent.putExtras(extras);
    }
}
