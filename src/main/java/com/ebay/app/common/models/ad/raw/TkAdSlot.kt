/*
 * Holds one ad slot's four optional parts, each left null when absent.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdSlot(
        var adSlotType: TkAdSlotType? = null,
        var srpTreebay: TkAdSrpTreebay? = null,
        var vipCustomTab: TkAdVipCustomTab? = null,
        var vipInline: TkAdVipInline? = null
)
