package com.ebay.app.userAccount.models.raw

import com.google.gson.annotations.SerializedName

/**
 * The ratings data for a user.
 */

data class RawUserRatings(
        @SerializedName("averageRating") val averageRating: Float,
        @SerializedName("ratingCounts") val ratingCounts: RawRatingCounts
)
