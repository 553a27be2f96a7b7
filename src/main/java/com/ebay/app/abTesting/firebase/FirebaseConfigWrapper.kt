/*
 * Reads configuration values by key. A locally stored override wins over the remote config value,
 * which in turn wins over the caller's default. Keys from the remote config and every key passed
 * to a getter are collected in a shared companion set, which getAppConfigKeys filters for display.
 * A/B lookups put the ab_android_ prefix in front of the key. A PublishSubject tells subscribers
 * when loading finishes, once notifyFirebaseLoaded is called.
 */
package com.ebay.app.abTesting.firebase

import android.content.Context
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.MiscUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.SortedSet

class FirebaseConfigWrapper(private val firebaseRemoteConfig: FirebaseRemoteConfig?) {
    companion object {
        /**
         * Shared by all instances and never cleared, so keys build up for the life of the process.
         */
        val appConfigKeys = HashSet<String>()
        const val AB_PREFIX = "ab_android_"
    }

    init {
        refreshAppConfigKeys()
    }

    /**
     * A PublishSubject replays nothing, so a subscriber only sees loads that are signalled after
     * it subscribes.
     */
    private val onFirebaseLoaded = PublishSubject.create<Boolean>()

    private fun refreshAppConfigKeys() {
        // An empty prefix asks for every remote key; with no remote config, the set is left
        // unchanged.
        val keys = firebaseRemoteConfig?.getKeysByPrefix("") ?: return
        for (it in keys) {
            appConfigKeys.add(it)
        }
    }

    fun notifyFirebaseLoaded() {
        onFirebaseLoaded.onNext(true)
    }

    fun listenForFirebaseConfigLoad(): Observable<Boolean> {
        return onFirebaseLoaded
    }

    fun getAbConfig(key: String): String? {
        return firebaseRemoteConfig?.getString("$AB_PREFIX$key")
    }

    fun getAbKeysByPrefix(key: String): Set<String>? {
        return firebaseRemoteConfig?.getKeysByPrefix("$AB_PREFIX$key")
    }

    fun getAppConfigKeys(): SortedSet<String> {
        refreshAppConfigKeys()
        // Hides keys that contain "ab_android", "config_android" or "ios" anywhere, so
        // "ab_android_x" and "home_ios_flag" are both dropped, then sorts the rest.
        return appConfigKeys.filter { !Regex("((ab|config)_(android))|ios").containsMatchIn(it) }.toSortedSet()
    }

    fun getString(key: String, default: String = ""): String {
        updateConfigKeys(key)

        // A blank remote value counts as missing and gives the default, but an override is
        // returned even when it is blank.
        return getConfigOverride(key)
                ?: firebaseRemoteConfig?.getString(key)?.takeUnless { it.isBlank() }
                ?: default
    }

    /***
     * Return a String from firebase with any "\n"s converted to line breaks "\n"
     */
    fun getStringForDisplay(key: String, default: String = ""): String {
        return getString(key, default).replace("\\n", "\n")
    }

    fun getInt(key: String, default: Int = 0): Int {
        updateConfigKeys(key)

        // An override that does not parse, such as "abc", gives the default and does not fall
        // through to the remote value.
        getConfigOverride(key)?.let { return it.toIntOrNull() ?: default }

        return try {
            // No override exists at this point, so this parses the remote string, or the default's
            // text when the remote value is blank.
            getString(key, default.toString()).toInt()
        } catch (exception: NumberFormatException) {
            default
        }
    }

    fun getLong(key: String, default: Long = 0): Long {
        updateConfigKeys(key)

        getConfigOverride(key)?.let { return it.toLongOrNull() ?: default }
        return firebaseRemoteConfig?.getLong(key) ?: default
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean {
        updateConfigKeys(key)

        // Only the exact text "true" counts as true; "TRUE" or "1" give false.
        getConfigOverride(key)?.let { return it == "true" }
        return firebaseRemoteConfig?.getBoolean(key) ?: default
    }

    fun getStringCsvAsList(key: String, default: String = ""): List<String> {
        val csvAsString = getString(key, default)
        return MiscUtils.splitCommaList(csvAsString)
    }

    fun getStringCsvAsSet(key: String, default: String = ""): Set<String> {
        val csvAsString = getString(key, default)
        return MiscUtils.splitCommaSet(csvAsString)
    }

    private fun getConfigOverride(key: String): String? {
        return AppInstance.getInstance().getSharedPreferences(AppSettingsManager.configOverridesKey,
                Context.MODE_PRIVATE).getString(key, null)
    }

    fun getAbConfigOverride(key: String): String? {
        return AppInstance.getInstance().getSharedPreferences(AppSettingsManager.abOverridesKey, Context.MODE_PRIVATE).getString(key, null)
    }

    private fun updateConfigKeys(key: String) {
        appConfigKeys.add(key)
    }
}
