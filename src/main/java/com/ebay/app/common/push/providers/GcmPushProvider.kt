/*
 * Implements the push provider on top of FCM. It subscribes and unsubscribes notification types
 * with the API service, remembers the server-issued notification ID for each type in
 * PushPreferences, and routes incoming push bundles to one handler per message type. Unsubscribe
 * and disable calls send only types that already have a stored ID. Every server call is
 * asynchronous, so stored state changes only inside the callbacks. A login listener, added once,
 * unsubscribes everything on logout and asks Firebase for the token again.
 */
package com.ebay.app.common.push.providers

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.networking.api.SimpleApiCallback
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.notifications.models.Notification
import com.ebay.app.common.notifications.models.NotificationRegistration
import com.ebay.app.common.push.PushPreferences
import com.ebay.app.common.push.PushProviderFactory
import com.ebay.app.common.push.fcm.EcgFcmMessagingService
import com.ebay.app.common.push.fcm.FcmRegistrationStore
import com.ebay.app.common.push.handler.AdobePushHandler
import com.ebay.app.common.push.handler.MarketingPushHandler
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.favorites.push.FavoritesFomoPushHandler
import com.ebay.app.featurePurchase.bumpup.BumpUpPushHandler
import com.ebay.app.messageBox.push.notifications.PushMessageHandler
import com.ebay.app.p2pPayments.notifications.P2pPaymentNotificationHandler
import com.ebay.app.search.savedSearch.push.handler.SavedSearchNotificationHandler
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.core.logging.Logger

/**
 * This class is used to track the GCM registration, send the registration token
 * to the CAPI server, and handle GCM messages that we receive
 */
internal class GcmPushProvider(private val mSettings: PushPreferences, private val mApiProxyInterface: ApiService = ApiRepositoryImpl.getInstance()) : PushProviderFactory.PushProvider {

    /**
     * This flag ensures the login listener is added to UserAccountManager at most once.
     */
    private var listening = false

    override fun getToken(): String = FcmRegistrationStore.getInstance().registrationId

    /**
     * Returns the same constant whatever the argument.
     */
    override fun getTokenForced(forced: Boolean): String = "gcm"

    /**
     * Returns the stored legacy registration ID as the provider name.
     */
    override fun getProviderName(): String = FcmRegistrationStore.getInstance().legacyRegistrationId

    override fun getSenderId(): String = AppSettingsManager.getInstance().endpoint.googleProjectId

    @SuppressLint(value = ["HardwareIds"])
    override fun getDeviceId(): String {
        // Reads the ANDROID_ID secure setting through the application's content resolver.
        return Settings.Secure.getString(AppInstance.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
    }

    override fun register() {
        // Builds one Notification per enabled type, without IDs. When no types are enabled, an
        // empty set is still sent.
        val set = HashSet<Notification>()
        for (type in mSettings.getEnabledTypes()) {
            set.add(Notification(type))
        }
        subscribeNotifications(set)
    }

    override fun subscribeType(type: Notification.Type) {
        // An anonymous HashSet subclass whose init block adds the single requested type.
        subscribeNotifications(object : HashSet<Notification>() {
            init {
                add(Notification(type))
            }
        })
    }

    @SuppressLint(value = ["HardwareIds"])
    private fun subscribeNotifications(notifications: Set<Notification>) {
        // On success, the PUSH IDs in the response are saved per feature type. A failure is only
        // logged and leaves the stored IDs as they were.
        mApiProxyInterface.subscribeToNotifications(notifications).enqueue(object: SimpleApiCallback<NotificationRegistration>() {
            public override fun onSuccess(registration: NotificationRegistration?) {
                Logger.logDebug(TAG, "Successfully subscribed for notifications on CAPI, with token: " + (if (registration != null) registration.deviceId else ""))
                storeNotificationIds(registration)
            }

            public override fun onFail(apiError: ApiError) {
                Logger.logDebug(TAG,"Notifications - Subscribe error: " + apiError.message)
            }
        })
    }

    override fun updateSubscription(type: Notification.Type) {
        // Passes a one-element set to setNotificationTypes, so the given type is unsubscribed.
        // clearLegacy stays false unless Notification.Type.All itself has one member.
        setNotificationTypes(object : HashSet<Notification.Type>() {
            init {
                add(type)
            }
        })
    }

    override fun setNotificationTypes(types: Set<Notification.Type>) {
        // Nothing is sent when no notification IDs are stored. clearLegacy is true only when the
        // set has as many types as Notification.Type.All, as when All itself is passed on logout
        // or on a token change.
        if (hasNotificationTypes()) {
            unsubscribeNotifications(buildNotifications(types), types.size == Notification.Type.All.size)
        }
    }

    override fun unregister() {
        if (hasNotificationTypes()) {
            // Disables every type that still has a stored ID; FcmPushRegistrar calls this when a
            // legacy GCM registration is found.
            unsubscribeOldGcmNotifications(buildNotifications(Notification.Type.All))
        }
    }

    private fun unsubscribeOldGcmNotifications(notifications: Set<Notification>) {
        val stateUtils = StateUtils()
        // The unsubscribe-in-progress flag is set before the request. Both callbacks clear it
        // again and call clearOauthTokens.
        stateUtils.setInitNotificationUnsubscribe()

        mApiProxyInterface.disableNotifications(notifications).enqueue(object: SimpleApiCallback<NotificationRegistration>() {
            public override fun onSuccess(registration: NotificationRegistration?) {
                Logger.logDebug(TAG, "Successfully un-subscribed from old gcm notifications on CAPI, with token: " + (if (registration != null) registration.deviceId else ""))
                // Only success clears the IDs and the legacy registration ID. After a failure the
                // legacy ID remains, so the next onTokenRefresh calls unregister again.
                clearNotificationIds(registration)
                FcmRegistrationStore.getInstance().clearLegacyRegistrationId()
                stateUtils.clearOauthTokens()
                stateUtils.clearInitNotificationUnsubscribe()
            }

            public override fun onFail(apiError: ApiError) {
                Logger.logDebug(TAG, "Notifications for old gcm - Un-subscribe error: " + apiError.message)
                stateUtils.clearOauthTokens()
                stateUtils.clearInitNotificationUnsubscribe()
            }
        })
    }

    @SuppressLint(value = ["HardwareIds"])
    private fun unsubscribeNotifications(notifications: Set<Notification>, clearLegacy: Boolean) {
        val stateUtils = StateUtils()
        stateUtils.setInitNotificationUnsubscribe()
        mApiProxyInterface.unsubscribeFromNotifications(notifications).enqueue(object: SimpleApiCallback<NotificationRegistration>() {
            public override fun onSuccess(registration: NotificationRegistration?) {
                Logger.logDebug(TAG, "Successfully un-subscribed notifications on CAPI, with token: " + (if (registration != null) registration.deviceId else ""))
                clearNotificationIds(registration)
                // A null response skips clearing. With clearLegacy set, the returned device ID is
                // passed to clearIfMatches.
                registration?.let {
                    if (clearLegacy) {
                        FcmRegistrationStore.getInstance().clearIfMatches(it.deviceId)
                    }
                }

                stateUtils.clearOauthTokens()
                stateUtils.clearInitNotificationUnsubscribe()
            }

            public override fun onFail(apiError: ApiError) {
                Logger.logDebug(TAG, "Notifications - Un-subscribe error: " + apiError.message)
                stateUtils.clearOauthTokens()
                stateUtils.clearInitNotificationUnsubscribe()
            }
        })
    }

    fun registerLoginListener() {
        if (!listening) {
            listening = true

            UserAccountManager.getInstance().addLoginStateListener(object : UserAccountManager.LoginStateListener {
                public override fun onLoginStateChanged(loggedIn: Boolean) {
                    // When the state changes to logged out and push is available, all types with
                    // stored IDs are unsubscribed and every notification the app has shown is
                    // removed.
                    if (mSettings.isPushAvailable && !loggedIn) {
                        // Turn off all notifications
                        setNotificationTypes(Notification.Type.All)
                        val context = AppInstance.getInstance()
                        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancelAll()
                    }
                }

                override fun onLogoutStateChanged(loggedOut: Boolean) {
                    // After logout, registerForPush fetches the token again and runs it through
                    // FcmPushRegistrar.onTokenRefresh.
                    if (loggedOut) {
                        EcgFcmMessagingService.registerForPush()
                    }
                }
            })
        }
    }

    override fun handleMessage(bundle: Bundle): Boolean {
        // Maps the bundle to a MessageType and sends each known type to its own handler. The
        // handler's result is ignored, and the method returns true.
        val messageType = PushProviderFactory.MessageType.fromBundle(bundle)
        when (messageType) {
            PushProviderFactory.MessageType.BUMP_UP -> BumpUpPushHandler.getInstance().handlePush(bundle)
            PushProviderFactory.MessageType.SAVED_SEARCH -> SavedSearchNotificationHandler().handleSavedSearchPush(bundle)
            PushProviderFactory.MessageType.CHAT_MESSAGE -> PushMessageHandler.getInstance().handlePush(bundle)
            PushProviderFactory.MessageType.P2P_PAYMENT -> P2pPaymentNotificationHandler.getInstance().handlePush(bundle)
            PushProviderFactory.MessageType.WATCHLIST_FOMO -> FavoritesFomoPushHandler().handlePush(bundle)
            PushProviderFactory.MessageType.MARKETING -> MarketingPushHandler().handleMessage(bundle)
            PushProviderFactory.MessageType.ADOBE -> AdobePushHandler().handleMessage(bundle)
            else -> {
                Logger.logError(TAG, "Bad notification type: $messageType")
                return false
            }
        }
        return true
    }
    private fun buildNotifications(types: Set<Notification.Type>): Set<Notification> {
        // Keeps only types with a non-empty stored ID. For example, types {A, B} with "12" stored
        // for A and "" for B give {Notification(A, "12")}.
        val notifications = HashSet<Notification>()

        for (type in types) {
            val id = mSettings.getNotificationId(type)
            if (id.isNotEmpty()) {
                notifications.add(Notification(type, id))
            }
        }

        return notifications
    }

    private fun hasNotificationTypes(): Boolean {
        // True when any notification ID is stored; every unsubscribe path is gated on this check.
        return mSettings.getNotificationIds().isNotEmpty()
    }

    companion object {
        private val TAG = Logger.tagFor(GcmPushProvider::class.java)
    }

    private fun storeNotificationIds(registration: NotificationRegistration?) {
        registration?.let {
            // Skips a null response, entries whose ID is null, and entries whose type is not PUSH.
            for (notification in it.notifications) {
                val id = notification.id
                if (id != null && notification.notificationType == Notification.NotificationType.PUSH) {
                    mSettings.setNotificationId(notification.featureType, id)
                }
            }
        }
    }

    private fun clearNotificationIds(registration: NotificationRegistration?) {
        registration?.let {
            // Clears the stored ID for each PUSH entry in the response. Other entries and a null
            // response change nothing.
            for (notification in it.notifications) {
                if (notification.notificationType == Notification.NotificationType.PUSH) {
                    mSettings.clearNotificationId(notification.featureType)
                }
            }
        }
    }

}
