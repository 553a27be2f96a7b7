package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Either list stays null, not empty, when no such child appears.
 */
@a_2
data class TkAdPropertyGroup(
        var localizedLabel : String? = null,

        var name : String? = null,

        var propertyGroups: MutableList<TkAdPropertyGroup>? = null,

        var properties: MutableList<TkAdProperty>? = null
)
