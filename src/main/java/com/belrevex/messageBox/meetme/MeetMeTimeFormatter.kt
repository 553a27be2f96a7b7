/*
 * Formats meet-me times and dates using the locale from the meet-me config, and converts date and
 * time parts to epoch milliseconds. The pattern for times is 12-hour or 24-hour, chosen on each
 * call from the device setting. The formatters are created lazily on first use and then reused by
 * this instance.
 */
package com.belrevex.messageBox.meetme

import android.text.format.DateFormat
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.MessageBoxProvider
import java.text.SimpleDateFormat
import java.util.Calendar

class MeetMeTimeFormatter(private val messageBoxProvider: MessageBoxProvider = MessageBox.instance.provider) {

    private val configLocale by lazy { messageBoxProvider.config.meetMeConfig.localeConfig.locale }

    private val timeFormat12 by lazy { SimpleDateFormat("hh:mm a", configLocale) }

    private val timeFormat24 by lazy { SimpleDateFormat("HH:mm", configLocale) }

    private val dateFormat by lazy { SimpleDateFormat("MMMM dd, yyyy", configLocale) }

    /**
     * A getter, not a cached value, so a change to the device's clock setting is picked up on the
     * next format.
     */
    private val is24HourFormat
        get() = DateFormat.is24HourFormat(messageBoxProvider.application)

    fun formatTime(hour: Int, minute: Int): String {
        // The calendar starts at the current instant, and only the hour and minute are replaced.
        // For example, (14, 5) gives "14:05", or in an English locale "02:05 PM".
        val time = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        }
        return if (is24HourFormat) timeFormat24.format(time.time)
        else timeFormat12.format(time.time)
    }

    /**
     * month uses Calendar's zero-based numbering, so 0 means January; the output pattern spells
     * out the month name.
     */
    fun formatDate(year: Int, month: Int, day: Int): String = Calendar.getInstance().apply {
        timeInMillis = System.currentTimeMillis()
        set(Calendar.YEAR, year)
        set(Calendar.MONTH, month)
        set(Calendar.DAY_OF_MONTH, day)
    }.let {
        dateFormat.format(it.time)
    }

    fun toEpochMillis(year: Int, month: Int, day: Int, hour: Int, minutes: Int) =
        Calendar.getInstance().also {
            // Only year through minute are set, so the seconds and milliseconds keep their values
            // from the current instant, in the default time zone.
            it.set(year, month, day, hour, minutes)
        }.timeInMillis
}
