/*
 * Configures and starts the notification center at application startup by filling one
 * NotificationCenterProviderBuilder and passing its build() result to
 * NotificationCenter.initialize. Each config object is filled with apply, then turned into a
 * listener or a built value and assigned to one provider property. Fetched pages come from the
 * shared ApiRepositoryImpl instance and pass through toNotificationList before reaching the
 * library's callback. Badge status goes to NotificationRepository, clicks open
 * UniversalDeepLinkActivity or WelcomeNotificationActivity, and the chosen actions are sent to
 * analytics.
 */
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
import com.belrevex.notificationCenter.entity.NotificationAction

class NotificationCenterSetup {

    /**
     * Builds the notification center's provider and installs it. Every setter on providerBuilder
     * must run before build() at the end, because initialize receives the finished provider.
     */
    companion object {
        @JvmStatic
        fun initialize(application: Application) {
            val providerBuilder = NotificationCenterProviderBuilder(application)
            // One repository instance is captured by all four handler lambdas below.
            val api = ApiRepositoryImpl.getInstance()

            // Backend calls used by the notification center, each reporting back through its callback
            val config = NotificationHandlers().apply {
                // pageSize is a function, not a stored value, and returns 10 on every call.
                pageSize = { 10 }
                // The lambda receives the cursor before the size, but getNotifications takes size
                // first. Errors reach callback.onError unchanged.
                fetchHandler = { after, size, callback ->
                    api.getNotifications(size, after)
                        .subscribe({ callback.onSuccess(it.toNotificationList()) }, { callback.onError(it) })
                }
                // Success passes Unit, so the callback learns only that the call completed, not
                // any result.
                readHandler = { notification, callback ->
                    api.unhideAd(notification.id)
                        .subscribe({ callback.onSuccess(Unit) }, { callback.onError(it) })
                }
                deleteHandler = { notification, callback ->
                    api.hideAd(notification.id)
                        .subscribe({ callback.onSuccess(Unit) }, { callback.onError(it) })
                }
                // Only the id of the last seen notification is sent, not one call per
                // notification.
                seenHandler = { lastNotificationId, callback ->
                    api.markAdAsSpam(lastNotificationId)
                        .subscribe({ callback.onSuccess(Unit) }, { callback.onError(it) })
                }
            }

            providerBuilder.notificationService = config.createListener()

            val listener = NotificationStatusConfig().apply {
                // The repository singleton is looked up on each status update rather than captured
                // once.
                handler = { NotificationRepository.getInstance().updateStatus(it) }
            }

            providerBuilder.badgeUpdater = listener.toListener()

            val style = NotificationCenterStyleBuilder().apply {
                // Each inner builder must call build() itself, because the outer style builder
                // holds built styles, not builders.
                notificationStyle = NotificationStyleBuilder().apply {
                    titleStyle = R.style.NotificationCenterTitle
                    bodyStyle = R.style.NotificationCenterBody
                    subtitleStyle = R.style.NotificationCenterDate
                    layoutStyle = R.style.NotificationCenterLayout
                    unreadBadgeDrawable = R.drawable.badge
                    placeholderDrawable = R.drawable.ic_notification_center_placeholder
                }.build()

                welcomeNotificationStyle = WelcomeNotificationStyleBuilder().apply {
                    logo = R.drawable.welcome_notification_logo
                    preview = R.drawable.welcome_notification_preview
                }.build()
            }

            providerBuilder.notificationCenterStyle = style.build()

            val container = NotificationContainerConfig().apply {
                // With attachToRoot set to true, inflate adds the empty view to viewGroup and
                // returns viewGroup itself, so that becomes the lambda's value.
                handler = { viewGroup ->
                    val layoutInflater = LayoutInflater.from(viewGroup.context)
                    layoutInflater.inflate(R.layout.notification_center_empty_view, viewGroup, true)
                }
            }

            providerBuilder.viewProvider = container.toListener()

            val ncRouter = NotificationActionConfig().apply {
                // A notification with a null destinationUrl is ignored. Otherwise the parsed URI
                // becomes the data of the Intent that starts UniversalDeepLinkActivity.
                notificationClickHandler = { context, notification ->
                    notification.destinationUrl?.let { Uri.parse(it) }?.let { uri ->
                        context.startActivity(Intent(context, UniversalDeepLinkActivity::class.java).setData(uri))
                    }
                }
                welcomeNotificationClickHandler = { context ->
                    WelcomeNotificationActivity.start(context)
                }
            }

            providerBuilder.router = ncRouter.toListener()

            val centerConfig = NotificationCenterConfigBuilder().apply {
                dateLocation = DateLocation.END
                // Deletion and actions are turned off while the welcome notification stays on, and
                // dates are placed at the END position.
                deletionEnabled = false
                showWelcomeNotification = true
                supportActions = false
            }

            providerBuilder.config = centerConfig.build()

            val eventConfig = NotificationEventConfig().apply {
                // Only three action types are tracked, and any other NotificationAction passes
                // without analytics. A new AnalyticsBuilder per event keeps category and label
                // from carrying over between events.
                handler = { event ->
                    if (event is NotificationAction.EmptyAction) {
                        AnalyticsBuilder().track("NotificationCenter")
                    } else if (event is NotificationAction.DismissAction) {
                        AnalyticsBuilder().setCategoryName("NotificationCenter").trackSecondaryAction("readWelcomeNotification")
                    } else if (event is NotificationAction.OpenNotification) {
                        // The notification id becomes the label, so each opened notification is
                        // tracked separately under readNotification.
                        AnalyticsBuilder().setCategoryName("NotificationCenter")
                            .setLabel(event.notification.id)
                            .trackSecondaryAction("readNotification")
                    }
                }
            }

            providerBuilder.analyticsReceiver = eventConfig.toListener()

            // Must stay last, since the provider is built only after every property above is
            // assigned.
            NotificationCenter.initialize(providerBuilder.build())
        }
    }
}
