package com.ebay.app.postAd.events;

/**
 * The user asked to add a photo to the ad.
 */
public class AddPhotoClickEvent {
}
