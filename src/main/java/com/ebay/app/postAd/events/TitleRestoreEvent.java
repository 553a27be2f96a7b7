package com.ebay.app.postAd.events;

/**
 * Asks the title field to show the ad's title again.
 */
public class TitleRestoreEvent {
}
