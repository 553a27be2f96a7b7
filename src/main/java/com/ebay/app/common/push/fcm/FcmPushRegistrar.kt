/*
 * Keeps the stored FCM token in step with the server subscriptions. onTokenRefresh is the guarded
 * path used by registerForPush, while refreshToken is the path used by the new-token callback.
 * Both end in registerToken, which saves the token and, for a logged-in user, subscribes the
 * enabled types through the push provider. All collaborators default to their shared instances and
 * can be passed in instead.
 */
package com.ebay.app.common.push.fcm

import com.ebay.app.common.notifications.models.Notification
import com.ebay.app.common.push.PushProviderFactory
import com.ebay.app.common.push.SharedPushPreferences
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.core.logging.Logger

internal class FcmPushRegistrar(
    private val userManager: UserAccountManager = UserAccountManager.getInstance(),
    private val pushProvider: PushProviderFactory.PushProvider = PushProviderFactory.instance.getPushProvider(),
    private val fcmRegistration: FcmRegistrationStore = FcmRegistrationStore.getInstance(),
    private val appSettings: AppSettingsManager = AppSettingsManager.getInstance(),
    private val fcmSettings: SharedPushPreferences = SharedPushPreferences()
) {
    private val TAG = Logger.tagFor(FcmPushRegistrar::class.java)

    fun onTokenRefresh(refreshedToken: String?) {
        // When push is unavailable or debug is enabled, nothing is registered or unregistered.
        if (!fcmSettings.isPushAvailable || appSettings.isDebugEnabled) {
            return
        }

        val senderId = pushProvider.getSenderId()
        if (senderId.isNullOrEmpty()) {
            throw IllegalStateException("Push notification enabled, but no Google Project Id specified.")
        }

        val existingGcmRegistrationToken = fcmRegistration.legacyRegistrationId
        // A leftover legacy GCM ID first triggers a server-side disable of every stored
        // subscription, and only then is the new token handled.
        if (!existingGcmRegistrationToken.isNullOrEmpty()) {
           pushProvider.unregister()
        }

        // An unchanged token only needs the subscription refreshed; a new one is stored and registered.
        if (fcmRegistration.hasRegistrationId() && fcmRegistration.registrationId == refreshedToken) {
            subscribeIfLoggedIn()
        } else {
            registerToken(refreshedToken)
        }
    }

    fun refreshToken(refreshedToken: String?) {
        val existingFcmRegistrationToken = fcmRegistration.registrationId

        // Example: with "A" stored and new token "B", all types are unsubscribed first. When the
        // stored value is empty or equals the new token, this step is skipped.
        if (!existingFcmRegistrationToken.isNullOrEmpty() && existingFcmRegistrationToken != refreshedToken) {
            Logger.logDebug(TAG, "Notifications - disablePushForOldTokenAndRegisterNewToken: $refreshedToken")
            pushProvider.setNotificationTypes(Notification.Type.All)
        }

        registerToken(refreshedToken)
    }

    private fun registerToken(refreshedToken: String?) {
        try {
            if (refreshedToken.isNullOrEmpty()) {
                Logger.logError(TAG, "Cannot register w/out a valid instance ID token")
                return
            }
            Logger.logDebug(TAG, "FCM Registration Token: " + refreshedToken)

            fcmRegistration.saveRegistrationId(refreshedToken)
            subscribeIfLoggedIn()
        } catch (e: Exception) {
            Logger.logDebugWithError(TAG, "Failed to complete token refresh", e)
            fcmRegistration.clearRegistrationId()
        }
    }

    private fun subscribeIfLoggedIn() {
        if (userManager.isLoggedIn) {
            pushProvider.register()
        }
    }
}
