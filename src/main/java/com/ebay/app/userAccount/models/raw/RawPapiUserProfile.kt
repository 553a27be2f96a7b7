/*
 * Carries a user profile in JSON form. Every field is a nullable var that defaults to null, so
 * callers can fill or change fields after construction. The primary constructor covers a full
 * profile. The map constructor builds a partial one for an update and leaves every field it does
 * not read at null.
 */
package com.ebay.app.userAccount.models.raw

import com.ebay.app.userAccount.models.BillingAddress
import com.ebay.app.userAccount.models.UserProfile
import com.google.gson.annotations.SerializedName

/**
 * A user profile as the platform API sends and takes it. Built from a map of changed values, it
 * carries only those ("UserDisplayName", "UserBillingAddress", "UserGender").
 */
class RawPapiUserProfile(
        @SerializedName("userId") var userId: String? = null,
        @SerializedName("hashedUserId") var hashedUserId: String? = null,
        @SerializedName("email") var email: String? = null,
        @SerializedName("displayName") var displayName: String? = null,
        @SerializedName("phone") var phone: String? = null,
        @SerializedName("pictureUrl") var pictureUrl: String? = null,
        @SerializedName("registrationDate") var registrationDate: String? = null,
        @SerializedName("emailVerified") var emailVerified: Boolean? = null,
        @SerializedName("responseRate") var responseRate: Int? = null,
        @SerializedName("averageResponseTimeMs") var averageResponseTimeMs: Long? = null,
        @SerializedName("activeAdCount") var activeAdCount: Int? = null,
        @SerializedName("acceptsPaypal") var acceptsPaypal: Boolean? = null,
        @SerializedName("paypalLinked") var paypalLinked: Boolean? = null,
        @SerializedName("website") var website: String? = null,
        @SerializedName("gender") var gender: String? = null,
        @SerializedName("ageRangeMin") var ageRangeMin: Int? = null,
        @SerializedName("ageRangeMax") var ageRangeMax: Int? = null,
        @SerializedName("billingAddress") var billingAddress: BillingAddress? = null,
        @SerializedName("socialProviders") var socialProviders: List<String>? = null,
        @SerializedName("marketingOptIn") var marketingOptIn: Boolean? = null,
        @SerializedName("upsellOptIn") var upsellOptIn: Boolean? = null
) {
    // Each safe cast turns a missing key or a value of the wrong type into null. For example,
    // {"UserDisplayName": "Ann", "UserGender": 5} gives displayName "Ann" and gender null, because
    // 5 is not a Gender. The billing address is kept as the model object. RawEditUserProfileBody,
    // by contrast, copies it into a RawBillingAddress.
    constructor(values: Map<String, Any>) : this(
            displayName = values["UserDisplayName"] as? String,
            billingAddress = values["UserBillingAddress"] as? BillingAddress,
            gender = (values["UserGender"] as? UserProfile.Gender)?.name
    )
}
