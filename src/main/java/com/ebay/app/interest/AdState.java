package com.ebay.app.interest;

/**
 * What AdInterestRepository knows about one ad: where it is shown and which interactions are still
 * to be handled. Changed in place, only on the repository's executor.
 */
class AdState {
    boolean inPager;
    boolean loadedInVip;
    boolean swipedIn;
    boolean handled;
    boolean srpTapped;
    boolean srpClicked;
    boolean imageZoomed;
    boolean shared;
    boolean scrolled;
    boolean clickedOut;
    boolean casClicked;
    boolean contactClicked;
}
