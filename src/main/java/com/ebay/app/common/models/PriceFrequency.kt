/*
 * Lists how often a price recurs, with NONE as the fallback.
 */
package com.ebay.app.common.models

enum class PriceFrequency {
    MONTHLY,
    WEEKLY,
    NONE;

    companion object {
        /**
         * Matching is exact and case-sensitive: "WEEKLY" gives WEEKLY, while "Weekly" gives NONE.
         */
        @JvmStatic
        fun parse(frequencyString: String) =
            when (frequencyString) {
                MONTHLY.name -> MONTHLY
                WEEKLY.name -> WEEKLY
                else -> NONE
            }
    }
}
