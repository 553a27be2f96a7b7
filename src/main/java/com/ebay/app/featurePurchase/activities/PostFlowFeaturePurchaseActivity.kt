/*
 * Ends the post-ad purchase flow in My Ads: a completed order first marks a payable ad active, and
 * back returns to My Ads unless the order is urgent.
 */
package com.ebay.app.featurePurchase.activities

import com.ebay.app.myAds.repositories.MyAdsRepository

class PostFlowFeaturePurchaseActivity : FeaturePurchaseActivity() {
    override fun showOrderComplete() {
        MyAdsRepository.getInstance().getAd(purchaseOrder.singleAdId)
                ?.takeIf { it.isPayable }
                ?.run { isActive = true }
        returnToMyAds(purchaseOrder)
    }

    override fun handleBack() {
        if (! purchaseOrder.isUrgent) {
            returnToMyAds(purchaseOrder)
        } else {
            super.handleBack()
        }
    }
}
