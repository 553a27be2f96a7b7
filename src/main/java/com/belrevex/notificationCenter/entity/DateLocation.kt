package com.belrevex.notificationCenter.entity

/**
 * Where a notification row shows its date: under the body, or in the column at the row's end.
 */
enum class DateLocation {
    BOTTOM,
    END
}
