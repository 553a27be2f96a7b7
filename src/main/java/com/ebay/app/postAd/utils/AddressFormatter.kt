/*
 * Implements AddressValidator's address rules: an address counts as precise when it begins with a
 * run of digits, and normalizing a postal code strips that leading number, while normalizeAddress
 * returns its input unchanged.
 */
package com.ebay.app.postAd.utils

import android.text.TextUtils
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.utils.AddressValidator
import java.util.regex.Pattern

class AddressFormatter : AddressValidator.AddressRules {
    /**
     * Matches leading digits that end at a word boundary, e.g. "12 Main St" matches "12" but "12a
     * Main St" has no match.
     */
    private val houseNumberPattern: Pattern = Pattern.compile("^[0-9]+\\b")

    override fun isPostalCode(address: String): Boolean {
        val pp = AppConfig.instanceOf().postalCodePattern
        return pp != null && pp.matcher(address).matches()
    }

    override fun normalizeAddress(postal: String) = postal

    /**
     * Example: "12 Main St" becomes "Main St"; input without a leading number is returned as
     * given.
     */
    override fun normalizePostalCode(address: String) = if (isPreciseAddress(address)) {
        val streetAddressName = removeHouseNumber(address)
        streetAddressName.trim()
    } else {
        address
    }

    override fun isPreciseAddress(address: String): Boolean {
        return !TextUtils.isEmpty(address) && houseNumberPattern.matcher(address).find()
    }

    private fun removeHouseNumber(s: String): String = houseNumberPattern.matcher(s).replaceAll("")

}
