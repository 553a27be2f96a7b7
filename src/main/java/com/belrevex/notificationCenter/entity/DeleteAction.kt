package com.belrevex.notificationCenter.entity

/**
 * The gesture that deleted a notification: a swipe on one row, or a long press that selects rows
 * for a batch delete.
 */
enum class DeleteAction {
    SWIPE,
    LONG_PRESS
}
