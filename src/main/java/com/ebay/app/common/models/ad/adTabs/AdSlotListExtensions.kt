/*
 * Splits ad slots by targetURL: a non-empty URL marks a web-view slot, and an empty one marks a
 * banner slot.
 */
package com.ebay.app.common.models.ad.adTabs

fun List<AdSlot>.hasWebViewAdSlots() = this.any { it.targetURL.isNotEmpty() }
val List<AdSlot>.allWebViewAdSlots get() = this.filter { it.targetURL.isNotEmpty() }
fun List<AdSlot>.hasBannerAdSlots() = this.any { it.targetURL.isEmpty() }
val List<AdSlot>.allBannerAdSlots get() = this.filter { it.targetURL.isEmpty() }
