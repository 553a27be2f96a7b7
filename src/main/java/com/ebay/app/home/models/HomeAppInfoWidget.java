package com.ebay.app.home.models;

/**
 * The card that opens the help pages of the app.
 */
public class HomeAppInfoWidget extends ClickableCardWidget {

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.HELP_DESK;
    }

    @Override
    public String getClickEvent() {
        return "HelpDeskClicked";
    }

    @Override
    public String getTrackingName() {
        return "HelpDeskCard";
    }
}
