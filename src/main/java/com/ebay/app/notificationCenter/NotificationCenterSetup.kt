package com.ebay.app.notificationCenter

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import com.ebay.app.R
import com.ebay.app.common.activities.UniversalDeepLinkActivity
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.notificationCenter.activities.WelcomeNotificationActivity
import com.ebay.app.notificationCenter.repositories.NotificationRepository
import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.NotificationCenterProviderBuilder
import com.belrevex.notificationCenter.config.NotificationActionConfig
import com.belrevex.notificationCenter.config.NotificationCenterConfigBuilder
import com.belrevex.notificationCenter.config.NotificationCenterStyleBuilder
import com.belrevex.notificationCenter.config.NotificationContainerConfig
import com.belrevex.notificationCenter.config.NotificationEventConfig
import com.belrevex.notificationCenter.config.NotificationHandlers
import com.belrevex.notificationCenter.config.NotificationStatusConfig
import com.belrevex.notificationCenter.config.NotificationStyleBuilder
import com.belrevex.notificationCenter.config.WelcomeNotificationStyleBuilder
import com.belrevex.notificationCenter.entity.DateLocation
import com.belrevex.notificationCenter.entity.NotificationEvent

class NotificationCenterSetup {

    /**
     * Builds the notification center's provider and installs it. Every setter on providerBuilder
     * must run before build() at the end, because setInstance receives the finished provider.
     */
    companion object {
        @JvmStatic
        fun initialize(application: Application) {
            val providerBuilder = NotificationCenterProviderBuilder(application)
            val api = ApiRepositoryImpl.getInstance()

            // Backend calls used by the notification center, each reporting back through its callback
            val config = NotificationHandlers().apply {
                // Every fetch asks for 10 items.
                setPageSize { 10 }
                // The paging cursor `after` and `size` are passed to getNotifications in the
                // reverse order (size, after). Each page is mapped to Notifications before it
                // reaches the callback, and any error is passed on unchanged.
                setFetchHandler { after, size, callback ->
                    api.getNotifications(size, after)
                        .subscribe({ callback.onSuccess(it.toNotificationList()) }, { callback.onError(it) })
                }
                setReadHandler { notification, callback ->
                    api.markNotificationAsRead(notification.id)
                        .subscribe({ callback.onSuccess(Unit) }, { callback.onError(it) })
                }
                setDeleteHandler { notification, callback ->
                    api.deleteNotification(notification.id)
                        .subscribe({ callback.onSuccess(Unit) }, { callback.onError(it) })
                }
                // Only the id of the last notification is sent, not the whole list.
                setSeenHandler { lastNotificationId, callback ->
                    api.markNotificationsAsSeen(lastNotificationId)
                        .subscribe({ callback.onSuccess(Unit) }, { callback.onError(it) })
                }
            }

            providerBuilder.setNotificationHandlers(config.build())

            val listener = NotificationStatusConfig().apply {
                // Every status update from the library is forwarded to the NotificationRepository
                // singleton.
                setStatusListener { NotificationRepository.getInstance().updateStatus(it) }
            }

            providerBuilder.setBadgeUpdater(listener.build())

            val style = NotificationCenterStyleBuilder().apply {
                setNotificationStyle(NotificationStyleBuilder().apply {
                    titleStyle(R.style.NotificationCenterTitle)
                    bodyStyle(R.style.NotificationCenterBody)
                    subtitleStyle(R.style.NotificationCenterDate)
                    layoutStyle(R.style.NotificationCenterLayout)
                    unreadBadgeDrawable(R.drawable.badge)
                    placeholderDrawable(R.drawable.ic_notification_center_placeholder)
                }.build())

                setWelcomeNotificationStyle(WelcomeNotificationStyleBuilder().apply {
                    logo(R.drawable.welcome_notification_logo)
                    background(R.drawable.welcome_notification_preview)
                }.build())
            }

            providerBuilder.setNotificationCenterStyle(style.build())

            val container = NotificationContainerConfig().apply {
                setHandler { viewGroup ->
                    val layoutInflater = LayoutInflater.from(viewGroup.context)
                    // attachToRoot is true, so the empty view is added straight into the container
                    // the library supplies.
                    layoutInflater.inflate(R.layout.notification_center_empty_view, viewGroup, true)
                }
            }

            providerBuilder.setViewProvider(container.build())

            val ncRouter = NotificationActionConfig().apply {
                // A notification without destinationUrl does nothing when clicked. Otherwise the
                // URI is handed to UniversalDeepLinkActivity as the intent data.
                setNotificationClickHandler { context, notification ->
                    notification.destinationUrl?.let { Uri.parse(it) }?.let { uri ->
                        context.startActivity(Intent(context, UniversalDeepLinkActivity::class.java).setData(uri))
                    }
                }
                setWelcomeNotificationClickHandler { context ->
                    WelcomeNotificationActivity.start(context)
                }
            }

            providerBuilder.setRouter(ncRouter.build())

            val centerConfig = NotificationCenterConfigBuilder().apply {
                setDateLocation(DateLocation.END)
                // Both swipe-to-delete and mark-all-as-read are turned off in the UI.
                setSwipeToDeleteEnabled(false)
                setWelcomeNotificationEnabled(true)
                setMarkAllAsReadEnabled(false)
            }

            providerBuilder.setConfig(centerConfig.build())

            val eventConfig = NotificationEventConfig().apply {
                // Only three event types are reported. All other events are ignored.
                setEventListener { event ->
                    if (event is NotificationEvent.Opened) {
                        AnalyticsBuilder().sendPageView("NotificationCenter")
                    } else if (event is NotificationEvent.WelcomeNotificationRead) {
                        AnalyticsBuilder().setCategory("NotificationCenter").sendEvent("readWelcomeNotification")
                    } else if (event is NotificationEvent.NotificationRead) {
                        // The notification id becomes the label, so read events can be told apart
                        // per notification.
                        AnalyticsBuilder().setCategory("NotificationCenter")
                            .setLabel(event.notification.id)
                            .sendEvent("readNotification")
                    }
                }
            }

            providerBuilder.setAnalyticsReceiver(eventConfig.build())

            NotificationCenter.setInstance(providerBuilder.build())
        }
    }
}
