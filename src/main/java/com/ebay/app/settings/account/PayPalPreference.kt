/*
 * Settings row whose setters store title, subtitle and visibility values in fields, and
 * onCreateView copies them into the inflated preference_paypal_item layout. Setters only change
 * fields, so values set after the view is built appear only when it is built again.
 */
package com.ebay.app.settings.account

import android.content.Context
import android.preference.Preference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ebay.app.R

class PayPalPreference(context: Context) : Preference(context) {
    /**
     * Both messages are lateinit; building the view before setTitleMessage and setSubtitleMessage
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var titleMessage: String
    private lateinit var subtitleMessage: String
    /**
     * Zero is View.VISIBLE, so subtitle and chevron show unless a setter says otherwise.
     */
    private var subtitleVisibility: Int = 0
    private var chevronVisibility: Int = 0

    override fun onCreateView(parent: ViewGroup): View {
        super.onCreateView(parent)

        val view = (parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater).inflate(R.layout.preference_paypal_item, parent, false)
        view.findViewById<TextView>(R.id.link_title).apply {
            text = titleMessage
        }
        view.findViewById<TextView>(R.id.link_subtitle).apply {
            text = subtitleMessage
            visibility = subtitleVisibility
        }
        view.findViewById<View>(R.id.link_paypal_setting_chevron).visibility = chevronVisibility
        return view
    }

    fun setTitleMessage(text: String) {
        titleMessage = text
    }

    fun setSubtitleMessage(text: String) {
        subtitleMessage = text
    }

    fun setSubtitleVisibility(visibility: Int) {
        subtitleVisibility = visibility
    }

    fun setChevronVisibility(visibility: Int) {
        chevronVisibility = visibility
    }

}
