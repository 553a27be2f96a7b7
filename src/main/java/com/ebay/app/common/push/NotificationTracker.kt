/*
 * Sends analytics events for the notification setting and for notifications received and opened.
 * The settings and received methods share one AnalyticsBuilder held by this object, and every
 * received method returns early when its channel is disabled. Received events start from a channel
 * id, which mapChannelToType turns into a type name. Opened events start from a type name:
 * resolveChannelPair turns it into a medium and a campaign, buildDeepLinkUri turns those into a
 * tagged URI, and DeepLinkDataHolder stores that URI before the open event itself is sent.
 */
package com.ebay.app.common.push

import android.content.Context
import android.net.Uri
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.analytics.DeepLinkDataHolder
import com.ebay.app.common.notifications.NotificationChannelIds
import com.ebay.app.common.notifications.NotificationChannelSupport
import com.ebay.app.common.utils.AppInstance

object NotificationTracker {

    private val appInstance = AppInstance.getInstance()
    private val analyticsTracker = DeepLinkDataHolder
    /**
     * Kept across calls, so each method resets its label rather than making a new builder; in
     * trackNotificationSettings it also resets the dimensions. trackPushOpenedEvent does the
     * opposite and uses a builder of its own.
     */
    private val eventTracker = AnalyticsBuilder()
    private val notificationUtils = NotificationChannelSupport()

    fun trackNotificationSettings() {
        with(eventTracker) {
            // Both resets come first so that nothing set by an earlier event on the shared builder
            // goes out with this one.
            clearLabel()
            clearDimensions()

            val isNotificationsEnabled = notificationUtils.notificationsEnabled()
            // Custom dimension 76 carries whether notifications are enabled
            setDimension(
                76,
                 if (isNotificationsEnabled) "True" else "False"
            )

            // The label is set only when notifications are on and at least one id exists.
            // joinToString separates ids with a comma and a space, so ids a and b give
            // NotificationChannel=a, b. An empty result leaves the label cleared.
            notificationUtils.channelIds
                .joinToString()
                .takeIf { isNotificationsEnabled && it.isNotEmpty() }
                ?.let { setLabel("NotificationChannel=$it") }

            // Sent in every case, so the event still fires when notifications are off, with
            // dimension 76 as False and no label.
            trackSecondaryAction("AppNotificationsOn")
        }
    }

        fun trackNotificationReceived(context: Context, channelId: String) {
            val notificationType = mapChannelToType(channelId)
            // A disabled channel, or any channel other than the five in mapChannelToType, produces
            // no event at all.
            if (!isChannelEnabled(context, channelId) || notificationType == "Unknown") {
                return
            }

            // Each safe call runs only if the call before it returned non-null. The type is mapped
            // again and equals notificationType, so for the messages channel the label is the
            // prefix followed by NewMessage.
            eventTracker.clearLabel()
                ?.setLabel("NotificationType=")
                ?.appendLabel(mapChannelToType(channelId))
                ?.trackSecondaryAction("NotificationReceived")
        }

        fun trackMarketingReceived(context: Context, channelId: String) {
            // The type is fixed, so unlike trackNotificationReceived the only check is whether the
            // caller's channel is enabled.
            if (!isChannelEnabled(context, channelId)) return

            eventTracker.clearLabel()
                ?.setLabel("NotificationType=")
                ?.appendLabel("Marketing")
                ?.trackSecondaryAction("NotificationReceived")
        }

        fun trackAdobeReceived(context: Context, channelId: String) {
            if (!isChannelEnabled(context, channelId)) return

            eventTracker.clearLabel()
                ?.setLabel("NotificationType=")
                ?.appendLabel("Adobe")
                ?.trackSecondaryAction("NotificationReceived")
        }

        fun trackDraftAdReceived(context: Context) {
            if (!isChannelEnabled(context, NotificationChannelIds.draftAdChannelId)) return

            eventTracker.clearLabel()
                ?.setLabel("NotificationType=")
                ?.appendLabel("DraftAd")
                ?.trackSecondaryAction("NotificationReceived")
        }

        fun trackAttachmentUploadReceived(context: Context) {
            if (!isChannelEnabled(context, NotificationChannelIds.attachmentUploadChannelId)) return

            eventTracker.clearLabel()
                ?.setLabel("NotificationType=")
                ?.appendLabel("AttachmentUpload")
                ?.trackSecondaryAction("NotificationReceived")
        }

        fun trackPostAdCompletionReceived(context: Context) {
            // This method and the in-progress and error methods all check the async post channel,
            // so turning that one channel off silences all three.
            if (!isChannelEnabled(context, NotificationChannelIds.asyncPostChannelId)) return

            eventTracker.clearLabel()
                ?.setLabel("NotificationType=")
                ?.appendLabel("PostAdCompletion")
                ?.trackSecondaryAction("NotificationReceived")
        }

        fun trackPostAdInProgressReceived(context: Context) {
            if (!isChannelEnabled(context, NotificationChannelIds.asyncPostChannelId)) return

            eventTracker.clearLabel()
                ?.setLabel("NotificationType=")
                ?.appendLabel("PostAdInProgress")
                ?.trackSecondaryAction("NotificationReceived")
        }

        fun trackPostAdErrorReceived(context: Context) {
            if (!isChannelEnabled(context, NotificationChannelIds.asyncPostChannelId)) return

            eventTracker.clearLabel()
                ?.setLabel("NotificationType=")
                ?.appendLabel("PostAdError")
                ?.trackSecondaryAction("NotificationReceived")
        }

        /**
         * A null type does nothing. A type known to resolveChannelPair stores a URI first. An
         * unknown type still reaches trackPushOpenedEvent, which sends nothing for it because all
         * three of its cases are known types.
         */
        fun trackNotificationOpened(type: String?) {
            type?.let {
                val (channel, pageName) = resolveChannelPair(it)
                if (pageName != "Unknown") {
                    val deepLinkUri = buildDeepLinkUri(channel, pageName)
                    analyticsTracker.storeDeepLinkData(it, deepLinkUri)
                }
                trackPushOpenedEvent(it)
            }
        }

        /**
         * The names returned here are the ones resolveChannelPair and trackPushOpenedEvent match
         * on, so renaming one here means changing it there too.
         */
        private fun mapChannelToType(channelId: String): String {
            return when (channelId) {
                NotificationChannelIds.savedSearchChannelId -> "SavedSearch"
                NotificationChannelIds.messagesChannelId -> "NewMessage"
                NotificationChannelIds.p2pNotificationChannelId -> "p2pPayRequest"
                NotificationChannelIds.bumpUpChannelId -> "BumpUp"
                NotificationChannelIds.watchlistChannelId -> "WatchlistFOMO"
                else -> "Unknown"
            }
        }

        private fun isChannelEnabled(context: Context, channelId: String): Boolean {
           return notificationUtils.isChannelEnabled(context, channelId)
        }

        /**
         * For channel PushNotification and page NewMessage this gives scheme https with the host
         * resource as authority and the path resource as one segment. The query is then
         * utm_source=System, utm_medium=PushNotification and utm_campaign=NewMessage.
         */
        private fun buildDeepLinkUri(channel: String, pageName: String): Uri {
            return Uri.Builder()
                .scheme("https")
                .authority(appInstance.getString(R.string.universal_deeplink_host))
                .appendPath(appInstance.getString(R.string.main_index_path))
                .appendQueryParameter("utm_source", "System")
                .appendQueryParameter("utm_medium", channel)
                .appendQueryParameter("utm_campaign", pageName)
                .build()
        }

        /**
         * The first value is the medium and the second the campaign. DraftAd and PostAdCompletion
         * are local and six types are push. Any other type, such as PostAdError, gets Unknown as
         * its campaign, which trackNotificationOpened treats as no deep link.
         */
        private fun resolveChannelPair(type: String): Pair<String, String> {
            return when (type) {
                "DraftAd", "PostAdCompletion" ->
                    Pair("LocalNotification", type)

                "NewMessage", "Marketing", "p2pPayRequest", "SavedSearch",
                "WatchlistFOMO", "BumpUp" ->
                    Pair("PushNotification", type)

                else ->
                    Pair("PushNotification", "Unknown")
            }
        }

        /**
         * A fresh builder, so nothing here touches the shared eventTracker. Only NewMessage,
         * Marketing and BumpUp send an event, each labelled with its own name; every other type
         * falls through with nothing tracked.
         */
        private fun trackPushOpenedEvent(type: String) {
            val eventBuilder = AnalyticsBuilder()
            eventBuilder.apply {
                when (type) {
                    "NewMessage" -> setLabel("NewMessage").trackSecondaryAction(
                        "PushNotificationOpen"
                    )

                    "Marketing" -> setLabel("Marketing").trackSecondaryAction("PushNotificationOpen")
                    "BumpUp" -> setLabel("BumpUp").trackSecondaryAction("PushNotificationOpen")
                }
            }
        }

    }
