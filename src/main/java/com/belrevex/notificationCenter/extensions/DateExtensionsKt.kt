/*
 * Turns a past Date into a short localized "time ago" label by measuring elapsed milliseconds and
 * picking the first unit that stays under its limit, from minutes up to weeks, through plural
 * string resources.
 */
package com.belrevex.notificationCenter.extensions

import android.content.Context
import com.belrevex.notificationCenter.R
import java.util.Date

fun Date.timeAgo(context: Context): String {
    val timeInterval = (System.currentTimeMillis() - this.time)
    val minutesInterval = timeInterval.minutesSince()
    val hoursInterval = timeInterval.hoursSince()
    val daysInterval = timeInterval.daysSince()
    val weeksInterval = timeInterval.weeksSince()
    return when {
        // Dates at or after the current time give an empty string.
        timeInterval <= 0 -> ""
        minutesInterval < 0 -> ""
        minutesInterval < 60 -> quantityText(context, DateType.Minute, minutesInterval)
        // Rounding can reach 60 minutes before an hour has passed: 3570000 ms rounds to 60
        // minutes, so this branch shows round(59 / 60.0) = 1 hour.
        hoursInterval < 24 -> quantityText(context, DateType.Hour, hoursInterval)
        daysInterval < 7 -> quantityText(context, DateType.Day, daysInterval)
        else -> quantityText(context, DateType.Week, weeksInterval)
    }
}

/**
 * Integer division drops leftover seconds before the float step, then the result is rounded: 90000
 * ms gives 1.5 and rounds to 2 minutes.
 */
private fun Long.minutesSince() = Math.round((this / 1000 / 60.0f))

private fun Long.hoursSince() = Math.round((this / 1000 / 60 / 60.0f))

private fun Long.daysSince() = Math.round((this / 1000 / 60 / 60 / 24.0f))

private fun Long.weeksSince() = Math.round((this / 1000 / 60 / 60 / 24 / 7.0f))

private fun quantityText(context: Context, type: DateType, quantity: Int): String {
    // Values that round to zero, such as 20 seconds, are shown as 1.
    val count = Math.max(quantity, 1)
    return when (type) {
        DateType.Minute -> context.resources.getQuantityString(R.plurals.mb_string_short_date_format_mins, count, count)
        DateType.Hour -> context.resources.getQuantityString(R.plurals.mb_string_short_date_format_hours, count, count)
        DateType.Day -> context.resources.getQuantityString(R.plurals.mb_string_short_date_format_days, count, count)
        DateType.Week -> context.resources.getQuantityString(R.plurals.mb_string_short_date_format_weeks, count, count)
    }
}
