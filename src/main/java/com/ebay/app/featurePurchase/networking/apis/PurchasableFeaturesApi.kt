/*
 * Builds the Retrofit call that fetches purchasable feature groups, turning search parameters into
 * query parameters through the post-ad targeting settings.
 */
package com.ebay.app.featurePurchase.networking.apis

import com.ebay.app.common.api.ApiRepositoryImpl
import com.ebay.app.common.api.ApiService
import com.ebay.app.common.config.AppConfig
import com.ebay.app.featurePurchase.models.raw.RawPurchasableFeatureGroupList
import com.ebay.app.featurePurchase.repositories.PurchasableItemSearchParameters
import com.ebay.app.postAd.config.AdTargetingParams
import retrofit2.Call

class PurchasableFeaturesApi(
        private val apiProxyInterface: ApiService = ApiRepositoryImpl.default,
        private val adFeaturesConfig: AdTargetingParams = AppConfig.instanceOf().postAdSettings
) {
    fun fetchPurchasableFeatures(purchasableItemSearchParameters: PurchasableItemSearchParameters): Call<RawPurchasableFeatureGroupList> {
        // The call is returned unsent, and the caller must enqueue or execute it;
        // ListingFeeCheckerProxy enqueues it.
        return apiProxyInterface.getFeaturePurchaseGroups(adFeaturesConfig.buildQueryParams(purchasableItemSearchParameters))
    }
}
