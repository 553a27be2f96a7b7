/*
 * Shows the total number of unread conversations and opens the message box when the card is
 * tapped. bind reads the count from the shared conversation repository each time it runs, and the
 * click handler records a Homepage analytics event before it navigates.
 */
package com.ebay.app.home.adapters.viewHolders;

import android.view.View;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.home.models.LandingScreenWidget;
import com.ebay.app.messageBox.conversations.ConversationRepositoryImpl;
import com.ebay.app.messageBox.models.ConversationList;
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity;

/**
 * The card that tells the user how many unread messages they have and opens their messages.
 */
public class UnreadMessagesViewHolder extends WidgetViewHolder<LandingScreenWidget> {

    private final TextView countView;

    public UnreadMessagesViewHolder(View itemView) {
        super(itemView);
        // The view may be missing from the layout; bind checks for null before using it.
        countView = (TextView) itemView.findViewById(R.id.unread_messages_count);
        itemView.setOnClickListener(this::onCardClicked);
    }

    private void onCardClicked(View v) {
        // When the view's context yields no app activity, the click is ignored and nothing is
        // tracked.
        NavigationDrawerActivity activity = MiscUtils.findAppActivity(v.getContext());
        if (activity != null) {
            new AnalyticsBuilder()
                    .setCategoryName("Homepage")
                    .setLabel("UnreadMessagesCard")
                    .trackSecondaryAction("CardItemClicked");
            // Tracking happens first, so the event is recorded even if navigation leaves this
            // screen.
            activity.gotoActivity(MessageBoxSdkActivity.class);
        }
    }

    @Override
    public void bind(LandingScreenWidget card) {
        ConversationList conversations = ConversationRepositoryImpl.getInstance().getConversations();
        // When the repository has not loaded its conversations yet, the count shown is zero.
        int unread = conversations == null ? 0 : conversations.getTotalUnread();
        if (countView != null) {
            // The unread count chooses the plural form and also fills the number: for example, 1
            // picks the singular text and 3 picks the plural text showing 3.
            countView.setText(getContext().getResources().getQuantityString(R.plurals.unread_messages_count, unread, unread));
        }
    }
}
