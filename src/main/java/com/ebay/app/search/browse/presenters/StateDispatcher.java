/*
 * Routes a landing-widget state to one of four view callbacks: SKIP, READY_TO_DISPLAY and LOADING
 * each have their own, and every other state, such as ERROR, goes to showDefault.
 */
package com.ebay.app.search.browse.presenters;

import com.ebay.app.home.models.LandingScreenWidget;

public class StateDispatcher {
    public interface Callbacks {
        void showLoading();
        void showReady();
        void showSkip();
        void showDefault();
    }

    public Callbacks listener;

    public StateDispatcher(Callbacks listener) {
        this.listener = listener;
    }

    public void dispatch(LandingScreenWidget.State state) {
        // A null state throws from the switch before any callback runs.
        switch(state) {
            case SKIP:
                listener.showSkip();
                break;
            case READY_TO_DISPLAY:
                listener.showReady();
                break;
            case LOADING:
                listener.showLoading();
                break;
            default:
                listener.showDefault();
        }
    }
}
