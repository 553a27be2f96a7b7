package com.ebay.app.common.models.ad.raw

import com.google.gson.a.c

/**
 * CAS is the only constant, and RawPapiHomeFeedAd holds null when none is set.
 */
enum class SpecialAdType {
    @c(a = "CAS")
    CAS
}
