package com.belrevex.notificationCenter.fragment

import com.belrevex.notificationCenter.entity.ListItem

/**
 * The list screen as its rows see it: a row toggles its item's selection through bindState, and
 * isReady tells whether a selection is in progress.
 */
interface WelcomeNotificationView {

    fun bindState(state: ListItem)

    fun isReady(): Boolean
}
