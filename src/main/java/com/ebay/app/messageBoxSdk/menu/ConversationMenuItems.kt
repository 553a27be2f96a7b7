package com.ebay.app.messageBoxSdk.menu

import android.view.MenuItem
import androidx.appcompat.view.menu.ActionMenuItem
import com.belrevex.messageBox.R

/**
 * The chat library's conversation menu items that the app selects itself (reporting a
 * conversation), as menu items that carry the library's item ids.
 */
object ConversationMenuItems {

    @JvmField
    val REPORT_CONVERSATION: MenuItem = ActionMenuItem(null, 0, R.id.mb_menu_conversation_flag, 0, 0, null)

    val reportMenuItem: MenuItem
        get() = REPORT_CONVERSATION
}
