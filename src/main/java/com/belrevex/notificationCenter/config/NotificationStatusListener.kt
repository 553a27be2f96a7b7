/*
 * Single-method callback that receives a BadgeStatus through handle.
 */
package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.entity.BadgeStatus

interface NotificationStatusListener {
    fun handle(status: BadgeStatus) : Unit
}
