/*
 * Firebase test whose groups come from the injected registry, which defaults to the app config.
 * Both the enabled check and whether its ptg enters DFP keys are delegated to that registry.
 */
package com.ebay.app.abTesting

import com.ebay.app.abTesting.groups.AbTestGroupRegistry
import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.common.config.AppConfig
import com.ebay.app.sponsoredAd.models.SponsoredAdModel

/**
 * This test checks if dominant categories should be enabled or not.
 */
class DominantCategoryAbTest(
    private val config: AbTestGroupRegistry = AppConfig.instanceOf().abTestConfig
) : BaseFirebaseAbTest("sGlobalDominantCategory", *config.testGroups()) {

    fun isEnabled(): Boolean = config.isDominantCategoryInGroupB(this)

    override fun usePtgValue(dfpParamData: SponsoredAdModel): Boolean = config.isDfpPlacementAllowed(dfpParamData)

    companion object
}
