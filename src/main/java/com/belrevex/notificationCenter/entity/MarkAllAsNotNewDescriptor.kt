package com.belrevex.notificationCenter.entity

import com.belrevex.notificationCenter.base.ResultCallback

/**
 * Unlike in LoadNotificationsDescriptor, lastNotificationId here is required and non-null.
 */
data class MarkAllAsNotNewDescriptor(

    /**
     * ID of the last notification to keep as not new
     */
    val lastNotificationId: String,

    /**
     * Callback to report the result of the operation to
     */
    val callback: ResultCallback<Unit>
)
