package com.ebay.app.home.models;

import android.content.Context;

import com.ebay.app.home.events.WidgetStateChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * A card of the home screen or of a category landing screen. A widget starts LOADING; it becomes
 * READY_TO_DISPLAY when it has its content, SKIP when it has nothing to show and ERROR when loading
 * failed. updateState posts a WidgetStateChangedEvent on a change, which the repositories and the
 * adapters follow; setState changes the state silently.
 */
public abstract class LandingScreenWidget {

    /**
     * The adapters use the ordinal as the view type, and HomeWidgetAdapter sets the full span of
     * a feed card by ordinal: 0, 3, 4, 19, 24, 26 and 27 span the whole width.
     */
    public enum WidgetType {
        HOME_FEED_HEADER,
        SINGLE_AD_CARD,
        SPONSORED_AD_AFSN_HOME_FEED,
        RECENT_SEARCH_CARD,
        FEED_GALLERY_CARD,
        POST_CARD,
        POST_NUDGE_CARD,
        BROWSE_CARD,
        HELP_DESK,
        SIGN_IN_CARD,
        UNREAD_MESSAGES_CARD,
        FAVORITES_CARD,
        GUMTREE_GALLERY_CARD,
        SAVED_SEARCHES_CARD,
        MOST_RECENT_SEARCH_CARD,
        CATEGORY_CARD,
        NEAR_LOCATION_CARD,
        AD_PERFORMANCE_CARD,
        SPONSORED_AD_ABOVE_FOLD,
        FEED_ADS_LOADING_CARD,
        SPONSORED_AD_BELOW_FOLD,
        SPONSORED_AD_CATEGORY_LANDING_DFP,
        SPONSORED_AD_CATEGORY_LANDING_PARTNERSHIP,
        CATEGORY_LANDING_MOVE_X_PROMO,
        TRANSPARENT_CARD,
        CAR_TYPE,
        LOADING_CARD,
        HOME_MOVE_X_PROMO,
        SPONSORED_AD_HOME_FEED,
        FIND_CARS
    }

    public enum State {
        LOADING,
        READY_TO_DISPLAY,
        SKIP,
        ERROR
    }

    private State state = State.LOADING;

    public abstract WidgetType getWidgetType();

    public State getState() {
        return state;
    }

    /**
     * Sets the state without telling anyone.
     */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * Sets the state and, when it changed, posts a WidgetStateChangedEvent with the previous one.
     */
    public void updateState(State newState) {
        State previous = state;
        state = newState;
        if (previous != newState) {
            EventBus.getDefault().post(new WidgetStateChangedEvent(this, previous));
        }
    }

    /**
     * The label that analytics report for this card; empty reports nothing.
     */
    public String getTrackingName() {
        return "";
    }

    /**
     * Called when the widget is put on screen, with the screen's context.
     */
    public void onAttach(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onDestroy(Context context) {
    }

    /**
     * Widgets of the same class and type are equal; subclasses add their own fields.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other != null && other.getClass() == getClass()
                && ((LandingScreenWidget) other).getWidgetType() == getWidgetType();
    }

    @Override
    public int hashCode() {
        WidgetType type = getWidgetType();
        return 31 * getClass().getName().hashCode() + (type == null ? 0 : type.ordinal());
    }
}
