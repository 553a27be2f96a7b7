package com.belrevex.notificationCenter.repository

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belrevex.notificationCenter.NotificationCenter
import com.belrevex.notificationCenter.entity.BadgeStatus
import com.belrevex.notificationCenter.entity.Notification

/**
 * The notifications loaded so far, newest first, and the count of new ones. Each change of the
 * count goes to the configured badge updater.
 */
class NotificationRepository private constructor() {

    private var items: List<Notification> = emptyList()
    private val notificationsLiveData = MutableLiveData<List<Notification>>()

    val notifications: LiveData<List<Notification>>
        get() = notificationsLiveData

    var unreadCount: Int = 0
        set(value) {
            field = value
            NotificationCenter.getInstance().provider.badgeUpdater.handle(BadgeStatus(value))
        }

    /**
     * A page loaded from the top (preReadAll) replaces the list; any other page is merged into it,
     * its items replacing those with the same id.
     */
    fun mergeNotifications(notifications: List<Notification>, preReadAll: Boolean) {
        publish(if (preReadAll) notifications else merge(items, notifications))
    }

    fun addNotification(notification: Notification) {
        addNotifications(listOf(notification))
    }

    fun addNotifications(notifications: List<Notification>) {
        publish(merge(items, notifications))
    }

    fun removeNotification(notification: Notification) {
        publish(items.filter { it.id != notification.id })
    }

    fun markAsRead(notification: Notification) {
        publish(items.map { if (it.id == notification.id) it.copy(read = true) else it })
    }

    fun clearNotifications() {
        publish(emptyList())
    }

    private fun merge(current: List<Notification>, added: List<Notification>): List<Notification> {
        val addedIds = added.map { it.id }.toSet()
        return current.filter { it.id !in addedIds } + added
    }

    private fun publish(notifications: List<Notification>) {
        items = notifications.sortedByDescending { it.dateCreated }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notificationsLiveData.value = items
        } else {
            notificationsLiveData.postValue(items)
        }
    }

    companion object {
        private val instance: NotificationRepository by lazy { NotificationRepository() }

        fun getInstanceLazy(): NotificationRepository = instance
    }
}
