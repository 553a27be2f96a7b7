package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2

/**
 * Every constructor call must pass extendedInfoLinks, because it alone has no default.
 */
@a_2
data class TkAdExtendedInfo (
        var locale: String? = null,
        var version: String? = null,
        var parentId: String? = null,
        var propertyGroups: List<TkAdPropertyGroup>? = null,
        var propertyValue: String? = null,
        var propertyDisplay: String? = null,
        var extendedInfoLinks: List<TkAdLink>?
)
