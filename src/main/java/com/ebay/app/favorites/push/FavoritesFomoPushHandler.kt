/*
 * Turns a favorites reminder push into a system notification that opens the details of one ad.
 * handlePush drops the message when the setting is off, the bundle is null or the ad id is not an
 * integer. It then builds a back-stack intent to the mediator activity that carries the ad and
 * tracking extras. It picks a title, falling back to a formatted app-name string, and passes
 * everything to showNotification, which builds, posts and records the notification on the messages
 * channel.
 */
package com.ebay.app.favorites.push

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.ebay.app.R
import com.ebay.app.common.activities.NotificationMediatorActivity
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.notifications.NotificationChannelIds
import com.ebay.app.common.notifications.models.Notification
import com.ebay.app.common.push.NotificationCompatFactory
import com.ebay.app.common.push.NotificationTracker
import com.ebay.app.common.push.SharedPushPreferences
import com.ebay.app.common.push.handler.BasePushHandler
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.favorites.activities.FavoritesSingleAdDetailsActivity
import com.ebay.core.logging.Logger

/**
 * Handles push messages reminding users to view their favorited listings.
 * SharedPushPreferences are used to determine if this push type should be displayed.
 */
class FavoritesFomoPushHandler(
    private val notificationFactory: NotificationCompatFactory = NotificationCompatFactory(),
    private val fcmSettings: SharedPushPreferences = SharedPushPreferences()
) : BasePushHandler() {

    override fun getChannelId(): String {
        return NotificationChannelIds.messagesChannelId
    }

    fun handlePush(pushMessage: Bundle?) {
        if (!fcmSettings.isFavoritesFomoEnabled) {
            Logger.logDebug(TAG, "handlePush called, but favorites fomo push is not enabled")
            return
        }

        if (pushMessage == null) {
            Logger.logError(TAG, "handlePush called, but pushMessage bundle was null")
            return
        }

        val adId = pushMessage.getString(ARG_AD_ID)

        // isNullOrEmpty also smart-casts adId to non-null for the lines below; toIntOrNull rejects
        // ids such as "12a" or ones beyond Int range.
        if (adId.isNullOrEmpty() || adId.toIntOrNull() == null) {
            Logger.logError(TAG, "Could not get ad id from favorites fomo notification, aborting")
            return
        }

        // Offsets the ad id so each ad gets its own notification: ad "1234" gives 30001234. A
        // second push for the same ad posts under the same id and replaces the first.
        val notificationId: Int = ID_BASE + adId.toInt()

        val notificationArgs = Bundle().apply {
            // Only the id is known here, so the details screen receives an Ad that holds just that
            // id.
            putParcelable("ad", Ad(adId))
        }

        val mediatorActivityIntent = NotificationMediatorActivity.createIntentForActivity(
            AppInstance.getInstance(), FavoritesSingleAdDetailsActivity::class.java)
        // addParentStack puts the activity's declared parents ahead of the mediator intent, so
        // Back leads into the app instead of out of it.
        val intentBuilder = TaskStackBuilder.create(AppInstance.getInstance())
            .addParentStack(FavoritesSingleAdDetailsActivity::class.java)
            .addNextIntent(mediatorActivityIntent)
        // The last intent in the stack is the mediator one. The extras go only onto it and must be
        // set before the pending intent is built from the stack.
        val resultIntent = intentBuilder.getIntent(intentBuilder.intentCount - 1)
        resultIntent.action = Intent.ACTION_VIEW

        resultIntent.putExtra("args", notificationArgs)
        resultIntent.putExtra("PushTypeForTracking", "WatchlistFOMO")
        resultIntent.putExtra("NotificationIdValue",
            fcmSettings.getNotificationId(Notification.Type.WATCHLIST_FOMO))

        // With the per-ad request code, FLAG_UPDATE_CURRENT makes a repeat push for the same ad
        // refresh the extras of its existing pending intent, while other ads keep separate ones.
        val pendingIntent = intentBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT)

        var title = pushMessage.getString("title")

        // Fallback title: the PushNotificationTitle format filled with the app name.
        if(title == null) {
            title = String.format(
                AppInstance.getInstance().getString(R.string.PushNotificationTitle),
                AppInstance.getInstance().getString(R.string.app_name))
        }

        // The alert may be null; it is passed on as both the content text and the big-text body.
        val text = pushMessage.getString("alert")
        showNotification(title, text, pendingIntent, notificationId)
    }

    private fun showNotification(title: String?, text: String?, intent: PendingIntent?,
                                 id: Int) {
        val context = AppInstance.getInstance()
        val builder: NotificationCompat.Builder
        // Only the tracking depends on this check; the notification is built and posted either
        // way.
        if (isChannelEnabled(context)) {
            trackNotificationType(getChannelId())
        }

        builder = notificationFactory.createChannelBuilder(context)
        builder.setSmallIcon(AppConfig.instanceOf().appTheme)
            .setContentTitle(title)
            .setDefaults(NotificationCompat.DEFAULT_LIGHTS or NotificationCompat.DEFAULT_VIBRATE)

        builder.setSound(ViewUtils.getSoundUri(AppConfig.instanceOf().getDefaultInt()))
        builder
            .setContentText(text)
            .setAutoCancel(true)
            .setCategory(NotificationCompat.CATEGORY_PROMO)
            .setOnlyAlertOnce(true)
            .setColor(
                ContextCompat.getColor(context, R.color.notification_accent)
            )
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(intent)
        // Debug builds post at minimum priority and all others at high priority.
        if (AppSettingsManager.getInstance().isDebugEnabled()) {
            builder.priority = NotificationCompat.PRIORITY_MIN
        } else {
            builder.priority = NotificationCompat.PRIORITY_HIGH
        }
        // Channel ids exist only from Android O on; older versions use the priority set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getChannelId())
        }

        val manager = notificationFactory.getNotificationManager(context)
        manager.notify(id, builder.build())
        // This is recorded for every posted notification, unlike the channel tracking above, which
        // needs the channel to be enabled.
        NotificationTracker.trackNotificationReceived(context, getChannelId())
    }

    companion object {
        private val TAG = Logger.tagFor(FavoritesFomoPushHandler::class.java)
        private const val ARG_AD_ID = "AdId"
        private const val ID_BASE = 30000000
    }
}
