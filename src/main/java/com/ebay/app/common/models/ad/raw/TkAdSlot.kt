package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Every slot child is optional, so a slot with no children has all four fields null.
 */
@a_2
data class TkAdSlot(
        var adSlotType: TkAdSlotType? = null,
        var srpTreebay: TkAdSrpTreebay? = null,
        var vipCustomTab: TkAdVipCustomTab? = null,
        var vipInline: TkAdVipInline? = null
)
