/*
 * Drawer entry that opens SavedSearchActivity with an icon badge. Its count comes from the
 * saved-search manager's current snapshot: 1 when that snapshot reports updates, otherwise 0.
 */
package com.ebay.app.common.models;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.search.savedSearch.activities.SavedSearchActivity;
import com.ebay.app.search.savedSearch.manager.SavedSearchManager;
import com.ebay.app.search.savedSearch.models.SavedSearchList;

public class SavedSearchDrawerMenuItem extends DrawerMenuItem {
    public SavedSearchDrawerMenuItem() {
        super(SavedSearchActivity.class,
              R.string.SavedSearch,
              R.drawable.ic_bookmark,
              BadgeType.ICON,
              0);
        mAnalyticsLabelWhenNotLoggedIn = "Burger";
        mAnalyticsCategory = "SavedSearch";
        SavedSearchList snapshot = SavedSearchManager.getInstance().getSnapshot();
        // With no snapshot yet, mCount keeps whatever value the superclass gave it.
        if(snapshot != null) {
            mCount = snapshot.hasUpdates() ? 1 : 0;
        }
    }

    /**
     * Indicates whether this item should be enabled or not.
     *
     * @return true if the Saved Searches should be enabled, false otherwise.
     */
    @Override
    public boolean isEnabled() {
        // Enabled exactly when the app config reports compact mode; nothing else is consulted.
        return AppConfig.instanceOf().isCompact();
    }
}
