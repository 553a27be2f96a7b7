/*
 * Converts a parsed ratings response into the UserRatings model as an RxJava Function, so it can
 * be used in map on a stream; apply copies the average and delegates the nested counts.
 */
package com.ebay.app.userAccount.models.mapping

import com.ebay.app.userAccount.models.RatingCounts
import com.ebay.app.userAccount.models.UserRatings
import com.ebay.app.userAccount.models.raw.RawRatingCounts
import com.ebay.app.userAccount.models.raw.RawUserRatings
import io.reactivex.functions.Function

/**
 * A mapper which converts a [RawUserRatings] into a [UserRatings].
 */

class PapiUserRatingsMapper : Function<RawUserRatings, UserRatings> {

    override fun apply(raw: RawUserRatings): UserRatings = UserRatings(
            averageRating = raw.averageRating,
            ratingCounts = rawRatingCountsToRatingCounts(raw.ratingCounts)
    )

    /**
     * Copies the total and each star-level count field by field; the nullable per-star counts pass
     * through as they are.
     */
    private fun rawRatingCountsToRatingCounts(rawRatingCounts: RawRatingCounts): RatingCounts = RatingCounts(
            total = rawRatingCounts.total,
            ratingsOf1 = rawRatingCounts.ratingsOf1,
            ratingsOf2 = rawRatingCounts.ratingsOf2,
            ratingsOf3 = rawRatingCounts.ratingsOf3,
            ratingsOf4 = rawRatingCounts.ratingsOf4,
            ratingsOf5 = rawRatingCounts.ratingsOf5
    )
}
