package com.belrevex.notificationCenter.repository

import androidx.lifecycle.LiveData
import com.belrevex.notificationCenter.entity.NotificationStatus

/**
 * Keeps the state of the welcome notification.
 */
interface WelcomeNotificationSource {

    fun getState(): LiveData<NotificationStatus>

    fun setState(state: NotificationStatus)

    /** Reads the stored state again. */
    fun refresh()
}
