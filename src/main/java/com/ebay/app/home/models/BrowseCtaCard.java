package com.ebay.app.home.models;

/**
 * The card that invites the user to browse the categories, with the number of ads to browse.
 */
public class BrowseCtaCard extends ClickableCardWidget {

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.BROWSE_CARD;
    }

    @Override
    public String getClickEvent() {
        return "HomePageButtonClicked";
    }

    @Override
    public String getTrackingName() {
        return "BrowseCTA";
    }
}
