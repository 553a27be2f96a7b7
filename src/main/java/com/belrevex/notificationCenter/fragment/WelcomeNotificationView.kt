package com.belrevex.notificationCenter.fragment

import com.belrevex.notificationCenter.entity.ListItem

/**
 * The list screen as its rows see it: a row toggles its item's selection through toggleSelection,
 * and hasSelection tells whether a selection is in progress.
 */
interface WelcomeNotificationView {

    fun toggleSelection(item: ListItem)

    fun hasSelection(): Boolean
}
