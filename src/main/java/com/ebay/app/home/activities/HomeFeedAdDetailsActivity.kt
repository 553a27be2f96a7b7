/*
 * Opens the ad details screen, but reads its ads from the home feed ads repository instead.
 */
package com.ebay.app.home.activities

import com.ebay.app.common.adDetails.activities.VipAdDetailsActivity
import com.ebay.app.common.profile.AdRepository
import com.ebay.app.home.repositories.HomeFeedAdsRepository

class HomeFeedAdDetailsActivity : VipAdDetailsActivity() {

    override fun getRepository(): AdRepository = HomeFeedAdsRepository.getInstance()
}
