/*
 * Shows a marketing push as a notification whose tap opens either the payload's app link or, when
 * there is none, HomeActivity. handleMessage needs marketing enabled in fcmSettings and a non-null
 * bundle, and fills in a default title. showNotification then logs the channel, chooses the
 * intent, builds the task stack and notification, posts it under a fixed request code and reports
 * the receipt to NotificationTracker. When debug is enabled, the watchlist channel replaces the
 * marketing one.
 */
package com.ebay.app.common.push.handler

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.ebay.app.R
import com.ebay.app.common.activities.NotificationMediatorActivity
import com.ebay.app.common.activities.UniversalDeepLinkActivity
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.notifications.NotificationChannelIds
import com.ebay.app.common.notifications.NotificationChannelSetup
import com.ebay.app.common.push.NotificationCompatFactory
import com.ebay.app.common.push.NotificationTracker
import com.ebay.app.common.push.SharedPushPreferences
import com.ebay.app.common.utils.AppSettingsManager
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.home.activities.HomeActivity

class MarketingPushHandler(
    private val notificationFactory: NotificationCompatFactory = NotificationCompatFactory(),
    private val fcmSettings: SharedPushPreferences = SharedPushPreferences(),
    private val context: AppInstance = AppInstance.getInstance()
) : BasePushHandler() {

    override fun getChannelId() = NotificationChannelIds().getMarketingNotificationChannel()
    /**
     * Used instead of the marketing channel whenever debug is enabled, both for logging and, on
     * API 26 and up, as the notification's channel.
     */
    private fun getMarketingChannelId() = NotificationChannelIds.watchlistChannelId

    fun handleMessage(payload: Bundle?) {
        if (fcmSettings.isMarketingEnabled && payload != null) {
            var title = payload.getString(MARKETING_TITLE)
            // A missing title falls back to the PushNotificationTitle format string filled with
            // the app name.
            if (title == null) {
                title = String.format(
                    context.getString(R.string.PushNotificationTitle),
                    context.getString(R.string.app_name)
                )
            }
            // The text is read from the gcm.notification.body key rather than a constant. Missing
            // text or link become empty strings, and an empty link makes showNotification open
            // HomeActivity.
            val message = payload.getString("gcm.notification.body") ?: ""
            val appLink = payload.getString(APPLINK) ?: ""
            showNotification(title, message, appLink)
        }
    }

    private fun showNotification(title: String, message: String, appLink: String) {

        if (isChannelEnabled(context)) {
            trackNotificationType(getChannelId())
        }

        val appSettings = AppSettingsManager.getInstance()
        // With debug on, both the marketing and the watchlist ids can be logged for the same push.
        if (appSettings.isDebugEnabled()) {
            trackNotificationType(getMarketingChannelId())
        }

        var intent: Intent
        // A non-empty link opens UniversalDeepLinkActivity with the link as its data. The bare
        // Intent() fallback applies only if Uri.parse gives null.
        if (appLink.isNotEmpty()) {
            val resultUri = Uri.parse(appLink)
            intent = resultUri?.let {
                Intent(context, UniversalDeepLinkActivity::class.java)
                    .setData(it)
            } ?: Intent()
        } else {
            intent = NotificationMediatorActivity.createIntentForActivity(
                context,
                HomeActivity::class.java
            )
        }

        val appConfig = AppConfig.instanceOf()

        val mBuilder = notificationFactory.createChannelBuilder(context)

        val stackBuilder = TaskStackBuilder.create(context)
        stackBuilder.addParentStack(HomeActivity::class.java).addNextIntent(intent)

        // The last intent in the stack is the one chosen above, so the Marketing type extra
        // reaches the screen the tap opens.
        val intentForTracking = stackBuilder.getIntent(stackBuilder.intentCount - 1)
        intentForTracking?.putExtra("PushTypeForTracking", MARKETING_STRING)

        // The same fixed code serves as the notify id below, so a new marketing push replaces the
        // one shown and updates this intent's extras.
        val resultPendingIntent =
            stackBuilder.getPendingIntent(MARKETING_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT)

        // The later setCategory leaves CATEGORY_MESSAGE in effect, and the debug check below
        // overrides this priority.
        mBuilder.setStyle(notificationFactory.createAction().bigText(message))
            .setSmallIcon(appConfig.getAppTheme())
            .setAutoCancel(true)
            .setSound(ViewUtils.getSoundUri(appConfig.getDefaultInt()))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_PROMO)
            .setOnlyAlertOnce(true)
            .setContentTitle(title)
            .setContentText(message)
            .setColor(context.resources.getColor(R.color.notification_accent))
            .setContentIntent(resultPendingIntent)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)

        // From API 26 a notification needs a channel, so createAllChannels runs before the id is
        // set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannelSetup = NotificationChannelSetup()
            notificationChannelSetup.createAllChannels()
            if (appSettings.isDebugEnabled()) {
                mBuilder.setChannelId(getMarketingChannelId())
            } else {
                mBuilder.setChannelId(getChannelId())
            }
        }

        if (appSettings.isDebugEnabled())
            mBuilder.setPriority(NotificationCompat.PRIORITY_MIN)
        else
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)

        val mNotifyMgr = notificationFactory.getNotificationManager(context)
        mNotifyMgr.notify(MARKETING_REQUEST_CODE, mBuilder.build())
        // Reported through the marketing method, which checks the channel again before sending.
        NotificationTracker.trackMarketingReceived(context, getChannelId())
    }

    /**
     * Bundle keys read in handleMessage, the type extra value, and the request code shared by the
     * pending intent and the notification.
     */
    companion object {
        const val MARKETING_TITLE = "title"
        const val MARKETING_STRING = "Marketing"
        const val MARKETING_REQUEST_CODE = 5738569
        const val APPLINK = "AppLink"
    }
}
