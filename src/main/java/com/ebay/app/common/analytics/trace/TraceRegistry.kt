/*
 * Holds process-wide trace state: a list of registered names, an active flag, and a flagged
 * setting that changes how keys are built.
 */
package com.ebay.app.common.analytics.trace

/**
 * Keeps the registered trace names and builds the keys of the traces.
 */
object TraceRegistry {

    private const val AS_PREFIX = "AS_"
    private const val FL_POSTFIX = "_FL"
    private var flagged = false
    private var active = false

    fun setFlagged(isFlagged: Boolean) {
        flagged = isFlagged
    }

    fun isActive(): Boolean = active

    fun setActive(isActive: Boolean) {
        active = isActive
    }

    /**
     * Duplicates are kept, because addName does not check containsName first.
     */
    private val names = ArrayList<String>()
    fun containsName(traceName: String) = names.contains(traceName)
    fun addName(traceName: String) { names.add(traceName) }

    /**
     * Example: toKey("Home") gives "AS_Home", or "AS_Home_FL" while flagged is true.
     */
    fun toKey(traceName: String): String = StringBuilder().apply {
        append(AS_PREFIX)
        append(traceName)

        if (flagged) {
            append(FL_POSTFIX)
        }

    }.toString()
}
