package com.belrevex.notificationCenter.entity

import com.belrevex.notificationCenter.base.ResultCallback
import com.belrevex.notificationCenter.base.ResultCallbackAdapter

/**
 * Every field has a default, so LoadNotificationsDescriptor() loads from the top with limit 0.
 */
data class LoadNotificationsDescriptor(

    /**
     * Last loaded notification or null if loading from the top
     */
    val lastNotificationId: String? = null,

    /**
     * Maximum items in the data set
     */
    val limit: Int = 0,
    val callback: ResultCallback<Notifications> = ResultCallbackAdapter()
)
