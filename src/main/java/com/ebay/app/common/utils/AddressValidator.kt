/*
 * Static address and postal-code checks that hand every decision to the payment callbacks of the
 * current AppConfig instance. isPreciseAddress rejects null, empty and postal-code input itself,
 * logging which case applied, and passes only the rest on. AddressRules names four operations that
 * match the delegated calls.
 */
package com.ebay.app.common.utils

import android.util.Log
import com.ebay.app.common.config.AppConfig

class AddressValidator {
    interface AddressRules {
        fun isPreciseAddress(test: String): Boolean
        fun isPostalCode(postal: String): Boolean
        fun normalizeAddress(address: String): String
        fun normalizePostalCode(postal: String): String
    }

    companion object {
        private const val TAG = "AddressValidator"

        /**
         * Checks if the provided string is a precise address according to the configured rules.
         * Null, empty and postal code values are never precise.
         */
        fun isPreciseAddress(address: String?): Boolean {
            Log.v(TAG, "isPreciseAddress?")

            when {
                address == null -> Log.d(TAG, "$address is null")
                address.isEmpty() -> Log.d(TAG, "$address is empty")
                // The postal-code test runs before the callbacks, so input the callbacks call a
                // postal code is never reported as a precise address.
                isPostalCode(address) -> Log.d(TAG, "$address is postal code")
                else -> return AppConfig.instanceOf().paymentCallbacks.isPreciseAddress(address)
            }

            return false
        }

        fun isPostalCode(postal: String?): Boolean {
            // Null is never a postal code; any other input is trimmed first, so " 12345 " is
            // checked as "12345".
            if (postal == null) return false
            return AppConfig.instanceOf().paymentCallbacks.isPostalCode(postal.trim())
        }

        fun normalizePostalCode(postal: String): String {
            return AppConfig.instanceOf().paymentCallbacks.normalizePostalCode(postal)
        }

        fun normalizeAddress(address: String): String {
            return AppConfig.instanceOf().paymentCallbacks.normalizeAddress(address)
        }
    }
}
