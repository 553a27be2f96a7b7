/*
 * Declares the push settings store: per-type notification ids to read, save and clear, the set of
 * enabled push types, and whether push is available.
 */
package com.ebay.app.common.push

import com.ebay.app.common.notifications.models.Notification

interface PushPreferences {

    fun getNotificationId(type: Notification.Type): String

    fun setNotificationId(type: Notification.Type, newId: String)

    fun clearNotificationId(type: Notification.Type)

    val isPushAvailable: Boolean

    fun getEnabledTypes(): Set<Notification.Type>

    fun getNotificationIds(): Set<String>

    val isMessageBoxEnabled: Boolean

    val isP2pPaymentEnabled: Boolean
}
