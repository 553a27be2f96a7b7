/*
 * Carries the current price as a string; data-class equality compares that string.
 */
package com.ebay.app.postAd.events

data class PriceAnalysisCurrentPriceUpdatedEvent(private val currentPrice: String)
