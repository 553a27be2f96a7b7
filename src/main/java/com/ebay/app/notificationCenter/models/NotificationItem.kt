package com.ebay.app.notificationCenter.models

import java.util.Date

/**
 * One notification as the API sends it.
 */
data class NotificationItem(
    val id: String,
    val title: String,
    val body: String?,
    val pictureUrl: String?,
    val dateCreated: Date,
    val read: Boolean,
    val destinationUrl: String?
)
