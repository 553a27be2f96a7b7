package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

/**
 * An attribute of an ad, read from and written to the attr:attribute XML element.
 */
@Xml
data class TkAdAttribute(
        var name: String? = null,

        var type: String? = null,

        var localizedLabel: String? = null,

        var subType: String? = null,

        var dependentName: String? = null,

        var parentName: String? = null,

        var searchStyle: String? = null,

        var searchParam: String? = null,

        var write: String? = null,

        var read: String? = null,

        /**
         * Values from the attr:value child elements.
         */
        var valueElements: List<TkAdValueElement>? = null,

        /**
         * Values from the attr:supported-value child elements.
         */
        var supportedValues: List<TkAdSupportedValue>? = null
)
