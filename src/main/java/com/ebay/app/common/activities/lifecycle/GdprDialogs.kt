/*
 * Decides whether an activity may show the GDPR dialog and whether one is already attached;
 * GdprLifecycleObserver combines both checks before showing the dialog.
 */
package com.ebay.app.common.activities.lifecycle

import com.ebay.app.common.activities.BaseActivity
import com.ebay.app.common.startup.SplashScreenActivity
import com.ebay.app.gdpr.web.GdprWebActivity

internal fun shouldShowGdpr(activity: BaseActivity): Boolean = isEligibleActivity(activity)

internal fun isGdprDialogShown(activity: BaseActivity): Boolean = hasGdprDialogTag(activity)

private fun isEligibleActivity(activity: BaseActivity): Boolean {
    return activity !is GdprWebActivity && activity !is SplashScreenActivity
}

private fun hasGdprDialogTag(activity: BaseActivity): Boolean {
    // The tag must match the one GdprLifecycleObserver passes to show, so that a dialog it added
    // is found here.
    return activity.supportFragmentManager.findFragmentByTag("gdpr_dialog_tag") != null
}
