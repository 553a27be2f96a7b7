/*
 * Business profile details; every field defaults to an empty string.
 */
package com.ebay.app.userAccount.models

data class BusinessInfo(
    val name: String = "",
    val logoUrl: String = "",
    val websiteUrl: String = "",
    val phoneNumber: String = ""
)
