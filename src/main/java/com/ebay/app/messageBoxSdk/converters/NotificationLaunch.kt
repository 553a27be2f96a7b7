/*
 * True only for an Activity whose intent's "args" bundle has fromNotification set; any missing
 * piece yields false.
 */
package com.ebay.app.messageBoxSdk.converters

import android.app.Activity
import android.content.Context

fun Context.isLaunchedFromNotification(): Boolean {
    val activity = this as? Activity ?: return false
    val intent = activity.intent ?: return false
    val bundle = intent.getBundleExtra("args") ?: return false

    return bundle.getBoolean("fromNotification", false)
}
