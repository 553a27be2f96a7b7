package com.ebay.app.common.analytics.trace

import com.ebay.core.logging.Logger
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace

/**
 * Custom traces are used to measure metrics in Firebase.
 * In Firebase terminology a [Trace] is a named unit of measure, it DOES NOT automatically
 * mean timing measurement.
 */
class FirebaseTraceManager {

    private val TAG = "FirebaseTraceManager"

    /**
     * Both maps are keyed by trace name; every name in one is also in the other.
     */
    private val activeTraces = HashMap<String, Trace>()
    private val startTimes = HashMap<String, Long>()

    fun startTrace(traceName: String) {
        // A repeated start is ignored, so the first trace object and start time are kept.
        if (activeTraces.containsKey(traceName)) {
            return // this trace has already been started
        }

        val trace = FirebasePerformance.getInstance().newTrace(traceName)
        trace.start()
        startTimes[traceName] = System.currentTimeMillis()
        activeTraces[traceName] = trace
        Logger.logDebug(TAG, "App trace started for: $traceName")
    }

    fun stopTrace(traceName: String) {
        if (!activeTraces.containsKey(traceName)) {
            return
        }
        activeTraces[traceName]?.stop()
        // Removal lets the same name be started again later.
        activeTraces.remove(traceName)
        recordTiming(traceName, startTimes[traceName])
        Logger.logDebug(TAG, "App trace stopped for: $traceName")
    }

    private fun recordTiming(traceName: String, startTime: Long?) {
        // Logs the time elapsed since the trace was started
        startTime?.let {
            // E.g. started at 1000 ms and stopped at 1450 ms logs 450 ms.
            val elapsed = System.currentTimeMillis() - it
            Logger.logDebug(TAG, "App trace timing arrived. $traceName: $elapsed ms")
        }

        startTimes.remove(traceName)
    }

    /**
     * Drops the trace without calling stop(); an unknown name changes nothing but still logs.
     */
    fun removeTrace(traceName: String) {
        activeTraces.remove(traceName)
        startTimes.remove(traceName)
        Logger.logDebug(TAG, "App trace removed for: $traceName")
    }

    fun removeAllTraces() {
        activeTraces.clear()
        startTimes.clear()
        Logger.logDebug(TAG, "All app traces were removed due to app startup interruption")
    }
}
