package com.ebay.app.postAd.events;

/**
 * All of the ad's pictures are uploaded.
 */
public class ImageUploadCompleteEvent {
}
