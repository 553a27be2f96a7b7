/*
 * Data holder for one ad:extended-info element's three attributes and four kinds of child
 * elements, filled and written by its TikXml type adapter.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdExtendedInfo (
        var locale: String? = null,
        var version: String? = null,
        var parentId: String? = null,
        var propertyGroups: List<TkAdPropertyGroup>? = null,
        var propertyValue: String? = null,
        var propertyDisplay: String? = null,
        var extendedInfoLinks: List<TkAdLink>?
)
