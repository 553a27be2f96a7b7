/*
 * Content and stored flag for a welcome prompt. The private constructor limits subclasses to those
 * nested here. Each one reads and writes a boolean in the default shared preferences under its
 * prefKey.
 */
package com.ebay.app.home.welcome

import android.content.SharedPreferences
import android.content.res.Resources
import android.preference.PreferenceManager
import com.ebay.app.common.utils.AppInstance

abstract class WelcomeData private constructor(
    private val resources: Resources = AppInstance.getInstance().resources,
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance())
) {
    abstract val versionCode: Int

    abstract val title: String

    abstract val description: String

    abstract val buttonText: String

    abstract val prefKey: String

    fun markDismissed() {
        // Stores false, so readFlag returns false afterwards whatever default is passed.
        preferences.edit().putBoolean(prefKey, false).apply()
    }

    open fun readFlag(default: Boolean): Boolean = preferences.getBoolean(prefKey, default)

    object DefaultWelcomeData : WelcomeData() {
        override val versionCode: Int = 0
        override val title: String = ""
        override val description: String = ""
        override val buttonText: String = ""
        override val prefKey: String = ""

        // Ignores preferences and always reports false.
        override fun readFlag(default: Boolean) = false
    }

    companion object
}
