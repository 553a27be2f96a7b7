/*
 * Wraps a Notification and its selection flag as a NotificationModelItem.
 */
package com.belrevex.notificationCenter.entity

data class NotificationModel(
    val notification: Notification,
    val selected: Boolean
) : NotificationModelItem
