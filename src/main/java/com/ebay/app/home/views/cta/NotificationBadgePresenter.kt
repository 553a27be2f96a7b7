package com.ebay.app.home.views.cta

import com.ebay.app.abTesting.HomeFeedAbTest
import com.ebay.app.notificationCenter.repositories.NotificationRepository
import com.ebay.app.notificationCenter.utils.NotificationCenterUtils
import com.ebay.app.userAccount.UserAccountManager
import com.belrevex.messageBox.extensions.addTo
import io.reactivex.disposables.CompositeDisposable

/**
 * Observation starts from the constructor, so the view must already accept badge calls when this
 * is built.
 */
class NotificationBadgePresenter(
        private val view: NotificationBadgeView,
        private val repository: NotificationRepository = NotificationRepository.getInstance(),
        private val notificationCenterUtils: NotificationCenterUtils = NotificationCenterUtils.instance,
        private val userManager: UserAccountManager = UserAccountManager.getInstance(),
        private val homeFeedAbTest: HomeFeedAbTest = HomeFeedAbTest(),
        private val unreadChangeDisposable: CompositeDisposable = CompositeDisposable()
) {

    init {
        refreshBadge()
    }

    fun refreshBadge() {
        // The badge needs both the notification center enabled and a logged-in user; otherwise the
        // whole layout is hidden.
        if (isBadgeEnabled()) {
            // Subscriptions are held in unreadChangeDisposable until dispose is called.
            repository.observeUnreadCount().doOnNext { updateBadge(it) }.subscribe()
                    .addTo(unreadChangeDisposable)
            view.showBadgeLayout()
            updateBadgeIcon()
        } else {
            view.hideBadgeLayout()
        }
    }

    fun reload() {
        refreshBadge()
    }

    fun dispose() {
        unreadChangeDisposable.clear()
    }

    private fun updateBadgeIcon() {
        when {
            homeFeedAbTest.isVariantOne() -> view.showPriorityBadge()
            else -> view.showEmptyBadge()
        }
    }

    private fun updateBadge(unreadCount: Int) {
        // Zero or a negative count hides the badge instead of showing "0".
        if (unreadCount > 0) {
            view.showUnreadBadge()
            setBadgeCount(unreadCount)
        } else {
            view.hideBadge()
        }
    }

    /**
     * Counts above 9 collapse to fit the badge: 7 gives "7", 12 gives "9+".
     */
    private fun formatBadgeCount(count: Int): String = if (count > 9) {
        "9+"
    } else {
        "$count"
    }

    private fun setBadgeCount(count: Int) {
        view.setBadgeText(formatBadgeCount(count))
    }

    private fun isBadgeEnabled(): Boolean {
        return notificationCenterUtils.isNotificationCenterEnabled() && userManager.isLoggedIn
    }

    fun onBadgeTapped() {
        view.openNotificationCenter()
    }

    interface NotificationBadgeView {
        fun showBadgeLayout()
        fun hideBadgeLayout()

        fun hideBadge()
        fun showUnreadBadge()
        fun openNotificationCenter()
        fun showEmptyBadge()
        fun showPriorityBadge()

        fun setBadgeText(text: String)
    }

}
