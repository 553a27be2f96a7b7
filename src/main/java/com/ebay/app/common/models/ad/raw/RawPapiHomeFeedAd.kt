package com.ebay.app.common.models.ad.raw

import com.google.gson.a.a_2
import com.google.gson.a.c

/**
 * Every property is nullable with a null default, so each may be missing and readers must check
 * it.
 */
data class RawPapiHomeFeedAd(
    @a_2 @c(a = "id") val id: String? = null,
    @a_2 @c(a = "userId") val userId: String? = null,
    @a_2 @c(a = "title") val title: String? = null,
    @a_2 @c(a = "price") val price: RawPapiHomeFeedAdPrice? = null,
    @a_2 @c(a = "pictureUrl") val pictureUrl: String? = null,
    @a_2 @c(a = "features") val features: Set<String>? = null,
    @a_2 @c(a = "specialAdType") val specialAdType: SpecialAdType? = null
)
