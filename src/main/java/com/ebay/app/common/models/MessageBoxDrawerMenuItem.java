/*
 * Adds a drawer menu entry that opens the message box screen and shows a numeric badge. The badge
 * count is the total number of unread conversations in the shared repository, read once in the
 * constructor, or 0 when no conversation list is loaded. Whether the entry is shown is read from
 * the message box config each time isEnabled is called.
 */
package com.ebay.app.common.models;

import com.ebay.app.R;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.messageBox.models.ConversationList;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity;

public class MessageBoxDrawerMenuItem extends DrawerMenuItem {
    public MessageBoxDrawerMenuItem() {
        super(MessageBoxSdkActivity.class, R.string.MessageBox, R.drawable.ic_menu_message, BadgeType.NUMERIC, 0);
        mAnalyticsLabelWhenNotLoggedIn = "Burger";
        mAnalyticsCategory = "AdConversation";

        // The count is taken only here, so this item does not update later changes in the unread
        // total.
        ConversationList conversations = ConversationRepositoryImpl.getInstance().getConversations();
        mCount = conversations == null ? 0 : conversations.getTotalUnread();
    }

    @Override
    public boolean isEnabled() {
        return MessageBoxConfig.fromAppConfig().isContactEnabled();
    }
}
