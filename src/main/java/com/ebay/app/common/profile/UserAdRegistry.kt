/*
 * Process-wide singleton holding, in memory only, one ad ID per user ID and a set of flagged user
 * IDs.
 */
package com.ebay.app.common.profile

import java.util.HashMap
import java.util.HashSet

object UserAdRegistry {
    private var adIdByUserId = HashMap<String, String>()
    private var flaggedUserIds = HashSet<String>()

    fun setAdId(userId: String, adId: String) {
        adIdByUserId[userId] = adId
    }

    fun flagUser(userId: String) {
        flaggedUserIds.add(userId)
    }

    fun isFlagged(userId: String): Boolean = userId in flaggedUserIds

    /**
     * Unknown users yield an empty string rather than null.
     */
    fun getAdId(userId: String): String = adIdByUserId[userId].orEmpty()
}
