/*
 * Decides whether an address has a house number and, if it does, strips trailing numbers from its
 * first two comma-separated parts. Other parts are only trimmed.
 */
package com.ebay.vivanuncios.mx

import com.ebay.app.common.utils.AddressValidator.AddressRules
import java.util.regex.Pattern

class AddressCleaner : AddressRules {

    /**
     * After trimming, this matches a whitespace-led digit run at the end with at most one trailing
     * character, or two digit runs split by one character that is not '-' or whitespace.
     */
    private val houseNumberPattern = Pattern.compile("(\\s[0-9]+.?$)|(\\s[0-9]+[^-\\s][0-9]+$)", Pattern.CASE_INSENSITIVE)

    override fun normalizePostalCode(address: String): String {
        var normalizedCode = address

        if (isPreciseAddress(normalizedCode)) {
            // Example: "Insurgentes 45, Centro, CDMX" becomes "Insurgentes, Centro, CDMX".
            // joinToString rejoins the parts with ", ".
            normalizedCode = cleanParts(normalizedCode).trim()
        }

        return normalizedCode
    }

    override fun isPreciseAddress(address: String): Boolean {
        // Blank input is rejected before any splitting, so it is returned unchanged.
        return if (address.isBlank()) false else hasHouseNumber(address)
    }

    /**
     * No input is treated as a postal code.
     */
    override fun isPostalCode(address: String): Boolean = false

    /**
     * Returns its input untouched.
     */
    override fun normalizeAddress(postal: String): String = postal

    private fun cleanParts(s: String): String =
        splitAddress(s)
            .mapIndexed { index, part ->
                if (index < 2) removeHouseNumber(part) else part.trim()
            }
            .joinToString()

    private fun hasHouseNumber(s: String): Boolean = splitAddress(s).any { matchesHouseNumber(it) }

    /**
     * Trailing empty pieces are dropped, so "a,b,," splits into ["a", "b"].
     */
    private fun splitAddress(s: String): Array<String> = ",".toRegex().split(s).dropLastWhile { it.isEmpty() }.toTypedArray()

    private fun matchesHouseNumber(s: String): Boolean = houseNumberPattern.matcher(s.trim()).find()

    private fun removeHouseNumber(s: String): String = houseNumberPattern.matcher(s.trim()).replaceAll("")
}
