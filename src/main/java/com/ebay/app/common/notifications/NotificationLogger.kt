package com.ebay.app.common.notifications

import android.content.Context
import com.ebay.app.common.utils.AppInstance
import com.ebay.core.logging.Logger

/**
 * Records, per notification type, the time at which a notification was last shown.
 */
class NotificationLogger {

    /**
     * Call this function right before notification is shown on screen- we save the current
     * time to show when the notification was last viewable.
     */
    fun logNotificationAsShown(notificationType: String) {
        // Each notification type is its own key in this private preferences file. A later call for
        // the same type overwrites the earlier time.
        val sharedPref = AppInstance.getInstance()
            .getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)

        with(sharedPref.edit()) {
            putLong(notificationType, currentTimeMillis())
            // apply writes to disk asynchronously and does not report failures.
            apply()
        }

        Logger.logDebug(COMPONENT, "$TAG: logNotificationAsShown. Channel: $notificationType")
    }

    companion object {
        private const val TAG = "NotificationLogger"
        private const val PREF_KEY = "NotificationLogger"
        private const val COMPONENT = "LocalNotifications"

        /**
         * Wall-clock epoch milliseconds, so changes to the device clock shift the stored values.
         */
        private fun currentTimeMillis(): Long {
            return System.currentTimeMillis()
        }
    }
}
