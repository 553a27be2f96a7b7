/*
 * Receives broadcast FCM intents and passes each one, with its context, to
 * EcgFcmServerMessages.handlePushIntent, which either handles it at once or queues it by OS
 * version.
 */
package com.ebay.app.common.push.fcm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ebay.core.logging.Logger

class EcgFcmReceiver : BroadcastReceiver() {

    private val TAG = "EcgFcmReceiver"

    override fun onReceive(context: Context, intent: Intent) {

        Logger.logDebug(TAG, "Notification - Received FCM message in EcgFcmReceiver")
        EcgFcmServerMessages.handlePushIntent(context, intent)
    }

}
