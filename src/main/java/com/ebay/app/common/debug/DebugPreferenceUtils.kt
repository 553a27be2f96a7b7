/*
 * Reads and writes debug overrides in three private shared-preference files: A/B overrides,
 * Firebase test-id overrides and config overrides. Values are plain strings, except that A/B
 * overrides may hold Firebase test configs in JSON, which Gson parses on read. Writes use apply(),
 * so the in-memory value changes at once and the disk write happens in the background. Null passed
 * to putString removes the key, per the Android API.
 */
package com.ebay.app.common.debug

import android.content.Context
import com.ebay.app.abTesting.firebase.FirebaseTestId
import com.ebay.app.abTesting.firebase.model.FirebaseTestConfig
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.core.logging.Logger
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

/*
 * This file contains all the shared preference overrides for debugging
 */

object DebugPreferenceUtils {

fun setDebugOverride(key : String, value : String?) {
    val preferences = AppInstance.getInstance().getSharedPreferences(AppSettingsManager.AB_OVERRIDES_KEY, Context.MODE_PRIVATE)
    // "@onTesting" must be tested before "@on", because it also starts with "@on". For example,
    // "@onTesting2" maps to ON_TESTING_VALUE. Values without a shortcut prefix, such as raw JSON,
    // are stored unchanged.
    val realValue = if (value?.startsWith("@off") == true) OFF_VALUE
    else if (value?.startsWith("@onTesting") == true) ON_TESTING_VALUE
    else if (value?.startsWith("@on") == true)  ON_VALUE
    else value

    preferences.edit().apply {
        putString(key,  realValue)
        apply()
    }
}

fun setRawDebugValue(key: String, value: String?) {
    val preferences = AppInstance.getInstance().getSharedPreferences(AppSettingsManager.AB_OVERRIDES_KEY, Context.MODE_PRIVATE)
    preferences.edit().apply {
        putString(key,  value)
        apply()
    }
}

fun setFirebaseTestIdOverride(key: String, value: String?) {
    val preferences = AppInstance.getInstance().getSharedPreferences("FirebaseAbTestIdOverride", Context.MODE_PRIVATE)
    // A null value stores the EMPTY id instead of removing the key, so the override stays present.
    // Deleting it needs removeFirebaseTestIdOverride.
    val realValue = value ?: FirebaseTestId.EMPTY.value
    preferences.edit().apply {
        putString(key, realValue)
        apply()
    }
}

fun removeFirebaseTestIdOverride(key : String) {
    val preferences = AppInstance.getInstance().getSharedPreferences("FirebaseAbTestIdOverride", Context.MODE_PRIVATE)
    preferences.edit().apply {
        remove(key)
        apply()
    }
}

fun getDebugOverride(key : String) : String? {
    val preferences = AppInstance.getInstance().getSharedPreferences(AppSettingsManager.AB_OVERRIDES_KEY, Context.MODE_PRIVATE)
    return preferences.getString(key, null)
}

fun getFirebaseTestConfig(key : String) : FirebaseTestConfig? {
    val testOverrideString = getDebugOverride(key)

    return try {
        // Returns null when no override is stored, since Gson gives null for null input, or when
        // the stored text is not valid JSON.
        Gson().fromJson(testOverrideString, FirebaseTestConfig::class.java)
    } catch (e: JsonSyntaxException) {
        Logger.logWarning(TAG, "Could not parse firebase test config override")
        null
    }
}

/**
 * Checks keys built as key_variant in lowercase. With key "exp" and variants ["A","B"], it reads
 * "exp_a" and then "exp_b".
 */
fun findFirstEnabledVariant(key : String, enum: Array<String>?) : String? {
    enum?.run {
        forEach {
            val preferenceKey = "${key}_${it.lowercase()}"
            val testOverrideString = getDebugOverride(preferenceKey)

            try {
                val testConfig = Gson().fromJson(testOverrideString, FirebaseTestConfig::class.java)
                // A variant with no stored override parses to null, which is not OFF, so it counts
                // as enabled and is returned. Unparseable entries are skipped. A null or empty
                // array yields null.
                if (testConfig?.status != FirebaseTestConfig.TestStatus.OFF) {
                    return it
                }
            } catch (e: JsonSyntaxException) {
                Logger.logWarning(TAG, "Could not parse firebase test config override")
            }
        }
    }

    return null
}

fun removeDebugOverride(key : String) {
    val preferences = AppInstance.getInstance().getSharedPreferences(AppSettingsManager.AB_OVERRIDES_KEY, Context.MODE_PRIVATE)
    preferences.edit().apply {
        remove(key)
        apply()
    }
}

fun setAuxDebugValue(key: String, value: String?) {
    val preferences = AppInstance.getInstance().getSharedPreferences(AppSettingsManager.CONFIG_OVERRIDES_KEY, Context.MODE_PRIVATE)
    preferences.edit().apply {
        putString(key, value)
        apply()
    }
}

fun getAuxDebugValue(key: String) : String? {
    val preferences = AppInstance.getInstance().getSharedPreferences(AppSettingsManager.CONFIG_OVERRIDES_KEY, Context.MODE_PRIVATE)
    return preferences.getString(key, null)
}

fun removeAuxDebugValue(key: String) {
    val preferences = AppInstance.getInstance().getSharedPreferences(AppSettingsManager.CONFIG_OVERRIDES_KEY, Context.MODE_PRIVATE)
    preferences.edit().apply {
        remove(key)
        apply()
    }
}

private val TAG = Logger.tagFor(DebugPreferenceUtils::class.java)
/**
 * These canned configs use unquoted names, which Gson's fromJson reads leniently.
 */
private val OFF_VALUE= "{status:\"off\", abLabel:\"Fireabase_Off\"}"
private val ON_TESTING_VALUE= "{status:\"onTesting\", abLabel:\"Firebase_OnTesting\"}"
private val ON_VALUE = "{status:\"on\", abLabel:\"Firebase_On\"}"
}
