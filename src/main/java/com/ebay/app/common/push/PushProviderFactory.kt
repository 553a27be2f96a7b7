/*
 * Hands out one shared push provider per process, built on first request and reused afterwards,
 * and decodes the kind of an incoming push message from its extras. The companion's lazy instance
 * goes through InstanceHolder, so every caller reaches the same factory, whose lock guards its
 * single provider field.
 */
package com.ebay.app.common.push

import android.os.Bundle
import com.ebay.app.common.notifications.models.Notification
import com.ebay.app.common.push.providers.GcmPushProvider

public class PushProviderFactory private constructor() {

    companion object {
        public val instance: PushProviderFactory by lazy { InstanceHolder.instance }
    }

    public fun getPushProvider() : PushProvider {
        // Creation and the login-listener registration both happen inside the lock, so concurrent
        // first calls build and register exactly one provider.
        synchronized(lock) {
            if(pushProvider == null) {
                pushProvider = GcmPushProvider(SharedPushPreferences())
                pushProvider!!.registerLoginListener()
            }

            return pushProvider!!
        }
    }

    enum class MessageType {
        BUMP_UP, SAVED_SEARCH, CHAT_MESSAGE, P2P_PAYMENT, WATCHLIST_FOMO, MARKETING, ADOBE, UNKNOWN;

        companion object {
            /**
             * The "Type" key wins over "type", and a missing key gives an empty string and so
             * UNKNOWN. Matching is exact: a bundle with type 2 reads as "2" and maps to
             * SAVED_SEARCH, while a lowercase "chatmessage" maps to UNKNOWN.
             */
            fun fromBundle(bundle: Bundle) : MessageType {
                val typeString = extractType(bundle)
                val type = when (typeString) {
                    "1" -> BUMP_UP
                    "2" -> SAVED_SEARCH
                    "3", "CHATMESSAGE" -> CHAT_MESSAGE
                    "4" -> P2P_PAYMENT
                    "WATCHLISTFOMO" -> WATCHLIST_FOMO
                    "MARKETING" -> MARKETING
                    "ADOBE" -> ADOBE
                    else -> UNKNOWN
                }
                return type
            }

            private fun extractType(bundle: Bundle) = bundle["Type"]?.toString() ?: bundle["type"]?.toString() ?: ""
        }
    }

    interface PushProvider {
        fun getProviderName(): String
        fun getSenderId(): String

        fun getDeviceId(): String
        fun getToken(): String
        fun getTokenForced(forceNew: Boolean): String

        fun setNotificationTypes(types: Set<Notification.Type>)

        fun handleMessage(bundle: Bundle): Boolean

        fun register()
        fun unregister()
        fun subscribeType(type: Notification.Type)
        fun updateSubscription(type: Notification.Type)
    }

    private var pushProvider : GcmPushProvider? = null
    private val lock = Object()

    private object InstanceHolder {
        val instance = PushProviderFactory()
    }
}
