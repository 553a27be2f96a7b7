package com.ebay.app.common.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.ebay.app.common.activities.NavigationDrawerActivity

/**
 * Extension allowing to unwrap an activity from a context
 */
fun Context.unwrapActivity(): Activity? {
    // Walks the baseContext chain, because a view may hold a wrapping context (for example a
    // themed one) instead of the Activity itself.
    var currentContext = this
    while (currentContext is ContextWrapper) {
        if (currentContext is Activity) return currentContext
        currentContext = currentContext.baseContext
    }
    // Reached when the chain ends without an Activity, as with the application context.
    return null
}

/**
 * Extension allowing to unwrap a NavigationDrawerActivity safely from a context
 */
fun Context.unwrapBaseActivity(): NavigationDrawerActivity? = unwrapActivity() as? NavigationDrawerActivity
