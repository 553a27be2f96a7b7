package com.ebay.app.notificationCenter.models

/**
 * Body of the request that marks a notification as read.
 */
data class MarkAsReadBody(val read: Boolean = true)
