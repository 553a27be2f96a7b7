package com.ebay.app.postAd.events;

/**
 * The user followed the jobs banner out of the post form.
 */
public class JobBannerLinkoutEvent {
}
