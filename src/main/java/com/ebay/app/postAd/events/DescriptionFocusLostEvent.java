package com.ebay.app.postAd.events;

/**
 * The description field lost the focus.
 */
public class DescriptionFocusLostEvent {
}
