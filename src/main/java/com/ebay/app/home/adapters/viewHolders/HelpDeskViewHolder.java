/*
 * Shows a help desk card. Tapping it logs an analytics event named by the card, then opens
 * WebViewActivity with an extra that selects help desk content.
 */
package com.ebay.app.home.adapters.viewHolders;

import android.content.Intent;
import android.view.View;

import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.activities.WebViewActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.home.models.ClickableCardWidget;

/**
 * View holder for the help desk link.
 */
public class HelpDeskViewHolder extends WidgetViewHolder<ClickableCardWidget> {
    public HelpDeskViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(final ClickableCardWidget card) {
        // The listener is set in bind, not in the constructor, because the tracking label and
        // event come from the card. Each bind replaces the previous listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the activity lookup, so it is sent even when no
                // activity is found and nothing opens.
                new AnalyticsBuilder()
                    .setCategoryName("Homepage")
                    .setLabel(card.getTrackingName())
                    .trackSecondaryAction(card.getClickEvent());

                NavigationDrawerActivity activity = MiscUtils.findAppActivity(v.getContext());
                if(activity != null) {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    // Key and value are plain strings that the web view screen must match.
                    intent.putExtra("WebViewContent", "HelpDesk");
                    activity.startActivity(intent);
                }
            }
        });
    }
}
