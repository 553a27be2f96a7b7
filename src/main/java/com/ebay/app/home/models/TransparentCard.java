package com.ebay.app.home.models;

/**
 * An empty, see-through card that holds the place of a card still loading, so the home screen
 * keeps its shape.
 */
public class TransparentCard extends LandingScreenWidget {

    public TransparentCard() {
        setState(State.READY_TO_DISPLAY);
    }

    @Override
    public WidgetType getWidgetType() {
        return WidgetType.TRANSPARENT_CARD;
    }
}
