/*
 * Eleven bucket values, A to E in ON and TRACKING forms plus OFF, with a membership check.
 */
package com.ebay.app.abTesting.firebase

enum class FirebaseBucketName {
    A_ON, A_TRACKING, B_ON, B_TRACKING, C_ON, C_TRACKING, D_ON, D_TRACKING, E_ON, E_TRACKING, OFF;

    fun equalsAny(vararg items: FirebaseBucketName): Boolean {
        return items.any { it == this }
    }
}
