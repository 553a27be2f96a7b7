/*
 * Routes EventBus trace events to a FirebaseTraceManager: a sticky ScreenTrace starts a trace, an
 * EventTrace stops it, an ActionTrace drops one trace and a TraceNames event drops all of them.
 * Nothing reaches the manager until attach has set it, and events with empty trace names are
 * ignored.
 */
package com.ebay.app.common.analytics.trace

import com.ebay.app.common.events.ActionTrace
import com.ebay.app.common.events.EventTrace
import com.ebay.app.common.events.ScreenTrace
import com.ebay.app.common.events.TraceNames
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Listens on [EventBus] for trace events and controls the
 * custom trace in Firebase through the [FirebaseTraceManager].
 */
class TraceListener {

    private var traceManager: FirebaseTraceManager? = null

    fun isTracing(): Boolean {
        return traceManager != null
    }

    fun attach(traceManager: FirebaseTraceManager) {
        // The isRegistered check keeps repeated attach calls from registering the same subscriber
        // twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            // Register for local EventBus events so the metric events can be captured
            EventBus.getDefault().register(this)
        }

        this.traceManager = traceManager
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventMainThread(event: ScreenTrace) {
        val traceName = event.traceName
        // Sticky events are redelivered to each later subscriber, so this one is removed even when
        // no trace is started.
        EventBus.getDefault().removeStickyEvent(event) // remove the sticky event so we don't call this again

        if (isTracing() && traceName.isNotEmpty()) {
            traceManager!!.startTrace(traceName)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventTrace) {
        val traceName = event.traceName
        if (isTracing() && traceName.isNotEmpty()) {
            traceManager!!.stopTrace(traceName)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TraceNames) {
        if (!isTracing()) {
            return
        }

        // Traces are dropped without being stopped, so none of their timings are logged.
        traceManager!!.removeAllTraces()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ActionTrace) {
        val traceName = event.traceName
        if (isTracing() && traceName.isNotEmpty()) {
            traceManager!!.removeTrace(traceName)
        }
    }

    companion object {

        private var instance_: TraceListener? = null

        fun init() {
            instance_ = TraceListener()
            instance_!!.attach(FirebaseTraceManager())
        }
    }
}
