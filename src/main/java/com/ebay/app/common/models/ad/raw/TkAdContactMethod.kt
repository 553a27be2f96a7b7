/*
 * Plain XML-mapped record of a contact method's enabled and name strings.
 */
package com.ebay.app.common.models.ad.raw

import com.tickaroo.tikxml.annotation.Xml

@Xml
data class TkAdContactMethod(
        var enabled: String? = null,
        var name: String? = null)
