/*
 * Single-method callback that receives each NotificationAction through handle.
 */
package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.entity.NotificationAction

interface NotificationEventListener {
    fun handle(event: NotificationAction) : Unit
}
