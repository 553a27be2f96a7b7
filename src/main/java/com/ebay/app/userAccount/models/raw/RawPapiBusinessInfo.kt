/*
 * Gson-mapped business details (website, logo, phone and name), each defaulting to an empty
 * string.
 */
package com.ebay.app.userAccount.models.raw

import com.google.gson.annotations.SerializedName

data class RawPapiBusinessInfo(
        @SerializedName("websiteUrl") var  websiteUrl: String = "",
        @SerializedName("logoUrl") var logoUrl: String = "",
        @SerializedName("phoneNumber") var phoneNumber: String = "",
        @SerializedName("name") var name: String = ""
)
