/*
 * Backs the push settings with one private SharedPreferences file, combining app configuration
 * flags with user switches to decide which notification types are on. Each type has its own id key
 * and its own switch key. Ids are saved and removed through a single editor created with the
 * class, while reads go straight to the preferences. getEnabledTypes drives isPushAvailable, and
 * the provider factory builds this class with the default AppConfig.
 */
package com.ebay.app.common.push

import android.content.Context
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.notifications.models.Notification
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.GooglePlayServicesHelper

class SharedPushPreferences(private val appConfig: AppConfig = AppConfig.instanceOf()) : PushPreferences {

    private var prefs = AppInstance.getInstance().getSharedPreferences("EbayPrefs", Context.MODE_PRIVATE)
    /**
     * This one editor is reused by every write below, and each write method applies right after
     * its put or remove.
     */
    private var prefsEditor = prefs.edit()


    override fun getNotificationIds(): Set<String> {

        // Unset keys read back as an empty string and are dropped, and toSet merges equal ids;
        // with only the chat id "abc" stored, the result is {"abc"}.
        return Notification.Type.All.map(this::getNotificationId).filter(String::isNotEmpty).toSet()
    }

    /**
     * Provide a list of enabled push types.
     */
    override fun getEnabledTypes(): Set<Notification.Type> {
        // Each type joins the set only when its own check passes. FOMO needs both its user-facing
        // flag and the separate config switch, so either one being off leaves it out.
        val set = HashSet<Notification.Type>()

        if (isSavedSearchEnabled) {
            set.add(Notification.Type.SEARCH_ALERTS)
        }

        if (isBumpUpEnabled) {
            set.add(Notification.Type.BUMP_UP)
        }

        if (isMessageBoxEnabled) {
            set.add(Notification.Type.CHAT_MESSAGE)
        }

        if (isP2pPaymentEnabled) {
            set.add(Notification.Type.P2P_PAYMENT_REQUEST)
        }

        if (isFavoritesFomoEnabled && isFomoConfigEnabled) {
            set.add(Notification.Type.WATCHLIST_FOMO)
        }

        if (isMarketingEnabled) {
            set.add(Notification.Type.MARKETING)
        }

        return set
    }

    override fun clearNotificationId(type: Notification.Type) {
        // Types without an id key return early, so nothing is applied for them; the others remove
        // their key and apply at once.
        when (type) {
            Notification.Type.SEARCH_ALERTS -> prefsEditor.remove(PUSH_SAVED_SEARCH_NOTIFICATION_ID)
            Notification.Type.CHAT_MESSAGE -> prefsEditor.remove(PUSH_MESSAGE_NOTIFICATION_ID)
            Notification.Type.BUMP_UP -> prefsEditor.remove(PUSH_BUMP_UP_NOTIFICATION_ID)
            Notification.Type.P2P_PAYMENT_REQUEST -> prefsEditor.remove(PUSH_P2P_PAYMENTS_NOTIFICATION_ID)
            Notification.Type.WATCHLIST_FOMO -> prefsEditor.remove(PUSH_FOMO_NOTIFICATION_ID)
            Notification.Type.MARKETING -> prefsEditor.remove(PUSH_MARKETING_NOTIFICATION_ID)
            else -> return
        }.apply()
    }

    override fun setNotificationId(type: Notification.Type, notificationId: String) {
        // Writes to the same keys that getNotificationId reads, so an id saved here for a type is
        // what that getter returns; unlisted types are ignored.
        when (type) {
            Notification.Type.SEARCH_ALERTS -> prefsEditor.putString(PUSH_SAVED_SEARCH_NOTIFICATION_ID, notificationId)
            Notification.Type.CHAT_MESSAGE -> prefsEditor.putString(PUSH_MESSAGE_NOTIFICATION_ID, notificationId)
            Notification.Type.BUMP_UP -> prefsEditor.putString(PUSH_BUMP_UP_NOTIFICATION_ID, notificationId)
            Notification.Type.P2P_PAYMENT_REQUEST -> prefsEditor.putString(PUSH_P2P_PAYMENTS_NOTIFICATION_ID, notificationId)
            Notification.Type.WATCHLIST_FOMO -> prefsEditor.putString(PUSH_FOMO_NOTIFICATION_ID, notificationId)
            Notification.Type.MARKETING -> prefsEditor.putString(PUSH_MARKETING_NOTIFICATION_ID, notificationId)
            else -> return
        }.apply()
    }

    override fun getNotificationId(type: Notification.Type): String {
        // These literal keys must stay equal to the companion constants used for writing, or saved
        // ids would no longer be found. A missing key, or a null stored value, reads back as an
        // empty string.
        return when (type) {
            Notification.Type.SEARCH_ALERTS -> "SavedSearchNotificationId"
            Notification.Type.CHAT_MESSAGE -> "MessageBoxNotificationId"
            Notification.Type.BUMP_UP -> "BumpUpNotificationId"
            Notification.Type.P2P_PAYMENT_REQUEST -> "P2pPaymentsNotificationId"
            Notification.Type.WATCHLIST_FOMO -> "WatchlistFomoNotificationId"
            Notification.Type.MARKETING -> "MarketingNotificationId"
            else -> ""
        }.let { prefs.getString(it, "") ?: "" }
    }

    /**
     * P2P has no case here, since its enablement comes only from config; the saved search, bump
     * up, message box, FOMO and marketing keys are the ones read by the getters below.
     */
    fun setTypeEnabled(type: Notification.Type, enable: Boolean) {
        // Only the switch is written here; whether a type counts as enabled still depends on its
        // config check in the getters below.
        when (type) {
            Notification.Type.SEARCH_ALERTS -> prefsEditor.putBoolean("EnablePushNotificationForSavedSearch", enable)
            Notification.Type.CHAT_MESSAGE -> prefsEditor.putBoolean("message_box_show_notify", enable)
            Notification.Type.BUMP_UP -> prefsEditor.putBoolean("EnablePushNotificationForBumpUp", enable)
            Notification.Type.WATCHLIST_FOMO -> prefsEditor.putBoolean("EnablePushNotificationForFavoritesFomo", enable)
            Notification.Type.MARKETING -> prefsEditor.putBoolean("EnablePushNotificationForMarketing", enable)
            else -> return
        }.apply()
    }

    /**
     * Only FOMO is gated here, and by the config switch alone; every other type reports true
     * whatever its user setting.
     */
    fun isEnabledFor(type: Notification.Type): Boolean {
        return when (type) {
            Notification.Type.WATCHLIST_FOMO -> isFomoConfigEnabled
            else -> true
        }
    }

    /**
     * Read on every access rather than cached, like each getter below.
     */
    private val isFomoConfigEnabled: Boolean
        get() = appConfig.favoritesConfig.isFomoConfigEnabled

    /**
     * Checks whether Google Play Services are usable and at least one push type is enabled.
     */
    override val isPushAvailable: Boolean
        get() = GooglePlayServicesHelper.getInstance().isUsable() && getEnabledTypes().isNotEmpty()


    /**
     * Checks if saved search notifications are supported and enabled.
     */
    val isSavedSearchEnabled: Boolean
        get() {
            // Switches default to true, so a user who never changed a setting gets the type
            // whenever its config allows it.
            return appConfig.isSearchBased() && prefs.getBoolean("EnablePushNotificationForSavedSearch", true)
        }

    val isBumpUpEnabled: Boolean
        get() = appConfig.isSavedBased() && prefs.getBoolean("EnablePushNotificationForBumpUp", true)

    /**
     * Checks if message notifications are supported and enabled.
     */
    override val isMessageBoxEnabled: Boolean
        get() {
            val messageConfig = appConfig.messageBoxConfig
            return messageConfig.isContactEnabled && prefs.getBoolean("message_box_show_notify", true)
        }

    /**
     * No user switch is read for P2P, so it is on exactly when the P2P config reports PayPal as
     * available.
     */
    override val isP2pPaymentEnabled: Boolean
        get() = appConfig.createP2pPaymentConfig().isPayPalAvailable

    /**
     * The config flag read here, isFomoEnabled, differs from isFomoConfigEnabled, which
     * getEnabledTypes and isEnabledFor also check.
     */
    val isFavoritesFomoEnabled: Boolean
        get() = appConfig.favoritesConfig.isFomoEnabled && prefs.getBoolean("EnablePushNotificationForFavoritesFomo", true)

    val isMarketingEnabled: Boolean
        get() = appConfig.isLocationBased() && prefs.getBoolean("EnablePushNotificationForMarketing", true)

    /**
     * Narrower than isMarketingEnabled, because it also requires isAdobeCmEnabled from config.
     */
    val isMarketingAllowed: Boolean
        get() = appConfig.isAdobeCmEnabled && isMarketingEnabled

    companion object {

        /**
         * Key names for stored notification ids, shared by the write and remove methods.
         */
        private const val PUSH_P2P_PAYMENTS_NOTIFICATION_ID = "P2pPaymentsNotificationId"
        private const val PUSH_SAVED_SEARCH_NOTIFICATION_ID = "SavedSearchNotificationId"
        private const val PUSH_BUMP_UP_NOTIFICATION_ID = "BumpUpNotificationId"
        private const val PUSH_MESSAGE_NOTIFICATION_ID = "MessageBoxNotificationId"
        private const val PUSH_FOMO_NOTIFICATION_ID = "WatchlistFomoNotificationId"
        private const val PUSH_MARKETING_NOTIFICATION_ID = "MarketingNotificationId"
    }
}
