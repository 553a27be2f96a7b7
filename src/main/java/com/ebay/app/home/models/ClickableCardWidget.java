package com.ebay.app.home.models;

/**
 * This class represents a card that is displayed in the home screen. It is always ready to display
 * and reports a click event.
 */
public abstract class ClickableCardWidget extends LandingScreenWidget {

    @Override
    public State getState() {
        // Fixed at ready, so the card always shows and never waits for a load, unless a subclass
        // overrides this.
        return State.READY_TO_DISPLAY;
    }

    public abstract String getClickEvent();

    @Override
    public abstract String getTrackingName();

}
