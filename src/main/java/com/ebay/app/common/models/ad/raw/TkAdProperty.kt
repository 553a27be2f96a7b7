package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * values stays null, not empty, when the element has no ad:value children.
 */
@a_2
data class TkAdProperty(
        var localizedLabel : String? = null,

        var subType : String? = null,

        var name : String? = null,

        var values: MutableList<TkAdpropertyValue>? = null
)
