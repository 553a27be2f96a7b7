package com.ebay.app.search.savedSearch.push.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.ebay.app.common.utils.AppInstance;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved search alerts that arrived and were not opened yet, oldest first, kept in the app's
 * preferences so that one notification can sum them up. Opening the saved searches clears them.
 */
public class SavedSearchNotificationStore {

    private static final String PREFERENCES = "SavedSearchNotificationStore";
    private static final String KEY_ALERTS = "alerts";

    private SharedPreferences preferences() {
        return AppInstance.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Records the alert's message and returns the messages of all unopened alerts, this one last.
     * A second alert with the same id replaces the first.
     */
    public List<String> recordAlert(String alertId, String messageBody) {
        JSONArray stored = read();
        JSONArray updated = new JSONArray();
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < stored.length(); i++) {
            JSONArray entry = stored.optJSONArray(i);
            if (entry != null && !alertId.equals(entry.optString(0))) {
                updated.put(entry);
                bodies.add(entry.optString(1));
            }
        }
        JSONArray entry = new JSONArray();
        entry.put(alertId);
        entry.put(messageBody);
        updated.put(entry);
        bodies.add(messageBody);
        preferences().edit().putString(KEY_ALERTS, updated.toString()).apply();
        return bodies;
    }

    public void clearSavedSearches() {
        preferences().edit().remove(KEY_ALERTS).apply();
    }

    private JSONArray read() {
        try {
            return new JSONArray(preferences().getString(KEY_ALERTS, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
