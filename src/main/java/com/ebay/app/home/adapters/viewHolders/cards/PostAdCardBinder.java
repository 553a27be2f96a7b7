package com.ebay.app.home.adapters.viewHolders.cards;

import android.view.View;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.home.layouts.HomeScreenConfig;
import com.ebay.app.home.models.ClickableCardWidget;

/**
 * Makes a post card open the post-an-ad screen (the default home button's action), after
 * recording the card's click.
 */
public class PostAdCardBinder {

    private final View itemView;

    public PostAdCardBinder(View itemView) {
        this.itemView = itemView;
    }

    public void bindClick(ClickableCardWidget card) {
        View.OnClickListener open = HomeScreenConfig.getDefaultConfig().getOnClickListener();
        itemView.setOnClickListener(v -> {
            new AnalyticsBuilder()
                    .setCategoryName("Homepage")
                    .setLabel(card.getTrackingName())
                    .trackSecondaryAction(card.getClickEvent());
            open.onClick(v);
        });
    }
}
