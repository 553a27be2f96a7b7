/*
 * Fragment helpers for hiding the keyboard and reading plural strings, plus top-level calls that
 * forward screen tracking to the AnalyticsHelper singleton.
 */
package com.belrevex.messageBox.extensions

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.annotation.PluralsRes
import androidx.fragment.app.Fragment

import com.belrevex.messageBox.analytics.AnalyticsHelper
import com.belrevex.messageBox.models.Conversation2

fun trackScreen(screenName: String) {
    AnalyticsHelper.instance.trackScreen(screenName)
}

fun trackEmptyScreenView(screenName: String) {
    AnalyticsHelper.instance.trackScreenView(screenName, Conversation2.EMPTY)
}

fun Fragment.hideKeyboard() {
    // Context and windowToken can both be null, for example when the fragment is detached, and
    // then nothing happens.
    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    view?.apply {
        windowToken?.let {
            imm?.hideSoftInputFromWindow(it, 0)
        }
    }
}

/**
 * The quantity is passed twice: once to pick the plural form and once as the format argument, so 3
 * can give "3 messages".
 */
fun Fragment.quantityString(@PluralsRes id: Int, quantity: Int): String = resources.getQuantityString(id, quantity, quantity)
