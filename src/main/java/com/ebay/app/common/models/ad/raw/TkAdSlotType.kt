package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Stays null when the ad:value child is absent.
 */
@a_2
data class TkAdSlotType(
        var value: String? = null
)
