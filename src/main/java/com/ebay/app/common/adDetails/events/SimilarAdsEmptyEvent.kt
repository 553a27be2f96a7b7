package com.ebay.app.common.adDetails.events

/**
 * Posted when an ad has no similar ads, so the ad page hides their section.
 */
class SimilarAdsEmptyEvent
