package com.ebay.app.userAccount.models.raw

import org.simpleframework.xml.Attribute
import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * Data for User External Reference
 */
@Root(name = "user-external-reference", strict = false)
@Namespace(prefix = "user", reference = "http://www.belrevex.com/schema/user/v1")
data class RawUserExternalReference(
        @field:Attribute(name = "rel", required = false) var rel: String = "",
        @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
        @field:Element(name = "user-id", required = false) var userId: String = "",
        @Namespace(reference = "http://www.belrevex.com/schema/user/v1")
        @field:Element(name = "user-display-name", required = false) var userDisplayName: String = ""
)
