package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.a.a_2 as XmlElement

/**
 * contactMethods stays null, not empty, when no child element is present.
 */
@XmlElement
data class TkAdContactMethods(
        var contactMethods: MutableList<TkAdContactMethod>? = null)
