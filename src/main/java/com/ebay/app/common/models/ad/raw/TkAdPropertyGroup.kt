/*
 * Holds a named ad property group whose nested groups and properties form a tree.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdPropertyGroup(
        var localizedLabel : String? = null,

        var name : String? = null,

        var propertyGroups: MutableList<TkAdPropertyGroup>? = null,

        var properties: MutableList<TkAdProperty>? = null
)
