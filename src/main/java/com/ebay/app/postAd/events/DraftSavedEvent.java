/*
 * Carries no data; its type alone signals that a draft was saved.
 */
package com.ebay.app.postAd.events;

public class DraftSavedEvent {

}
