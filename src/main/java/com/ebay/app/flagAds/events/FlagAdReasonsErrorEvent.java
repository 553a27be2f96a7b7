/*
 * Empty event that signals the flag reasons could not be loaded.
 */
package com.ebay.app.flagAds.events;

public class FlagAdReasonsErrorEvent {
}
