package com.ebay.app.userAccount.models.raw

import com.google.gson.annotations.SerializedName

/**
 * The ratings counts for [RawUserRatings].
 */

data class RawRatingCounts(
        @SerializedName("total") val total: Int,
        @SerializedName("ratingsOf1") val ratingsOf1: Int?,
        @SerializedName("ratingsOf2") val ratingsOf2: Int?,
        @SerializedName("ratingsOf3") val ratingsOf3: Int?,
        @SerializedName("ratingsOf4") val ratingsOf4: Int?,
        @SerializedName("ratingsOf5") val ratingsOf5: Int?
)
