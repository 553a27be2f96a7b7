/*
 * Builds display strings for a seller profile: member-since date, typical reply time and response
 * rate. Each string is read through the ResourceProvider given at construction, which defaults to
 * the app instance. Reply times are sorted into four millisecond ranges in the companion and
 * rounded up to whole hours or days.
 */
package com.ebay.app.userAccount

import com.ebay.app.R
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.ResourceProvider
import com.ebay.app.common.utils.MiscUtils
import java.util.concurrent.TimeUnit

class SellerInfoFormatter(private val resourceRetriever: ResourceProvider = AppInstance.getInstance()) {

    fun formatMemberSince(userRegistrationDate: String): String {
        val registrationDateFirstPattern = "yyyy-MM-dd'T'HH:mm:ss.SSSz"
        val registrationDateSecondPattern = "MMM. yyyy"
        var memberDate = MiscUtils.reformatDateWithPatterns(
            userRegistrationDate,
            registrationDateFirstPattern,
            registrationDateSecondPattern
        )
        // Collapses any doubled dot left where the month text and the pattern's literal dot meet.
        memberDate = memberDate.replace("..", ".")
        return resourceRetriever.getString(R.string.user_profile_member_since, memberDate)
    }

    /**
     * The ranges are disjoint, so their order here does not matter. Zero or negative values match
     * none and give an empty string.
     */
    fun formatReplyTime(replyTimeInMillis: Long): String {
        var responseTime = ""
        when {
            lessThanHourRange.contains(replyTimeInMillis) -> {
                val hours = 1
                responseTime = resourceRetriever.getQuantityString(
                    R.plurals.RepliesWithinHrs,
                    hours, hours
                )
            }
            oneDayRange.contains(replyTimeInMillis) -> {
                val days = 1
                responseTime = resourceRetriever.getQuantityString(
                    R.plurals.RepliesWithinDays,
                    days, days
                )
            }
            hoursRange.contains(replyTimeInMillis) -> {
                // Rounds up. For 90 minutes, toHours gives 1 and the remainder adds 1, giving
                // "within 2 hours"; exactly 3 hours stays 3.
                val removeExtraHour =
                    if (replyTimeInMillis > TimeUnit.HOURS.toMillis(TimeUnit.MILLISECONDS.toHours(replyTimeInMillis))) 1 else 0
                val hours = TimeUnit.MILLISECONDS.toHours(replyTimeInMillis) + removeExtraHour

                responseTime = resourceRetriever.getQuantityString(
                    R.plurals.RepliesWithinHrs,
                    hours.toInt(), hours
                )
            }
            multiDayRange.contains(replyTimeInMillis) -> {
                // Same rounding in days: 2.5 days becomes 3, while exactly 2 days stays 2.
                val removeExtraDay =
                    if (replyTimeInMillis > TimeUnit.DAYS.toMillis(TimeUnit.MILLISECONDS.toDays(replyTimeInMillis))) 1 else 0
                val days = TimeUnit.MILLISECONDS.toDays(replyTimeInMillis) + removeExtraDay

                responseTime = resourceRetriever.getQuantityString(
                    R.plurals.RepliesWithinDays,
                    days.toInt(), days
                )
            }
        }
        return responseTime
    }

    /**
     * Only 1 to 100 is shown; 0 or any value outside that range gives an empty string.
     */
    fun formatResponseRate(responseRate: Int): String {
        return if (responseRate in 1..100) {
            resourceRetriever.getString(R.string.ResponseRate, responseRate)
        } else ""
    }

    companion object {
        private val ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1)
        private val ONE_HOUR_MILLIS = TimeUnit.HOURS.toMillis(1)
        /**
         * The four ranges run without gaps from 1 ms to Long.MAX_VALUE. Exactly one hour counts as
         * under an hour, and exactly one day as one day.
         */
        private val lessThanHourRange = LongRange(1, ONE_HOUR_MILLIS)
        private val hoursRange = LongRange(ONE_HOUR_MILLIS + 1, ONE_DAY_MILLIS - 1)
        private val oneDayRange = LongRange(ONE_DAY_MILLIS, ONE_DAY_MILLIS * 2 - 1)
        private val multiDayRange = LongRange(ONE_DAY_MILLIS * 2, Long.MAX_VALUE)
    }
}
