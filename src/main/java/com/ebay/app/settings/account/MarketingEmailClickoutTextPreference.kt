/*
 * Builds the marketing-email clickout layout, then replaces the settingsPreferenceText label with
 * the my_details_settings_clickout string.
 */
package com.ebay.app.settings.account

import android.content.Context
import android.preference.Preference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ebay.app.R

class MarketingEmailClickoutTextPreference(context: Context) : Preference(context) {
    override fun onCreateView(parent: ViewGroup): View {
        super.onCreateView(parent)
        val view = (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater).inflate(R.layout.preference_marketing_email_clickout_item, parent, false)
        // The text is set after inflation, so whatever the layout declares for this view is
        // overwritten.
        val textView = view.findViewById<TextView>(R.id.settingsPreferenceText)
        textView.setText(R.string.my_details_settings_clickout)
        return view
    }
}
