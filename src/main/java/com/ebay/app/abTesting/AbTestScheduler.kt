package com.ebay.app.abTesting

import com.ebay.core.logging.Logger
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class AbTestScheduler {
    companion object {
        private val logTag = Logger.tagFor(AbTestsManager::class.java)

        // Delay before the first reload and between reloads: the shorter of one hour and 15 minutes, plus one minute
        private val reloadDebounceMs = minOf(3600000L, 900000L) + 60000
    }

    fun scheduleReload() {
        val scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

        scheduledExecutorService.schedule(object : Runnable {
            override fun run() {
                Logger.logDebug(logTag, "reloading ab tests")

                AbTestsManager.reloadAbTests()
                scheduledExecutorService.schedule(this, reloadDebounceMs, TimeUnit.MILLISECONDS)
            }
        }, reloadDebounceMs, TimeUnit.MILLISECONDS)
    }
}
