package com.belrevex.notificationCenter.entity

/**
 * Signals that the UI should show the empty view.
 */
class EmptyModel : NotificationModelItem
