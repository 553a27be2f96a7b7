/*
 * Turns dates into display strings for a message list. formatMessage gives the clock time for
 * system messages and for conversation messages found in the group store, and adds a medium date
 * unless the date is today. formatDate gives a rounded, pluralized "units ago" label in minutes,
 * hours, days or weeks, picked by the size of the gap. Both paths read format and plural resources
 * from the application of the provider given at construction, which defaults to
 * MessageBox.instance.provider.
 */
package com.belrevex.messageBox.utils

import android.text.format.DateFormat
import android.text.format.DateUtils
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.MessageBoxProvider
import com.belrevex.messageBox.R
import com.belrevex.messageBox.models.ConversationMessage
import com.belrevex.messageBox.models.MessageGroupStore
import com.belrevex.messageBox.models.SortableMessage
import com.belrevex.messageBox.models.SystemMessage
import java.util.Date

class TimestampFormatter(private val messageBoxProvider: MessageBoxProvider = MessageBox.instance.provider) {

    private val dateFormatStrategy: AbbreviatedFormatStrategy by lazy {
        AbbreviatedFormatStrategy()
    }

    /**
     * Example: a date 30 hours ago gives hourAgo 30, which is not below 24, so dayAgo 1 is
     * formatted with the day plural.
     */
    fun formatDate(date: Date) = formatRelative(date, dateFormatStrategy)

    /**
     * Any other message type, or a conversation message the store does not contain, yields an
     * empty string.
     */
    fun formatMessage(message: SortableMessage, groupSorter: MessageGroupStore) = when (message) {
        is SystemMessage -> formatTimestamp(message.sortByDate)
        is ConversationMessage -> if (groupSorter.containsMessage(message)) formatTimestamp(message.sortByDate) else ""
        else -> ""
    }

    private fun formatTimestamp(date: Date) = if (DateUtils.isToday(date.time)) {
        formatTime(date)
    } else {
        "${formatTime(date)}, ${formatMediumDate(date)}"
    }

    private fun formatMediumDate(date: Date): String = DateFormat
        .getMediumDateFormat(messageBoxProvider.application)
        .format(date)

    private fun formatTime(date: Date): String = DateFormat
        .getTimeFormat(messageBoxProvider.application)
        .format(date)

    private fun formatRelative(date: Date, format: FormatStrategy): String {
        val millisAgo = System.currentTimeMillis() - date.time
        val minAgo = minutesAgo(millisAgo)
        val hourAgo = hoursAgo(millisAgo)
        val dayAgo = daysAgo(millisAgo)
        val weekAgo = weeksAgo(millisAgo)

        return when {
            // Dates that are now or in the future give an empty label.
            millisAgo <= 0 -> ""
            minAgo < 0 -> {
                "" // date has yet to exist, give up
            }
            // Each branch checks only its own rounded count, so 59 minutes 40 seconds rounds to 60
            // minutes and falls through to the hour branch as 1 hour.
            minAgo < 60 -> format.formatUnitsAgo(DateType.Minute, minAgo)
            hourAgo < 24 -> format.formatUnitsAgo(DateType.Hour, hourAgo)
            dayAgo < 7 -> format.formatUnitsAgo(DateType.Day, dayAgo)
            else -> format.formatUnitsAgo(DateType.Week, weekAgo)
        }
    }

    /**
     * Whole seconds come from integer division before the float divide, then round half up: 90,000
     * ms is 90 s, which is 1.5 minutes and rounds to 2.
     */
    private fun minutesAgo(millisAgo: Long): Int = Math.round(millisAgo / 1000 / 60.0f).toInt()

    /**
     * Each coarser unit first truncates to whole minutes, hours or days, then rounds once at its
     * own scale.
     */
    private fun hoursAgo(millisAgo: Long): Int = Math.round(millisAgo / 1000 / 60 / 60.0f).toInt()

    private fun daysAgo(millisAgo: Long): Int = Math.round(millisAgo / 1000 / 60 / 60 / 24.0f).toInt()

    private fun weeksAgo(millisAgo: Long): Int = Math.round(millisAgo / 1000 / 60 / 60 / 24 / 7.0f).toInt()

    /**
     * It is an inner class so it can reach the outer provider's resources.
     */
    private inner class AbbreviatedFormatStrategy : FormatStrategy {

        override fun formatUnitsAgo(type: DateType, unitsAgo: Int): String {
            // Counts below one, such as 0 minutes for a 20 second gap, show as 1, so the plural
            // never reads zero.
            val unit = Math.max(unitsAgo, 1)
            return when (type) {
                DateType.Minute ->
                    messageBoxProvider.application.resources.getQuantityString(
                        R.plurals.mb_string_short_date_format_mins,
                        unit,
                        unit
                    )
                DateType.Hour ->
                    messageBoxProvider.application.resources.getQuantityString(
                        R.plurals.mb_string_short_date_format_hours,
                        unit,
                        unit
                    )
                DateType.Day ->
                    messageBoxProvider.application.resources.getQuantityString(
                        R.plurals.mb_string_short_date_format_days,
                        unit,
                        unit
                    )
                DateType.Week ->
                    messageBoxProvider.application.resources.getQuantityString(
                        R.plurals.mb_string_short_date_format_weeks,
                        unit,
                        unit
                    )
            }
        }
    }

    private interface FormatStrategy {

        fun formatUnitsAgo(type: DateType, unitsAgo: Int): String
    }

    enum class DateType {
        Minute, Hour, Day, Week
    }
}
