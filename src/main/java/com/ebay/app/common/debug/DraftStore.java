package com.ebay.app.common.debug;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.postAd.models.DraftAd;
import com.ebay.core.logging.Logger;
import com.google.gson.GsonBuilder;

import java.util.Set;

/**
 * This class acts as temporary storage and retrieval for Ad model objects that represents a draft,
 * basically all it does save an ad in shared prefs with a name and then load it.
 */
public class DraftStore {

    private static final String TAG = Logger.tagFor(DraftStore.class);

    /**
     * List all the drafts saved by name, these names can then be used to load the drafts.
     * @return The names of all the saved drafts.
     */
    public static String[] listDrafts() {
        // Every key in the DebugDrafts file is a draft name. With no drafts this returns an empty
        // array.
        Set<String> keys = preferences().getAll().keySet();
        return keys.toArray(new String[keys.size()]);
    }

    /**
     * Clear all drafts from shared prefs.
     */
    public static void clearDrafts() {
        // apply writes asynchronously. Only the draft file is wiped, not other preferences.
        preferences().edit().clear().apply();
        ViewUtils.showToast("Drafts cleared", Toast.LENGTH_SHORT);
    }

    /**
     * Save a draft with a name, the name can then be used to load the ad back.
     * @param name The name to save the draft under.
     * @param ad The ad to save.
     */
    public static void saveDraft(String name, Ad ad) {
        // A null or empty name, or a null ad, saves nothing.
        if (TextUtils.isEmpty(name) || ad == null) {
            ViewUtils.showToast("Draft *not* saved", Toast.LENGTH_SHORT);
        }
        else {
            // A draft saved under an existing name replaces that draft.
            preferences().edit().putString(name, new GsonBuilder().create().toJson(ad)).apply();
            ViewUtils.showToast("Draft saved", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Retrieve a previously saved draft and load it in the ad singleton manager.
     * @param name The name of the draft to load.
     * @return boolean indicating success or failure.
     */
    public static boolean loadDraft(String name) {
        // readDraft already turns parse errors into null, so this catch covers failures while
        // handing the ad to DraftAd.
        try {
            Ad ad = readDraft(name);
            if (ad != null) {
                DraftAd.getInstance().saveDraft(ad);
                ViewUtils.showToast("Draft loaded", Toast.LENGTH_SHORT);
                return true;
            }
        }
        catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "Failed to load draft", e);
        }

        // An unknown name, unparseable JSON and thrown errors all end here with a toast.
        ViewUtils.showToast("Could not load draft", Toast.LENGTH_SHORT);
        return false;
    }

    /**
     * Get an ad object out of shared prefs.
     * @param name The name to read out and parse the draft from.
     * @return The parsed ad, or null if it could not be parsed.
     */
    private static Ad readDraft(String name) {
        try {
            return new GsonBuilder().create().fromJson(preferences().getString(name, ""), Ad.class);
        }
        catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "Failed to load draft", e);
            return null;
        }
    }

    /**
     * Get the shared prefs file that holds the debug drafts.
     * @return The shared prefs for the debug drafts.
     */
    private static SharedPreferences preferences() {
        // A separate file keeps debug drafts apart from other preferences, so clear() and getAll()
        // touch only drafts.
        return AppInstance.getInstance().getSharedPreferences("DebugDrafts", Context.MODE_PRIVATE);
    }
}
