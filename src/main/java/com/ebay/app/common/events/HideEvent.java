package com.ebay.app.common.events;

/**
 * An empty event.
 */
public class HideEvent {

}
