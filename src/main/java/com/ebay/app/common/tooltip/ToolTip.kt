/*
 * Defines a closed set of tooltips, each supplying a title, description and button text plus a
 * preference key. Dismissal stores false under that key in SharedPreferences, by default the app's
 * default preferences.
 */
package com.ebay.app.common.tooltip

import android.content.SharedPreferences
import android.content.res.Resources
import android.preference.PreferenceManager
import com.ebay.app.R
import com.ebay.app.common.utils.AppInstance

sealed class ToolTip(
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance())
) {
    abstract val title: String

    abstract val description: String

    abstract val buttonText: String

    abstract val preferenceKey: String

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * nothing is returned on failure.
     */
    fun markDismissed() {
        preferences.edit().putBoolean(preferenceKey, false).apply()
    }

    /**
     * Placeholder with blank texts that ToolTipManager holds when no tooltip is current.
     */
    object EmptyToolTip : ToolTip() {
        override val title: String = ""
        override val description: String = ""
        override val buttonText: String = ""
        override val preferenceKey: String = ""
    }

    /**
     * Resources and preferences default to the app instance but can be replaced through the
     * constructor.
     */
    class HomeAreaToolTip(
        private val resources: Resources = AppInstance.getInstance().resources,
        sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance())
    ) : ToolTip(sharedPreferences) {
        /**
         * Texts are read once at construction, so an instance keeps the strings of the
         * configuration it was built under.
         */
        override val title: String = resources.getString(R.string.HomeAreaTooltipTitle)
        override val description: String = resources.getString(R.string.HomeAreaTooltipDescription)
        override val buttonText: String = resources.getString(R.string.Next)
        override val preferenceKey: String = "tooltip_home_area"
    }

    class HomeLocationToolTip(
            private val resources: Resources = AppInstance.getInstance().resources,
            sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance())
    ) : ToolTip(sharedPreferences) {
        override val title: String = resources.getString(R.string.HomeLocationTooltipTitle)
        override val description: String = resources.getString(R.string.HomeLocationTooltipDescription)
        override val buttonText: String = resources.getString(R.string.GotItText)
        override val preferenceKey: String = "tooltip_home_location"
    }

    class RefineToolTip(
        private val resources: Resources = AppInstance.getInstance().resources,
        sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppInstance.getInstance())
    ) : ToolTip(sharedPreferences) {
        override val title: String = resources.getString(R.string.RefineTooltipTitle)
        override val description: String = resources.getString(R.string.RefineTooltipDescription)
        override val buttonText: String = resources.getString(R.string.GotItText)
        override val preferenceKey: String = "tooltip_srp_refine"
    }

    /**
     * Empty companion that gives ToolTip.Companion as a receiver for extension functions.
     */
    companion object
}
