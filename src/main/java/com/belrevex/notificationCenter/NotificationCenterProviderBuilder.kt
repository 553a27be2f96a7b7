/*
 * Assembles a NotificationCenterProvider where every collaborator except the Application has a
 * default. Callers assign only the mutable properties they want to override and then call build.
 * Each default is created once per builder instance, when the builder is constructed, by a config
 * or builder object's conversion call. As a result, two providers built from the same builder
 * share the same default objects unless a property is reassigned in between.
 */
package com.belrevex.notificationCenter

import android.app.Application
import com.belrevex.notificationCenter.config.NotificationActionConfig
import com.belrevex.notificationCenter.config.NotificationActionListener
import com.belrevex.notificationCenter.config.NotificationCenterConfig
import com.belrevex.notificationCenter.config.NotificationCenterConfigBuilder
import com.belrevex.notificationCenter.config.NotificationCenterController
import com.belrevex.notificationCenter.config.NotificationCenterStyle
import com.belrevex.notificationCenter.config.NotificationCenterStyleBuilder
import com.belrevex.notificationCenter.config.NotificationContainerConfig
import com.belrevex.notificationCenter.config.NotificationContainerListener
import com.belrevex.notificationCenter.config.NotificationEventConfig
import com.belrevex.notificationCenter.config.NotificationEventListener
import com.belrevex.notificationCenter.config.NotificationHandlers
import com.belrevex.notificationCenter.config.NotificationProvider
import com.belrevex.notificationCenter.config.NotificationProviderConfig
import com.belrevex.notificationCenter.config.NotificationStatusConfig
import com.belrevex.notificationCenter.config.NotificationStatusListener

class NotificationCenterProviderBuilder(private val application: Application) {

    /**
     * Each default below is created eagerly, even if the caller later replaces it.
     */
    var notificationService: NotificationCenterController = NotificationHandlers().createListener()
    var badgeUpdater: NotificationStatusListener = NotificationStatusConfig().toListener()
    var notificationCenterStyle: NotificationCenterStyle = NotificationCenterStyleBuilder().build()
    var viewProvider: NotificationContainerListener = NotificationContainerConfig().toListener()
    var router: NotificationActionListener = NotificationActionConfig().toListener()
    var config: NotificationCenterConfig = NotificationCenterConfigBuilder().build()
    var actionsService: NotificationProvider = NotificationProviderConfig().toProvider()
    var analyticsReceiver: NotificationEventListener = NotificationEventConfig().toListener()

    /**
     * Arguments are positional, so reordering either this list or the NotificationCenterProvider
     * parameters would silently swap collaborators of matching types. build reads the current
     * property values on each call.
     */
    fun build() = NotificationCenterProvider(
            application,
            notificationService,
            badgeUpdater,
            notificationCenterStyle,
            viewProvider,
            router,
            config,
            actionsService,
            analyticsReceiver)
}
