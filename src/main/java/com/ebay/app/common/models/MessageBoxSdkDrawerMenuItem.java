/*
 * Works the same way as MessageBoxDrawerMenuItem, with a different title string resource. It opens
 * the same activity and shows a badge counting unread conversations. That count is read once from
 * the shared conversation repository when the item is built, and 0 is used when no list is loaded.
 * isEnabled checks the message box contact setting on every call.
 */
package com.ebay.app.common.models;

import com.ebay.app.R;
import com.ebay.app.messageBox.config.MessageBoxConfig;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.messageBox.models.ConversationList;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity;

public class MessageBoxSdkDrawerMenuItem extends DrawerMenuItem {
    public MessageBoxSdkDrawerMenuItem() {
        super(MessageBoxSdkActivity.class, R.string.MessageBoxSdk, R.drawable.ic_menu_message, BadgeType.NUMERIC, 0);
        mAnalyticsLabelWhenNotLoggedIn = "Burger";
        mAnalyticsCategory = "AdConversation";

        // Read once at construction; a null conversation list means no badge count.
        ConversationList conversations = ConversationRepositoryImpl.getInstance().getConversations();
        mCount = conversations == null ? 0 : conversations.getTotalUnread();
    }

    @Override
    public boolean isEnabled() {
        return MessageBoxConfig.fromAppConfig().isContactEnabled();
    }
}
