/*
 * Schedules a one-shot timer and hides the ad once a refresh is due. start asks the view to
 * refresh and arms the timer for refreshInterval. When the timer fires on its background thread,
 * it marks itself expired and posts a SponsoredAdRefreshEvent on the event bus. onRefresh hides a
 * visible ad when the view reports a pending one. onVisibilityChanged hides it when the view
 * becomes visible after the timer has expired. cancelRefresh stops the timer.
 */
package com.ebay.app.sponsoredAd.presenters

import com.ebay.app.sponsoredAd.markers.SponsoredAdRefreshEvent
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import java.util.TimerTask

class AdRefreshPresenter<T : AdRefreshPresenter.AdRefreshView>(private val view: T,
                                                       private val eventBus: EventBus) {

    interface AdRefreshView {
        fun onRefreshStarted()
        fun isAdVisible(): Boolean
        fun hasPendingAd(): Boolean
        fun hideAd()
        fun refreshAd()
    }

    private val refreshTimer = RefreshTimer()

    /**
     * Fixed at 2000 ms, so start arms the timer for two seconds.
     */
    val refreshInterval: Long
        get() = 2000

    constructor(view: T) : this(view, EventBus.getDefault()) {}

    fun start() {
        view.refreshAd()
        scheduleRefresh(refreshInterval)
    }

    protected fun refreshIfNeeded() {
        if (view.hasPendingAd()) {
            hideAds()
        }
    }

    protected fun scheduleRefresh(timeout: Long) {
        refreshTimer.schedule(timeout)
    }

    fun onVisibilityChanged(visible: Boolean) {
        // Both the view's own visibility check and the reported visibility must be true. Only then
        // is an expired timer allowed to hide the ad.
        if (view.isAdVisible() && visible) {
            view.onRefreshStarted()
            if (refreshTimer.isExpired()) {
                hideAds()
            }
        }
    }

    protected fun hideAds() {
        if (view.isAdVisible()) {
            view.hideAd()
        }
    }

    fun cancelRefresh() {
        refreshTimer.cancel()
    }

    fun onRefresh() {
        refreshIfNeeded()
    }

    private fun postRefreshEvent() {
        eventBus.post(SponsoredAdRefreshEvent())
    }

    inner class RefreshTimer {
        private var timer: Timer? = null
        /**
         * Written on the Timer thread and read on the caller's thread, which is why it is
         * volatile. Each schedule resets it to false.
         */
        @Volatile private var expired: Boolean = false

        fun schedule(interval: Long) {
            expired = false
            timer = Timer()
            timer?.schedule(object : TimerTask() {
                override fun run() {
                    expired = true
                    postRefreshEvent()
                }
            }, interval)
        }

        fun isExpired(): Boolean {
            return expired
        }

        fun cancel() {
            // Cancelling leaves expired unchanged, so a timer that has already fired still reads
            // as expired.
            timer?.cancel()
        }
    }

    companion object
}
