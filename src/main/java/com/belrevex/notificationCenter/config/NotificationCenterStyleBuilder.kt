/*
 * Builds a NotificationCenterStyle whose three parts default to what their own builders produce
 * when left unchanged.
 */
package com.belrevex.notificationCenter.config

class NotificationCenterStyleBuilder {
    /**
     * Declared lateinit but assigned in init, so no field is ever read uninitialized; callers may
     * replace any of them before calling build.
     */
    lateinit var notificationStyle: NotificationStyle

    lateinit var recyclerViewStyle: NotificationCenterRecyclerViewStyle

    lateinit var welcomeNotificationStyle: NotificationCenterWelcomeNotificationStyle

    init {
        notificationStyle = NotificationStyleBuilder().build()
        recyclerViewStyle = NotificationCenterRecyclerViewStyleBuilder().build()
        welcomeNotificationStyle = WelcomeNotificationStyleBuilder().build()
    }

    fun build() : NotificationCenterStyle = NotificationCenterStyle(notificationStyle, recyclerViewStyle, welcomeNotificationStyle)
}
