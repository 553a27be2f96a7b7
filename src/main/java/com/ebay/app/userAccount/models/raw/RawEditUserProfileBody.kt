package com.ebay.app.userAccount.models.raw

import com.ebay.app.userAccount.models.BillingAddress
import com.ebay.app.userAccount.models.UserProfile

/**
 * The profile fields a partial profile update changes. [values] is keyed as UserProfileManager
 * builds it: "UserDisplayName", "UserBillingAddress" and "UserGender".
 */
class RawEditUserProfileBody(values: Map<String, Any>) {
    val displayName: String? = values["UserDisplayName"] as? String
    val billingAddress: BillingAddress? = values["UserBillingAddress"] as? BillingAddress
    val gender: String? = (values["UserGender"] as? UserProfile.Gender)?.name
}
