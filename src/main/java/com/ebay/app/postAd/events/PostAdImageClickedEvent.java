package com.ebay.app.postAd.events;

/**
 * A picture of the ad being posted was clicked: the user asks to add or change the ad's photos.
 */
public class PostAdImageClickedEvent extends AddPhotoClickEvent {
}
