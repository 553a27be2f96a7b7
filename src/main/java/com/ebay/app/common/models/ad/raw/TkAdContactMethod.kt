package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml as XmlElement

/**
 * Both fields stay null when the matching XML attribute is absent.
 */
@XmlElement
data class TkAdContactMethod(
        var enabled: String? = null,
        var name: String? = null)
