/*
 * Settings row whose view is entirely the preference_about_item layout, not the base preference
 * layout.
 */
package com.ebay.app.settings.account

import android.content.Context
import android.preference.Preference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ebay.app.R

class AboutPreference(context: Context) : Preference(context) {
    override fun onCreateView(parent: ViewGroup): View {
        super.onCreateView(parent)
        // attachToRoot false returns the view unattached, so the caller places it in parent.
        val view = (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater).inflate(R.layout.preference_about_item, parent, false)

        return view
    }
}
