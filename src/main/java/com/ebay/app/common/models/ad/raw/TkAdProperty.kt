/*
 * Holds one ad property read from XML: its name, sub-type, localized label and value list.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdProperty(
        var localizedLabel : String? = null,

        var subType : String? = null,

        var name : String? = null,

        var values: MutableList<TkAdpropertyValue>? = null
)
