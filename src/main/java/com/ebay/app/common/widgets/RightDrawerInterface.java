package com.ebay.app.common.widgets;

/**
 * A screen with a drawer on the right (the refine drawer).
 */
public interface RightDrawerInterface {

    /**
     * What the user did to open the drawer, for tracking.
     */
    enum RightDrawerOpenMethod {
        UNKNOWN,
        TOOLBAR_REFINE_BUTTON
    }

    void closeRightDrawer();
}
