/*
 * Receives the progress of one feature load. A network load sends started, then finished, then
 * succeeded or failed; a cache hit sends only succeeded.
 */
package com.ebay.app.featurePurchase.repositories

import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.featurePurchase.models.PurchasableItemGroup

interface PurchasableFeaturesListener {
    fun onLoadStarted(parameters: PurchasableItemSearchParameters)

    fun onLoadSucceeded(parameters: PurchasableItemSearchParameters, purchasableItems: PurchasableItemGroup)

    fun onLoadFailed(parameters: PurchasableItemSearchParameters, error: ApiError)

    fun onLoadFinished(parameters: PurchasableItemSearchParameters)
}
