package com.ebay.app.userAccount.register

import android.app.Activity
import com.ebay.app.userAccount.resolveCallbackTarget

/**
 * The analytics category of the registration screens: the flow the user came from (chat, posting
 * an ad, or log-in), read from the "activity" extra the registration was started with.
 */
object RegistrationAnalyticsHelper {
    @JvmStatic
    fun getCategoryName(activity: Activity?): String =
            resolveCallbackTarget(activity?.intent?.getStringExtra("activity") ?: "")
}
