/*
 * Turns the user's login state into starting or stopping the notification center updater. It also
 * decides whether the feature is enabled, from either the app config flag or a state flag.
 * Collaborators default to shared instances but can be passed in through the constructor. The
 * shared instance is built lazily through a holder object.
 */
package com.ebay.app.notificationCenter.utils

import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.notificationCenter.config.NotificationCenterConfig
import com.ebay.app.userAccount.UserAccountManager

class NotificationCenterUtils(
    private val userManager: UserAccountManager = UserAccountManager.getInstance(),
    private val notificationCenterUpdater: NotificationCenterUpdater = NotificationCenterUpdater(),
    private val notificationCenterConfig: NotificationCenterConfig = AppConfig.instanceOf().notificationConfig,
    private val stateUtils: StateUtils = StateUtils()
) {

    fun updateForCurrentUser() {
        // Being logged in starts the updater; being logged out stops it.
        setActive(userManager.isLoggedIn())
    }

    fun setActive(active: Boolean) {
        if (active) {
            notificationCenterUpdater.start()
        } else {
            notificationCenterUpdater.stop()
        }
    }

    fun isNotificationCenterEnabled(): Boolean {
        // Either source being true enables the feature; the config flag is checked first and
        // short-circuits the state check.
        return notificationCenterConfig.isNotificationCenterEnabled || stateUtils.isEnableNotificationCenter()
    }

    companion object {
        /**
         * Reads from Holder, so the instance is only created when instance is first accessed.
         */
        @JvmStatic
        val instance: NotificationCenterUtils by lazy { Holder.instance }
    }

    // Holds the shared instance until it is first requested
    private object Holder {
        val instance = NotificationCenterUtils()
    }
}
