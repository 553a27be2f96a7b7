/*
 * Holds a single process-wide notification center built from a NotificationCenterProvider.
 * initialize must run exactly once before getInstance, because getInstance on an unset lateinit
 * instance throws. postNotification runs the load use case with a fresh descriptor, and refresh
 * runs the clear use case.
 */
package com.belrevex.notificationCenter

import android.annotation.SuppressLint
import com.belrevex.notificationCenter.entity.LoadNotificationsDescriptor
import com.belrevex.notificationCenter.usecase.ClearNotificationsUseCase
import com.belrevex.notificationCenter.usecase.DismissWelcomeNotificationUseCase
import com.belrevex.notificationCenter.usecase.LoadNotificationsUseCase

class NotificationCenter private constructor(val provider: NotificationCenterProvider) {

    fun postNotification() {
        LoadNotificationsUseCase()
                .execute(
                LoadNotificationsDescriptor())
    }

    fun refresh() {
        ClearNotificationsUseCase().clearNotifications(Unit)
    }

    companion object {
        /**
         * The instance keeps the provider, and through it an Application, in a static field.
         */
        @SuppressLint("StaticFieldLeak")
        private lateinit var instance: NotificationCenter
        private var initialized: Boolean = false

        @JvmStatic
        fun getInstance(): NotificationCenter = instance

        @Throws(UnsupportedOperationException::class)
        fun initialize(notificationCenterProvider: NotificationCenterProvider) {
            // A second call throws before anything is replaced, so the first instance and provider
            // stay in place.
            if (initialized) throw UnsupportedOperationException("You cannot initialize NotificationCenter more than once.")
            instance = NotificationCenter(notificationCenterProvider)
            initialized = true
            // This runs only after the instance and flag are set.
            DismissWelcomeNotificationUseCase().execute(Unit)
        }
    }

}
