/*
 * Wraps a replaceable BadgeStatus handler in a NotificationStatusListener; each handle call passes
 * the status to the handler set at that moment, which does nothing by default.
 */
package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.entity.BadgeStatus

class NotificationStatusConfig internal constructor() {
    internal var handler: (BadgeStatus) -> Unit = {}

    fun toListener(): NotificationStatusListener {
        return object : NotificationStatusListener {
            override fun handle(status: BadgeStatus) {
                handler(status)
            }
        }
    }
}
