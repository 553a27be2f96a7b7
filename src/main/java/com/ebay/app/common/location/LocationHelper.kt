/*
 * Builds the location-settings dialog, starts the location permission request, and turns a
 * location suggestion into display text. The object keeps no state of its own, and the dialog and
 * permission helpers fetch the shared app and permission instances on each call.
 */
package com.ebay.app.common.location

import android.app.Activity
import com.ebay.app.R
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment
import com.ebay.app.common.location.models.LocationSuggestion
import com.ebay.app.common.location.models.LocationSuggestionType
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.permissions.PermissionsChecker

object LocationHelper {

    /**
     * Both buttons report to the same listener class, so that class must tell positive from
     * negative clicks itself; labels are read from resources on every call.
     */
    fun createLocationSettingsDialog(listenerClass: Class<out BaseDialogFragment.ButtonClickListener>): AlertDialogFragment {
        val appInstance = AppInstance.getInstance()

        return AlertDialogFragment.Builder("LOCATION_SETTINGS_DIALOG")
            .setTitle(appInstance.getString(R.string.locationSettingsDialogTitle))
            .setMessage(appInstance.getString(R.string.locationSettingsDialogMessage))
            .setPositiveButton(appInstance.getString(R.string.Settings))
            .setPositiveListener(listenerClass)
            .setNegativeButton(appInstance.getString(R.string.Cancel))
            .setNegativeListener(listenerClass)
            .build()
    }

    @JvmStatic
    fun updateLocationPermission(activity: Activity, withRationale: Boolean) {
        // True goes through the checker's requestPermission, false straight to
        // requestSystemPermission, both for the LOCATION type.
        if (withRationale)
            PermissionsChecker.getInstance().requestPermission(activity, PermissionsChecker.PermissionType.LOCATION)
        else
            PermissionsChecker.getInstance().requestSystemPermission(activity, PermissionsChecker.PermissionType.LOCATION)
    }

    fun formatSuggestion(locationSuggestion: LocationSuggestion): String {
        // Covers every enum value, so a new type needs a branch here; e.g. a POSTCODE keyword
        // "AB1" whose location is named "Leeds" gives "AB1, Leeds".
        return when (locationSuggestion.suggestionType) {
            LocationSuggestionType.OUTCODE, LocationSuggestionType.POSTCODE -> {
                locationSuggestion.keyword + ", " + locationSuggestion.location.name
            }
            LocationSuggestionType.LOCATION -> locationSuggestion.keyword
        }
    }
}
