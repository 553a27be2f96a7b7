package com.ebay.app.postAd.events;

/**
 * The chosen pictures are processed and ready to upload.
 */
public class PhotoProcessingDoneEvent {
}
