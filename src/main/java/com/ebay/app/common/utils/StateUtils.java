/*
 * Stores app settings and small pieces of state in SharedPreferences. Most accessors go through
 * the private readX and writeX helpers, which work on the main preferences file. Those helpers
 * fetch the preferences from AppInstance on every call and write with apply(). Lists and maps,
 * such as recent locations and saved-search thumbnails, are kept as Gson JSON strings and
 * rewritten whole on each change. Search keywords live in a separate preferences file as one
 * comma-joined string, which a one-shot change listener trims after each append. The OAuth
 * response and the notification-unsubscribe flag live in the "LoginData" file.
 */
package com.ebay.app.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.ebay.app.common.analytics.CrashReportingTracker;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.userAccount.EcgOauthResponseSaveException;
import com.ebay.app.userAccount.models.OauthAuthentication;
import com.ebay.core.logging.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the storage and retrieval of cross-app state information that is effectively temporary consisting of
 * things like the user's stored search parameters and whatnot
 */
public class StateUtils {
	private static final String logTag = Logger.tagFor(StateUtils.class);

	// Preferences hold listeners weakly, so the pending trim listener is kept here.
	private static SharedPreferences.OnSharedPreferenceChangeListener keywordTrimListener;

	/**
	 * The constant names are what setLibertyConfigSource stores and getLibertyConfigSource
	 * returns, so renaming a constant leaves earlier stored values matching nothing.
	 */
	public enum LibertyConfigSource{
		Production,
		Local_Default
	}

	/**
	 * A null id never equals the current category id, so it reaches writeString, which removes the
	 * stored key; getBrowseCategoryId then returns null.
	 */
	public void setBrowseCategoryId(String id) {
		//don't save if it's a keyword search
		if (!CategoryManager.getCurrentCategoryId().equals(id)) {
			writeString("browseCategoryId", id);
		}
	}

	public boolean isLibertyTestMode() {
		return readBoolean("libertyTestMode", false);
	}

	public void setLibertyConfigSource(LibertyConfigSource value) {
		writeString("libertyConfigurationSource", value.toString());
	}

	/**
	 * Returns the stored constant name, or "Production" when nothing has been stored.
	 */
	public String getLibertyConfigSource() {
		return readString("libertyConfigurationSource", LibertyConfigSource.Production.toString());
	}

	public void setLibertyForceBackfill(boolean value) {
		writeBoolean("libertyForceBackfill", value);
	}

	public boolean isLibertyForceBackfill() {
		return readBoolean("libertyForceBackfill", false);
	}

	/**
	 * Both contact options default to true until something writes false.
	 */
	public boolean isUsePhoneContact() {
		return readBoolean("usePhoneContact", true);
	}

	public boolean isUseEmailContact() {
		return readBoolean("useEmailContact", true);
	}

	public String getBrowseCategoryId() {
		return readString("browseCategoryId", null);
	}

	/**
	 * Passing null removes the key, because writeString treats null as a removal.
	 */
	public void setSearchCategoryId(String categoryId) {
		writeString("searchCategoryId", categoryId);
	}

	public String getSearchCategoryId() {
		return readString("searchCategoryId", null);
	}

	/**
	 * The ids are joined into one comma-separated string, so an id that contains a comma reads
	 * back as two ids. An empty list stores an empty string instead of removing the key.
	 */
	public void setSearchLocationIds(List<String> searchLocationIds) {
		writeString("searchLocationId", TextUtils.join(",", searchLocationIds));
	}

	/**
	 * Only the first stored id is returned, in a new list: a stored "12,34" gives [12]. When
	 * splitCommaList yields nothing, an empty list is returned.
	 */
	public List<String> getSearchLocationIds() {
		List<String> locations = MiscUtils.splitCommaList(readString("searchLocationId", null));
		if (locations.size() > 0) {
			return new ArrayList<String>() {{
				add(locations.get(0));
			}};
		}
		
		return new ArrayList<>();
	}

	public void setHomeSearchLocationIds(List<String> homeSearchLocationIds) {
		writeString("homeSearchLocationId", TextUtils.join(",", homeSearchLocationIds));
	}

	/**
	 * Reads the home search key the same way getSearchLocationIds reads its own: first id only.
	 */
	public List<String> getHomeSearchLocationIds() {
		List<String> locations = MiscUtils.splitCommaList(readString("homeSearchLocationId", null));
		if (locations.size() > 0) {
			return new ArrayList<String>() {{
				add(locations.get(0));
			}};
		}

		return new ArrayList<>();
	}

	/**
	 * Keeps a list of at most five entries, most recent first. A null argument is ignored. An
	 * equal entry is moved to the front instead of being added twice, and the oldest entry is
	 * dropped past five. For example, [A,B,C,D,E] plus F gives [F,A,B,C,D], while [A,B,C,D,E] plus
	 * C gives [C,A,B,D,E].
	 */
	public void addRecentLocation(List<String> locationIds, String locationName) {
		if (locationIds == null || locationName == null) {
			return;
		}
		
		Pair<List<String>, String> newPair =
				new Pair<>(locationIds, locationName);
		
		List<Pair<List<String>, String>> recentLocations = getRecentLocations();
		
		Integer duplicatePosition = indexOfRecentLocation(newPair, recentLocations);
		if (duplicatePosition != null) {
			// intValue() selects List.remove(int), which removes by index; passing the Integer
			// itself would call remove(Object), which finds no Pair equal to an Integer and
			// removes nothing.
			recentLocations.remove(duplicatePosition.intValue());
		}
		
		recentLocations.add(0, newPair);
		
		// Only one entry was added, so one removal restores the limit of five when the stored list
		// held five or fewer.
		if (recentLocations.size() > 5) {
			recentLocations.remove((recentLocations.size() - 1));
		}

		writeRecentLocations("recentLocations", recentLocations);
	}

	/**
	 * Each put reads the whole JSON map, changes it and writes it back. A second put with the same
	 * hash replaces the earlier URL.
	 */
	public void putSavedSearchThumbnail(String hash, String imageUrl) {
		Map<String, String> thumbnails = getSavedSearchThumbnails();
		thumbnails.put(hash, imageUrl);
		writeStringMap("savedSearchThumbnails", thumbnails);
	}

	public void removeSavedSearchThumbnail(String hash) {
		Map<String, String> thumbnails = getSavedSearchThumbnails();
		thumbnails.remove(hash);
		writeStringMap("savedSearchThumbnails", thumbnails);
	}

	/**
	 * Returns null when the hash is unknown or when no map has been stored.
	 */
	public String getSavedSearchThumbnail(String hash) {
		Map<String, String> thumbnails = getSavedSearchThumbnails();
		return thumbnails.get(hash);
	}

	private Map<String, String> getSavedSearchThumbnails() {
		// A new HashMap default is created on every call, so callers can add to the returned map
		// even when nothing was stored yet.
		return readStringMap("savedSearchThumbnails", new HashMap<String, String>());
	}

	/**
	 * Calculates whether the given item exists in the given list.
	 *
	 * @param search the item to search for
	 * @param list the list to search in
	 *
	 * @return the index of the item in the list, or null if the item isn't in the list
	 */
	private Integer indexOfRecentLocation (Pair<List<String>, String> search, List<Pair<List<String>, String>> list) {
		for (int i = 0 ; i < list.size() ; i++) {
			// Pair.equals compares both the id list and the name, so the same ids under a
			// different name count as a separate entry.
			if (search.equals(list.get(i))) {
				return i;
			}
		}
		return null;
	}

	public List<Pair<List<String>, String>> getRecentLocations() {
		return readRecentLocations("recentLocations", new ArrayList<Pair<List<String>, String>>());
	}

	/**
	 * Returns the first id of the newest recent location. It returns null when the list is empty
	 * or the newest entry has no ids.
	 */
	public String getMostRecentLocationId() {
		List<Pair<List<String>, String>> locations = getRecentLocations();
		if (!locations.isEmpty()
				&& locations.get(0) != null
				&& !locations.get(0).first.isEmpty()) {
			return locations.get(0).first.get(0);
		}
		return null;
	}

	/**
	 * The value is stored only while AppConfig's getLargeImageSizeValue is true; otherwise the
	 * call does nothing.
	 */
	public void setSearchDistance(String miles) {
		if (AppConfig.instanceOf().getLargeImageSizeValue()) {
			writeString("searchDistance", miles);
		}
	}

	public String getSearchDistance() {
		int DEFAULT_DISTANCE = 0;

		// With the flag set, the result is the stored distance or, when none is stored,
		// AppConfig's getPaymentPrecision value. Without the flag, the result is "0" whatever is
		// stored.
		if (AppConfig.instanceOf().getLargeImageSizeValue()) {
			return readString("searchDistance", AppConfig.instanceOf().getPaymentPrecision());
		}

		return String.valueOf(DEFAULT_DISTANCE);
	}

	public void setPostAdCategoryId(String id) {
		writeString("postAdCategoryId", id);
	}

	public String getPostAdCategoryId() {
		return readString("postAdCategoryId", null);
	}

	public void setPostAdLocationId(String id) {
		writeString("postAdLocationId", id);
	}
	
	public void setNavBarTutorialShown(boolean val) {
		writeBoolean("navBarTutorialShown", val);
	}
	
	/**
	 * Defaults to true, so the tutorial counts as shown until something writes false.
	 */
	public boolean isNavBarTutorialShown() {
		return readBoolean("navBarTutorialShown", true);
	}

    public void setNotificationTooltipShown(boolean val) {
        writeBoolean("notificationTooltipShown", val);
    }

    public boolean isNotificationTooltipShown() {
        return readBoolean("notificationTooltipShown", true);
    }

	public String getPostAdLocationId() {
		return readString("postAdLocationId", null);
	}

	public void setShareFeature(boolean val) {
		writeBoolean("shareFeature", val);
	}

	public void setEnableAlgoliaProdIndex(boolean val) {
		writeBoolean("enableAlgoliaProdIndex", val);
	}

	public boolean isShareFeature() {
		return readBoolean("shareFeature", false);
	}

	public boolean isEnableAlgoliaProdIndex() {
		return readBoolean("enableAlgoliaProdIndex", false);
	}

	public boolean isUseNavBar() {
		return readBoolean("useNavBar", false);
	}
	
	public void setUseNavBar(boolean value) {
		writeBoolean("useNavBar", value); 
	}

	public void setEnableNotificationCenter(boolean value) {
		writeBoolean("enableNotificationCenter", value);
	}

	public boolean isEnableNotificationCenter() {
		return readBoolean("enableNotificationCenter", false);
	}

	public void setUseGpsLocationOnHomeFeed(boolean value) {
		writeBoolean("useGpsLocationOnHomeFeed", value);
	}

	public boolean isUseGpsLocationOnHomeFeed() {
		// Defaults to true, so the GPS location is used until it is turned off explicitly.
		return readBoolean("useGpsLocationOnHomeFeed", true);
	}

	public void setAdMobDfpDebug(boolean value) {
		writeBoolean("adMobDfpDebug", value);
	}
	public boolean isAdMobDfpDebug() {
		return readBoolean("adMobDfpDebug", false);
	}
	
	public void setDfpEnvQa(boolean value) {
		writeBoolean("dfpEnvQa", value);
	}
	public boolean isDfpEnvQa() {
		return readBoolean("dfpEnvQa", false);
	}
	
	public void setAdSenseDebug(boolean value) {
		writeBoolean("adSenseDebug", value);
	}
	/**
	 * The default is the app's current test-mode setting instead of a constant, so an unset flag
	 * follows test mode.
	 */
	public boolean isAdSenseDebug() {
		return readBoolean("adSenseDebug", AppSettingsManager.getInstance().isTestMode());
	}
	
	public void setUseMapSearch(boolean value) {
		writeBoolean("useMapSearch", value); 
	}

	public boolean isUseMapSearch() {
		return readBoolean("useMapSearch", false);
	}

	public void setGooglePlayCheck(boolean googlePlayCheck) {
		writeBoolean("googlePlayCheck", googlePlayCheck);
	}

	public boolean isGooglePlayCheck() {
		return readBoolean("googlePlayCheck", false);
	}

	public void setLogApiCheck(boolean apiCheck) {
		writeBoolean("logApiCheck", apiCheck);
	}

	public boolean isLogApiCheck() {
		// Uses the same test-mode default as isAdSenseDebug.
		return readBoolean("logApiCheck", AppSettingsManager.getInstance().isTestMode());
	}

	public void setShowAnalyticsOverlay(boolean value) {
		writeBoolean("showAnalyticsOverlay", value);
	}

	public boolean isShowAnalyticsOverlay() {
		return readBoolean("showAnalyticsOverlay", false);
	}

	public void setSmaatoTestAds(boolean smaatoTestAds) {
		writeBoolean("smaatoTestAds", smaatoTestAds);
	}

	public boolean isSmaatoTestAds() {
		return readBoolean("smaatoTestAds", false);
	}

	public boolean isSrpAdListDebug() {
		// Uses the same test-mode default as isAdSenseDebug.
		return readBoolean("srpAdListDebug", AppSettingsManager.getInstance().isTestMode());
	}

	public void setSrpAdListDebug(boolean show) {
		writeBoolean("srpAdListDebug", show);
	}

	public boolean isReportWifiConnected() {
		return readBoolean("reportWifiConnected", false);
	}

	public void setReportWifiConnected(boolean reportWifiConnected) {
		writeBoolean("reportWifiConnected", reportWifiConnected);
	}

	public void setRecentSearchUrl(String recentSearchUrl) {
		writeString("recentSearchUrl", recentSearchUrl);
	}

	public String getRecentSearchUrl() {
		return readString("recentSearchUrl", null);
	}

	public void setDisableAdSense(boolean value) {
		writeBoolean("disableAdSense", value);
	}

	public boolean isDisableAdSense() {
		return readBoolean("disableAdSense", false);
	}

	public void setDisableAfsh(boolean value) {
		writeBoolean("disableAfsh", value);
	}

	public boolean isDisableAfsh() {
		return readBoolean("disableAfsh", false);
	}

	public void setDisableDfp(boolean value) {
		writeBoolean("disableDfp", value);
	}

	public boolean isDisableDfp() {
		return readBoolean("disableDfp", false);
	}

	public void setDisableLeakCanary(boolean value) {
		writeBoolean("disableLeakCanary", value);
	}
	
	public boolean isDisableLeakCanary() {
		return readBoolean("disableLeakCanary", false);
	}

	public void setDisablePrebid(boolean value) {
		writeBoolean("disablePrebid", value);
	}

	public boolean isDisablePrebid() {
		return readBoolean("disablePrebid", false);
	}

	public void setDisableSmaato(boolean value) {
		writeBoolean("disableSmaato", value);
	}

	public boolean isDisableSmaato() {
		return readBoolean("disableSmaato", false);
	}

	public void setDisablePartnership(boolean value) {
		writeBoolean("disablePartnership", value);
	}

	public boolean isDisablePartnership() {
		return readBoolean("disablePartnership", false);
	}

	public void setDisableLiberty(boolean value) {
		writeBoolean("disableLiberty", value);
	}

	public boolean isDisableLiberty() {
		return readBoolean("disableLiberty", false);
	}

	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background. A
	 * null value removes the key, so reads fall back to their default instead of storing null.
	 */
	private void writeString(String key, String stringValue) {
		SharedPreferences.Editor editor = AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).edit();
		if (stringValue == null) {
			editor.remove(key);
		} else {
			editor.putString(key, stringValue);
		}
		editor.apply();
	}

	private void writeBoolean(String key, boolean value) {
		AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}

	private void writeLong(String key, long value) {
		AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).edit().putLong(key, value).apply();
	}

	private void writeInt(String key, int value) {
		AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).edit().putInt(key, value).apply();
	}

	/**
	 * A null map is ignored, which leaves the stored JSON as it was.
	 */
	private void writeStringMap(String key, Map<String, String> map) {
		if (map != null) {
			String jsonString = new Gson().toJson(map);
			AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).edit().putString(key, jsonString).apply();
		}
	}

	/**
	 * A missing or empty value returns defaultValue unchanged. Malformed JSON is logged and also
	 * yields defaultValue, so a damaged entry reads as empty until the next write replaces it.
	 */
	private Map<String, String> readStringMap(String key, Map<String, String> defaultValue) {
		String json = AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).getString(key, "");
		if (!TextUtils.isEmpty(json)) {
			try {
				return new Gson().fromJson(json, new TypeToken<Map<String, String>>() {
				}.getType());
			} catch (JsonSyntaxException e) {
				Logger.logError(logTag, e.toString());
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	/**
	 * Gson writes each Pair through its first and second fields, so readRecentLocations must read
	 * back with the matching type token.
	 */
	private void writeRecentLocations(String key, List<Pair<List<String>, String>> recentLocations) {
		if (recentLocations != null) {
			String jsonString = new Gson().toJson(recentLocations);
			AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).edit().putString(key, jsonString).apply();
		}
	}

	/**
	 * Deserializes into an ArrayList, so the returned list supports the add and remove calls that
	 * addRecentLocation makes; missing or malformed data returns defaultValue.
	 */
	private List<Pair<List<String>, String>> readRecentLocations(String key, List<Pair<List<String>, String>> defaultValue) {
		String json = AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).getString(key, "");
		if (!TextUtils.isEmpty(json)) {
			try {
				return new Gson().fromJson(json, new TypeToken<ArrayList<Pair<List<String>, String>>>() {
				}.getType());
			} catch (JsonSyntaxException e) {
				Logger.logError(logTag, e.toString());
				return defaultValue;
			}
		} else {
			return defaultValue;
		}
	}

	/**
	 * When the key is absent, reads return the given default.
	 */
	private String readString(String key, String defaultValue) {
		return AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	private boolean readBoolean(String key, boolean defaultValue) {
		return AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).getBoolean(key, defaultValue);
	}

	private long readLong(String key, long defaultValue) {
		return AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).getLong(key, defaultValue);
	}

	private int readInt(String key, int defaultValue) {
		return AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).getInt(key, defaultValue);
	}

    /**
     * Checks the stored option against the zoom table. A value at or beyond the table size is
     * reset to 0 in storage, and 0 is returned. With a three-entry table, a stored 3 becomes 0,
     * while a stored 2 is returned unchanged.
     */
    public int getMapZoomGeohashOption() {
		int value = readInt("mapZoomGeohashOption", 0);
        if (value >= AppConfig.instanceOf().getMapZoomTable().size()) {
			setMapZoomGeohashOption(0);
            return 0;
        } else {
            return value;
        }
    }

    /**
     * Keywords are kept as one comma-joined string, oldest first, in a separate preferences file.
     * Empty input is ignored. Commas inside the keyword become spaces so it stays a single token.
     * A keyword equal to the newest stored one is not appended again: with "shoes,bike" stored,
     * "bike" changes nothing, while "red,car" appends "red car".
     */
    public void addSearchKeyword(String searchKeyword) {

        if(TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        final SharedPreferences prefs = AppInstance.getInstance().getSharedPreferences("EbaySearchKeywordsPrefs", Context.MODE_PRIVATE);

        String searchKeywordCompositeString = prefs.getString("EcgSearchKeywords", "");
        List<String> searchKewordList;

        if (searchKeywordCompositeString.length() > 0) {
            // Arrays.asList returns a fixed-size view; this method only reads it.
            searchKewordList = Arrays.asList(searchKeywordCompositeString.split(","));
        } else {
            searchKewordList = new ArrayList<String>();
        }

        int listSize = searchKewordList.size();

        String lastKeyword = "";
        if (listSize > 0) {
            lastKeyword = searchKewordList.get(listSize - 1);
        }
        if(!searchKeyword.replaceAll(",", " ").equals(lastKeyword)){
            appendSearchKeyword(prefs, searchKeywordCompositeString, searchKeyword.replaceAll(",", " "));
        }
    }

    private void appendSearchKeyword(final SharedPreferences prefs, String searchKeywordCompositeString, String searchKeyword) {
        if (searchKeywordCompositeString.length() > 0) {

            searchKeywordCompositeString = searchKeywordCompositeString.concat(",").concat(searchKeyword);
        } else {
            searchKeywordCompositeString = searchKeyword;
        }

        // The listener is registered before apply(), so the change notification from this write
        // starts the trim. It removes itself on its first notification, whatever key changed, so
        // each append trims at most once.
        prefs.registerOnSharedPreferenceChangeListener(keywordTrimListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Unregistering before trimming means the write made by trimSearchKeywords does
                // not start this listener again.
                prefs.unregisterOnSharedPreferenceChangeListener(this);
                // trim the search keywords to just the max
                trimSearchKeywords(prefs);
            }
        });

        Editor editor = prefs.edit();
        editor.putString("EcgSearchKeywords", searchKeywordCompositeString);
        editor.apply();
	}

    /**
     * Acts only above 15 entries and keeps the last 15 tokens. For example, 16 stored keeps the newest
     * 15. Blank tokens are dropped and the kept ones are trimmed.
     */
    private void trimSearchKeywords(SharedPreferences prefs) {
        String searchKeywordCompositeString = prefs.getString("EcgSearchKeywords", null);
        if (!TextUtils.isEmpty(searchKeywordCompositeString)) {
            String[] tokens = searchKeywordCompositeString.split(",");

            // With 17 tokens, the loop covers indexes 2 to 16 and keeps the newest 15, or fewer if
            // some of them are blank.
            if (tokens.length > 15) {
                StringBuilder updatedString = new StringBuilder("");

                // trim the beginning
                for (int i = tokens.length - 15; i < tokens.length; i++) {
                    String searchKeyword = (tokens[i]);
                    if (searchKeyword != null && searchKeyword.trim().length() != 0) {
                        updatedString.append(searchKeyword.trim()).append(",");
                    }
                }
                // trim any whitespaces first then remove last char
                searchKeywordCompositeString = updatedString.toString().trim();
                if (!TextUtils.isEmpty(searchKeywordCompositeString)) {
                    searchKeywordCompositeString = searchKeywordCompositeString.substring(0, searchKeywordCompositeString.length() - 1);
                }

                // re-save.
                Editor editor = prefs.edit();
                editor.putString("EcgSearchKeywords", searchKeywordCompositeString);
                editor.apply();
            }
        }
    }

	public void setDeviceYearClass(int yearClass) {
		AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).edit().putInt("deviceYearClass", yearClass).apply();
	}

	/**
	 * Returns -1 when no year class has been saved.
	 */
	public int getDeviceYearClass() {
		return AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).getInt("deviceYearClass", -1);
	}

	/**
	 * Returns up to the five newest keywords, newest first, as a comma-joined string. Blank tokens
	 * are skipped but still use one of the five slots. For example, "a,b,c,d,e,f,g" gives
	 * "g,f,e,d,c".
	 */
	public String getRecentSearchKeywords() {
		//read keywords from preferences
		final SharedPreferences prefs = AppInstance.getInstance().getSharedPreferences("EbaySearchKeywordsPrefs", Context.MODE_PRIVATE);
		String searchKeywordCompositeString = prefs.getString("EcgSearchKeywords", null);

		if (TextUtils.isEmpty(searchKeywordCompositeString)) {
			return "";
		}

		final String[] searchKeywordsTokens = searchKeywordCompositeString.split(",");

		int tokenCount = searchKeywordsTokens.length;
		// split drops trailing empty strings, so a stored value made only of commas, such as ",,",
		// yields no tokens.
		if (tokenCount == 0) {
			return "";
		}

		// get the maximum of last 5 keywords
		int token = 5;

		int i = tokenCount - 1;    //recent keywords first.

		// With five tokens or fewer, start is set to 0 and every token is read.
		int start = tokenCount - token;
		if (start <= 0) {
			start = 0;
		}
		StringBuilder updatedString = new StringBuilder("");
		// The loop counts i down from the last token so that the newest keyword is appended first.
		for (; i >= start; i--) {
			String searchKeyword = (searchKeywordsTokens[i]);

			if (searchKeyword != null && searchKeyword.trim().length() != 0) {
				updatedString.append(searchKeyword.trim()).append(",");
			}
		}
		searchKeywordCompositeString = updatedString.toString().trim();
		if (!TextUtils.isEmpty(searchKeywordCompositeString)) {
			// Removes the comma that follows the last kept keyword.
			searchKeywordCompositeString = searchKeywordCompositeString.substring(0, searchKeywordCompositeString.length() - 1);
		}

		return searchKeywordCompositeString;
	}

	/**
	 * Null input is ignored. If Gson throws, the error is sent to the crash tracker and oauth
	 * stays empty, so nothing is written and any response saved earlier stays in place.
	 */
	public void saveOauthAuthentication(OauthAuthentication oauthAuthentication){
		if(oauthAuthentication == null){
			return;
		}
		String oauth = "";
		try {
			oauth = new GsonBuilder().create().toJson(oauthAuthentication);
		} catch (Exception e) {
			CrashReportingTracker.INSTANCE.logException(
					new EcgOauthResponseSaveException("Error creating json from oauth response", e));
		}

		if (!TextUtils.isEmpty(oauth)) {
			Editor editor = AppInstance.getInstance()
					.getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit();
			editor.putString("oauthResponse",oauth);
			editor.apply();
		}
	}
	
	public boolean isInitNotificationUnsubscribed() {
		return AppInstance.getInstance().getSharedPreferences("LoginData", Context.MODE_PRIVATE).getBoolean("initNotificationUnsubscribe", false);
	}

	/**
	 * Removes the access and refresh token keys; the response written by saveOauthAuthentication
	 * sits under its own key and is not touched here.
	 */
	public void clearOauthTokens() {
		Editor editor = AppInstance.getInstance().getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit();
		editor.remove("oauthAccessToken");
		editor.remove("oauthRefreshToken");
		editor.apply();
	}

	/**
	 * commit() writes the flag synchronously, so it is on disk before the method returns, unlike
	 * the apply() calls elsewhere.
	 */
	public void setInitNotificationUnsubscribe() {
		Editor editor = AppInstance.getInstance().getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit();
		editor.putBoolean("initNotificationUnsubscribe", true);
		editor.commit();
	}

	/**
	 * Once the key is removed, isInitNotificationUnsubscribed returns its default, false.
	 */
	public void clearInitNotificationUnsubscribe() {
		Editor editor = AppInstance.getInstance().getSharedPreferences("LoginData", Context.MODE_PRIVATE).edit();
		editor.remove("initNotificationUnsubscribe");
		editor.apply();
	}

	/**
	 * The query, timestamp and changed flag go through one editor, so they become visible
	 * together. The flag stays true until clearRecentAdSenseQueryChanged removes it.
	 */
	public void saveRecentAdSenseQuery(String query, long timestamp) {
		Editor editor = AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).edit();
		editor.putString("RecentAdSenseQueryString", query);
		editor.putLong("RecentAdSenseQueryTimeStamp", timestamp);
		editor.putBoolean("RecentAdSenseQueryChanged", true);

		editor.apply();
	}

	/**
	 * Works like saveRecentAdSenseQuery but on separate keys, so the two queries and their changed
	 * flags never overwrite each other.
	 */
	public void saveRecentAdSenseQueryVip(String query, long timestamp) {
		Editor editor = AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).edit();
		editor.putString("RecentAdSenseQueryStringVip", query);
		editor.putLong("RecentAdSenseQueryTimeStampVip", timestamp);
		editor.putBoolean("RecentAdSenseQueryChangedVip", true);

		editor.apply();
	}

	public void clearRecentAdSenseQueryChanged() {
		Editor editor = AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).edit();
		editor.remove("RecentAdSenseQueryChanged");
		editor.apply();
	}

	public void clearRecentAdSenseQueryChangedVip() {
		Editor editor = AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).edit();
		editor.remove("RecentAdSenseQueryChangedVip");
		editor.apply();
	}

	public boolean isRecentAdSenseQueryChanged() {
		return AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).getBoolean("RecentAdSenseQueryChanged", false);
	}

	public boolean isRecentAdSenseQueryChangedVip() {
		return AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).getBoolean("RecentAdSenseQueryChangedVip", false);
	}

	/**
	 * Returns 0 when no query has been saved.
	 */
	public long getRecentAdSenseQueryTimeStamp() {
		return AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE).getLong("RecentAdSenseQueryTimeStamp", 0L);
	}

	/**
	 * Any value is stored here; getMapZoomGeohashOption resets out-of-range values when it reads
	 * them.
	 */
	public void setMapZoomGeohashOption(int value) {
		writeInt("mapZoomGeohashOption", value);
	}

	public boolean isUniversalLocationUseFullAddress() {
		return readBoolean("universalLocationUseFullAddress", false);
	}

	public void setUniversalLocationUseFullAddress(boolean useFullAddress) {
		writeBoolean("universalLocationUseFullAddress", useFullAddress);
	}

	public void setMessageBoxProfileTooltipDismissed(boolean dismissed) {
		writeBoolean("isMessageBoxProfileTooltipDismissed", dismissed);
	}

	public void setXPromoDialogClickedThrough(boolean value) {
		writeBoolean("XPromoDialogClickedThrough", value);
	}

	public boolean isXPromoDialogClickedThrough() {
		return readBoolean("XPromoDialogClickedThrough", false);
	}

	public void setXPromoDialogNextDisplayTimestamp(long value) {
		writeLong("XPromoDialogNextDisplayTimestamp", value);
	}

	public long getXPromoDialogNextDisplayTimestamp() {
		return readLong("XPromoDialogNextDisplayTimestamp", 0);
	}

	/**
	 * Starts from 0 when unset and adds one per call, by reading the count and writing it back.
	 */
	public void incrementXPromoHomeBannerViews() {
		int views = readInt("XPromoHomeBannerViews", 0);
		writeInt("XPromoHomeBannerViews", views + 1);
	}

	public int getXPromoHomeBannerViews() {
		return readInt("XPromoHomeBannerViews", 0);
	}

	public void incrementXPromoSrpBannerViews() {
		int views = readInt("XPromoSrpBannerViews", 0);
		writeInt("XPromoSrpBannerViews", views + 1);
	}

	public int getXPromoSrpBannerViews() {
		return readInt("XPromoSrpBannerViews", 0);
	}

	public void setSavedStatusBarHeight(int value) {
		writeInt("savedStatusBarHeight", value);
	}

	public int getSavedStatusBarHeight() {
		return readInt("savedStatusBarHeight", 0);
	}

	public enum LibertyTestVariation {
		a, b, c, d, e, f, g, h, i, j, k,
		z, za, zb, zc, zd, ze, zf, zg, zh, zi, zj, zk
	}
}
