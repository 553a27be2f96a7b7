/*
 * Settings row that is only the preference_separator_item layout, with nothing bound in code.
 */
package com.ebay.app.settings.account

import android.content.Context
import android.preference.Preference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ebay.app.R

class SeparatorPreference(context: Context) : Preference(context) {
    override fun onCreateView(parent: ViewGroup): View {
        super.onCreateView(parent)
        // Inflated detached from parent; the returned view is the whole row, replacing the base
        // layout.
        val view = (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater).inflate(R.layout.preference_separator_item, parent, false)
        return view
    }
}
