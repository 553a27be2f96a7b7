package com.ebay.app.postAd.events;

/**
 * The post form's attributes were rebuilt.
 */
public class AttributesRefreshedEvent {
}
