/*
 * Lazily fetches the shared NotificationCenter on first use; start posts a notification and stop
 * asks it to refresh.
 */
package com.ebay.app.notificationCenter.utils

import com.belrevex.notificationCenter.NotificationCenter

class NotificationCenterUpdater {
    private val notificationCenter: NotificationCenter by lazy { NotificationCenter.getInstance() }

    fun start() {
        notificationCenter.postNotification()
    }

    fun stop() {
        notificationCenter.refresh()
    }
}
