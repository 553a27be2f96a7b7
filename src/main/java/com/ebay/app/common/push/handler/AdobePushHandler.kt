/*
 * Turns a push payload that carries a link into a notification whose tap opens that link, on top
 * of HomeActivity's parent chain. handleMessage goes on only when fcmSettings allows marketing and
 * the link key is present. showNotification then logs the channel, builds and posts the
 * notification, and reports the receipt to NotificationTracker last. The pending intent and the
 * notification share one fixed request code, so a new push replaces the one on screen and, through
 * FLAG_UPDATE_CURRENT, updates the existing pending intent's extras.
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

class AdobePushHandler(
    private val notificationFactory: NotificationCompatFactory = NotificationCompatFactory(),
    private val fcmSettings: SharedPushPreferences = SharedPushPreferences(),
    private val context: AppInstance = AppInstance.getInstance()
) : BasePushHandler() {

    /**
     * Both this and getDefaultChannelId return the marketing channel, so the debug and normal
     * branches below pick the same channel.
     */
    override fun getChannelId() = NotificationChannelIds().getMarketingNotificationChannel()
    private fun getDefaultChannelId() = getChannelId()

    /**
     * Nothing is shown for a null payload or a missing link, while a missing title or text becomes
     * an empty string.
     */
    fun handleMessage(payload: Bundle?) {
        if (fcmSettings.isMarketingAllowed) {
            val bundle = payload
            val deepLink = bundle?.getString(ADOBE_URL)
            val title = bundle?.getString(MESSAGE) ?: ""
            val messageText = bundle?.getString(SUB) ?: ""
            if (deepLink != null) {
                showNotification(title, messageText, deepLink)
            }
        }
    }

    private fun showNotification(title: String, message: String, deepLink: String) {
        // Only the log depends on the channel being enabled; the notification is still built and
        // posted either way.
        if (isChannelEnabled(context)) {
            trackNotificationType(getChannelId())
        }

        val appConfig = AppConfig.instanceOf()
        val appSettings = AppSettingsManager.getInstance()

        if (appSettings.isDebugEnabled()) {
            trackNotificationType(getDefaultChannelId())
        }

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))

        val mBuilder = notificationFactory.createChannelBuilder(context)
        val stackBuilder = TaskStackBuilder.create(context)
        // The parent chain declared for HomeActivity goes below the view intent, so the link opens
        // on top of that back stack.
        stackBuilder.addParentStack(HomeActivity::class.java).addNextIntent(intent)

        // The last intent in the stack is the view intent added just above, so the type extra
        // reaches the screen the link opens.
        val intentForTracking = stackBuilder.getIntent(stackBuilder.intentCount - 1)
        intentForTracking?.putExtra("PushTypeForTracking", ADOBE_STRING)

        val resultPendingIntent =
            stackBuilder.getPendingIntent(ADOBE_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT)

        // The later setCategory call takes effect, so the category ends as CATEGORY_MESSAGE. The
        // priority set in this chain is replaced by the debug check below.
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
        // set; older versions skip both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannelSetup = NotificationChannelSetup()
            notificationChannelSetup.createAllChannels()
            if (appSettings.isDebugEnabled()) {
                mBuilder.setChannelId(getDefaultChannelId())
            } else {
                mBuilder.setChannelId(getChannelId())
            }
        }

        if (appSettings.isDebugEnabled())
            mBuilder.setPriority(NotificationCompat.PRIORITY_MIN)
        else
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)

        val mNotifyMgr = notificationFactory.getNotificationManager(context)
        mNotifyMgr.notify(ADOBE_REQUEST_CODE, mBuilder.build())
        // Reported after posting, and only if NotificationTracker finds the channel enabled when
        // it checks again.
        NotificationTracker.trackAdobeReceived(context, getChannelId())
    }

    companion object {
        const val ADOBE_URL = "adbURL"
        const val MESSAGE = "_msg"
        const val SUB = "sub"
        const val ADOBE_REQUEST_CODE = 9030199
        const val ADOBE_STRING = "Adobe"
    }
}
