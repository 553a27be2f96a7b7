/*
 * XML-mapped wrapper around a nullable list of contact method records.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdContactMethods(
        var contactMethods: MutableList<TkAdContactMethod>? = null)
