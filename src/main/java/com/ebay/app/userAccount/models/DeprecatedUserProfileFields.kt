package com.ebay.app.userAccount.models

import com.ebay.app.common.models.ad.raw.TkUserLogos as UserLogos
import com.ebay.app.common.models.ad.raw.TkUserPicture as UserPicture

/**
 * User profile fields that have been deprecated.
 */
class DeprecatedUserProfileFields {

    /**
     * Defaults to an empty list, while userLogos stays null when absent.
     */
    var pictures: List<UserPicture> = emptyList()
    var userLogos: UserLogos? = null
}
