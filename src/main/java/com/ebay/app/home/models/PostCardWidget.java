/*
 * Always-ready clickable card of type POST_CARD; clicks report CardItemClicked under the tracking
 * name PostCTA.
 */
package com.ebay.app.home.models;

/**
 * Post Card
 */
public class PostCardWidget extends ClickableCardWidget {

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.POST_CARD;
    }

    @Override
    public String getClickEvent() {
        return "CardItemClicked";
    }

    @Override
    public String getTrackingName() {
        return "PostCTA";
    }
}
