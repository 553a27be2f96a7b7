/*
 * Reorders fetched delete reasons so that the one matching the configured default listing type
 * value comes last, leaving the others in their received order because sortedWith is a stable
 * sort.
 */
package com.ebay.app.myAds.repositories

import com.ebay.app.common.config.AppConfig
import io.reactivex.Single

class AdDeleteReasonMapper(val appConfig: AppConfig = AppConfig.instanceOf()) {

    /**
     * A null raw list maps to an empty list instead of an error.
     */
    fun mapDeleteReasons(adDeleteReasonsRX: Single<DeleteReasonList>): Single<List<DeleteReason>> =
        adDeleteReasonsRX.map { list ->
            list.mRawDeleteReasons
                // The reason whose id matches the configured value is sorted last
                ?.sortedWith(Comparator<DeleteReason> { o1, o2 ->
                    if (!o1.idName.isNullOrEmpty() && o1.idName == appConfig.getDefaultListingTypeValue()) {
                        1
                    } else if (!o2.idName.isNullOrEmpty() && o2.idName == appConfig.getDefaultListingTypeValue()) {
                        -1
                    } else {
                        // Returning 0 for non-matching pairs keeps their original relative order.
                        0
                    }
                }) ?: emptyList()
        }

}
