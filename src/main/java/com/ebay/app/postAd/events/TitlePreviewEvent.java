package com.ebay.app.postAd.events;

/**
 * The user asked to preview the ad from the title field.
 */
public class TitlePreviewEvent {
}
