/*
 * Settings row that is only the settings_list_shadow layout, inflated as is with no data bound.
 */
package com.ebay.app.settings.account

import android.content.Context
import android.preference.Preference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ebay.app.R

class ShadowPreference(context: Context) : Preference(context) {
    override fun onCreateView(parent: ViewGroup): View {
        super.onCreateView(parent)
        // The view is returned detached; parent only lends context and layout params.
        val view = (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater).inflate(R.layout.settings_list_shadow, parent, false)
        return view
    }
}
