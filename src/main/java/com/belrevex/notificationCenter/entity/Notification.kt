package com.belrevex.notificationCenter.entity

import java.util.Date

/**
 * Notification item entity
 */
data class Notification(

    /**
     * The unique identifier
     */
    val id: String,

    /**
     * The notification's title
     */
    val title: String,

    /**
     * The notification's message body
     */
    val body: String?,

    /**
     * Url to display as a thumbnail
     */
    val pictureUrl: String?,

    /**
     * The date the notification was created
     */
    val dateCreated: Date,

    /**
     * Whether current user has read the notification or not
     */
    val read: Boolean,

    /**
     * Where the user should be taken upon clicking on the notification.
     */
    val destinationUrl: String?

) : ListItem
