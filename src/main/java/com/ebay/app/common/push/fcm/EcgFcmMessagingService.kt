/*
 * Receives Firebase messaging callbacks and passes them on. A new token goes to
 * FcmPushRegistrar.refreshToken. Each incoming message is turned into an Intent and given to
 * EcgFcmServerMessages.handlePushIntent. registerForPush fetches the current token on demand and
 * feeds it to FcmPushRegistrar.onTokenRefresh, the path that checks settings before registering.
 */
package com.ebay.app.common.push.fcm

import com.ebay.app.common.utils.AppInstance
import com.ebay.core.logging.Logger
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class EcgFcmMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Logger.logDebug(TAG,"onNewToken: $token")
        FcmPushRegistrar().refreshToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Logger.logDebug(TAG, "onMessageReceived: $message")
        val intent = message.toIntent()
        EcgFcmServerMessages.handlePushIntent(this, intent)
    }

    companion object {
        private val TAG = Logger.tagFor(EcgFcmMessagingService::class.java)

        @JvmStatic
        fun registerForPush() {
            // Only a successful token lookup registers anything; a failed lookup has no listener
            // and does nothing.
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { result ->
                Logger.logDebug(TAG,"registerForPush FirebaseInstanceId id: ${result.id}")
                Logger.logDebug(TAG,"registerForPush FirebaseInstanceId token: ${result.token}")
                FcmPushRegistrar().onTokenRefresh(result.token)
                AppInstance.getInstance().logMessage(result.token)
            }
        }
    }
}
