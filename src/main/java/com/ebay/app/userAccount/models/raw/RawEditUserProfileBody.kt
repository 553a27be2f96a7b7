/*
 * Builds the namespaced "user-profile" XML of a partial update from a map of changed values. It
 * picks three keys and turns each one into its wire form when the object is constructed.
 */
package com.ebay.app.userAccount.models.raw

import com.ebay.app.userAccount.models.BillingAddress
import com.ebay.app.userAccount.models.UserProfile
import org.simpleframework.xml.Element
import org.simpleframework.xml.Namespace
import org.simpleframework.xml.Root

/**
 * The profile fields a partial profile update changes. [values] is keyed as UserProfileManager
 * builds it: "UserDisplayName", "UserBillingAddress" and "UserGender".
 */
@Root(name = "user-profile", strict = false)
@Namespace(reference = "http://www.belrevex.com/schema/user/v1", prefix = "user")
class RawEditUserProfileBody(values: Map<String, Any>) {
    /**
     * A missing key or a value that is not a String gives null through the safe cast. An optional
     * null field is left out of the XML.
     */
    @field:Element(name = "display-name", required = false)
    @field:Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    val displayName: String? = values["UserDisplayName"] as? String

    /**
     * A BillingAddress value is copied into a RawBillingAddress so it is written as a nested
     * "billing-address" element. A missing key or any other type gives null.
     */
    @field:Element(name = "billing-address", required = false)
    @field:Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    val billingAddress: RawBillingAddress? = (values["UserBillingAddress"] as? BillingAddress)?.let { RawBillingAddress(it) }

    /**
     * The Gender enum is sent as its constant name.
     */
    @field:Element(name = "gender", required = false)
    @field:Namespace(reference = "http://www.belrevex.com/schema/user/v1")
    val gender: String? = (values["UserGender"] as? UserProfile.Gender)?.name
}
