package com.ebay.app.common.models;

/**
 * A nudge that decides by itself whether it is shown now.
 */
public interface GeneralNudge extends Nudge {

    boolean shouldBeDisplayed();
}
