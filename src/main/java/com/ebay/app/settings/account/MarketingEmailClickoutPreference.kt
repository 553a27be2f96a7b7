/*
 * Settings row drawn from the preference_marketing_email_clickout_item layout as inflated, with no
 * text or state bound in code.
 */
package com.ebay.app.settings.account

import android.content.Context
import android.preference.Preference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ebay.app.R

class MarketingEmailClickoutPreference(context: Context) : Preference(context) {
    override fun onCreateView(parent: ViewGroup): View {
        super.onCreateView(parent)
        // Returned unattached; parent only supplies the context and layout params.
        val view = (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater).inflate(R.layout.preference_marketing_email_clickout_item, parent, false)
        return view
    }
}
