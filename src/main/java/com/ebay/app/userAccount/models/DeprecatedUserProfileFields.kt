package com.ebay.app.userAccount.models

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
