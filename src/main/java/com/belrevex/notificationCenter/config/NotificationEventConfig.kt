/*
 * Wraps a replaceable NotificationAction handler in a NotificationEventListener; handle passes
 * each event to the handler set at call time, and the default ignores it.
 */
package com.belrevex.notificationCenter.config

import com.belrevex.notificationCenter.entity.NotificationAction

class NotificationEventConfig internal constructor() {
    internal var handler: (NotificationAction) -> Unit = {}

    fun toListener(): NotificationEventListener {
        return object : NotificationEventListener {
            override fun handle(event: NotificationAction) {
                handler(event)
            }
        }
    }
}
