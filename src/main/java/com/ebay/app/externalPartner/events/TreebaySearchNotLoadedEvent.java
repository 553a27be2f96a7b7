/*
 * Signals, with no payload, the case in which subscribers mark placeholders as not loaded and
 * reset their cards.
 */
package com.ebay.app.externalPartner.events;

public class TreebaySearchNotLoadedEvent {

    public TreebaySearchNotLoadedEvent() {
    }
}
