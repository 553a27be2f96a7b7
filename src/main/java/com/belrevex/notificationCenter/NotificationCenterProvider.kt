/*
 * Bundles the Application and the eight collaborators that the notification center is built with:
 * controller, status listener, style, container listener, action listener, config, provider and
 * event listener. As a data class it gets equality, hashing, copy and component functions over all
 * nine values. NotificationCenterProviderBuilder fills it positionally, so the order of parameters
 * here must match the order of arguments there.
 */
package com.belrevex.notificationCenter

import android.app.Application
import com.belrevex.notificationCenter.config.NotificationActionListener
import com.belrevex.notificationCenter.config.NotificationCenterConfig
import com.belrevex.notificationCenter.config.NotificationCenterController
import com.belrevex.notificationCenter.config.NotificationCenterStyle
import com.belrevex.notificationCenter.config.NotificationContainerListener
import com.belrevex.notificationCenter.config.NotificationEventListener
import com.belrevex.notificationCenter.config.NotificationProvider
import com.belrevex.notificationCenter.config.NotificationStatusListener

/**
 * Every property is a read-only val, so copy is the way to get a variant with one collaborator
 * swapped.
 */
data class NotificationCenterProvider(val application: Application,
                                      val notificationService: NotificationCenterController,
                                      val badgeUpdater: NotificationStatusListener,
                                      val notificationCenterStyle: NotificationCenterStyle,
                                      val viewProvider: NotificationContainerListener,
                                      val router: NotificationActionListener,
                                      val config: NotificationCenterConfig,
                                      val actionsService: NotificationProvider,
                                      val analyticsReceiver: NotificationEventListener)
