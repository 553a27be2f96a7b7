package com.belrevex.notificationCenter.extensions

/**
 * The unit in which Date.timeAgo shows an interval.
 */
internal enum class DateType {
    Minute,
    Hour,
    Day,
    Week
}
