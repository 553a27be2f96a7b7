/*
 * Holds one ad record as a data class in which every property is a nullable var defaulting to
 * null, so an instance can start empty and be filled one field at a time. Counts, dates, rank and
 * visibleOnMap stay as plain strings, and no parsing happens here. Nested parts such as category,
 * price, pictures and links use their own Tk types.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAd (
        var locale: String? = null,
        var version: String? = null,
        var id: String? = null,
        var title: String? = null,
        var description: String? = null,
        var category: TkAdCategory? = null,
        var locations: List<TkAdLocation>? = null,
        var type: TkAdType? = null,
        var phone: String? = null,
        var email: String? = null,
        var visibleOnMap: String? = null,
        var posterName: String? = null,
        var posterEmail: String? = null,
        var address: TkAdAddress? = null,
        var price: TkAdPrice? = null,
        var highestPrice: String? = null,
        var priceFrequency: TkAdPriceFrequency? = null,
        var pictures: List<TkAdPicture>? = null,
        var videos: List<TkAdVideo>? = null,
        var attributes: List<TkAdAttribute>? = null,
        var startDateTime: String? = null,
        var endDateTime: String? = null,
        var modificationDateTime: String? = null,
        var rank: String? = null,
        var viewAdCount: String? = null,
        var mapViewCount: String? = null,
        var phoneClickCount: String? = null,
        var externalReferenceId: String? = null,
        var sourceId: String? = null,
        var channelId: String? = null,
        var neighborhood: String? = null,
        var userId: String? = null,
        var accountId: String? = null,
        var replyTemplate: String? = null,
        var region: String? = null,
        var status: TkAdStatus? = null,
        var links: List<TkAdLink>? = null,
        var userLogos: TkUserLogos? = null,
        var extendedInfo: TkAdExtendedInfo? = null,
        var priceOptions: TkAdPriceOptions? = null,
        var contactMethods: TkAdContactMethods? = null,
        var featuresActive: TkFeaturesActive? = null,
        var featuresGroupActive: TkFeatureGroupActive? = null,
        var adSlots: List<TkAdSlot>? = null
)
