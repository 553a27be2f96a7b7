package com.ebay.app.notificationCenter.repositories

import com.belrevex.notificationCenter.entity.BadgeStatus
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The app's copy of the notification centre's unread count, fed by the centre's badge updates and
 * observed by the badges on the home screen and in the drawer.
 */
class NotificationRepository private constructor() {

    private val unreadCount: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)

    fun updateStatus(status: BadgeStatus) {
        unreadCount.onNext(status.unreadCount)
    }

    fun observeUnreadCount(): Observable<Int> = unreadCount

    companion object {
        private val instance = NotificationRepository()

        @JvmStatic
        fun getInstance(): NotificationRepository = instance
    }
}
