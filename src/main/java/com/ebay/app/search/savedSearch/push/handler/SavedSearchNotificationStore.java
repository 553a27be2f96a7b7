/*
 * Keeps the message bodies of saved-search alerts in a preferences file keyed by alert id, so
 * repeated pushes can be grouped and counted. It also clears those bodies together with the posted
 * notification.
 */
package com.ebay.app.search.savedSearch.push.handler;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.ebay.app.common.utils.AppInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SavedSearchNotificationStore {

    public void clearSavedSearches() {
        NotificationManager notificationManager = (NotificationManager) AppInstance.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the same id 10000000 that the notification handler posts under.
        notificationManager.cancel(10000000);
        SharedPreferences preferences = AppInstance.getInstance().getSharedPreferences("SAVED_SEARCH_PREF_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.clear();
        prefsEditor.apply();
    }

    public List<String> recordAlert(String alertId, String messageBody) {
        SharedPreferences sharedPreferences = AppInstance.getInstance().getSharedPreferences("SAVED_SEARCH_PREF_KEY", Context.MODE_PRIVATE);
        Map<String, ?> prefsMap = sharedPreferences.getAll();
        List<String> items = new ArrayList<>(prefsMap.size());

        // An alert id that is already stored is not written or added again, so a repeated push
        // leaves the count unchanged.
        if (!prefsMap.containsKey(alertId)) {
            items.add(messageBody);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(alertId, messageBody);
            editor.apply();
        }

        Set<String> prefsKeys = prefsMap.keySet();
        // Appends the bodies read before the write, in the map's unsorted key order. For a new
        // alert with two already stored, the result has three entries, with the new body first.
        for (String key : prefsKeys) {
            items.add(prefsMap.get(key).toString());
        }
        return items;
    }

}
