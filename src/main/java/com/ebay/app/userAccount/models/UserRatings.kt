/*
 * Pairs an average rating with its breakdown of rating counts.
 */
package com.ebay.app.userAccount.models

data class UserRatings(
    val averageRating: Float,
    val ratingCounts: RatingCounts
)
