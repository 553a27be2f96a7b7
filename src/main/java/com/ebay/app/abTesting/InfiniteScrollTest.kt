package com.ebay.app.abTesting

import com.ebay.app.abTesting.firebase.BaseFirebaseAbTest
import com.ebay.app.common.categories.CategoryManager
import com.ebay.app.common.config.AppConfig
import com.ebay.app.sponsoredAd.config.AdSenseConfig
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData

/**
 * Infinite Scroll ads test.
 */
object InfiniteScrollTest : BaseFirebaseAbTest(
    "sAfshInfiniteScroll",
    *SponsoredAdConfig2.getInstance().getTestGroups()
) {

    private var categoryId: String? = null

    private var searchTerm: String? = ""

    override fun usePtgValue(dfpParamData: SponsoredAdModel) = true

    fun activate() = apply {
        // We will need to call populateActiveTestGroup at first usage. This will activate it.
        populateActiveTestGroup()
    }

    fun setCategoryId(categoryId: String?) = apply {
        this.categoryId = categoryId
    }

    fun setSearchTerm(words: String) = apply {
        searchTerm = words
    }

    fun applySearchParams(paramData: SponsoredAdParamData) = apply {
        categoryId = paramData.searchParameters?.categoryId
        searchTerm = extractSearchTerm(paramData)
        updateLabel(abLabel())
    }

    val isInfiniteScrollEnabled: Boolean get() = isGroupB() && AppConfig.instanceOf().isShareToSocialAllowed

    override fun getAdSenseChannelId(): String {
        return when {
            // without the browse flag the default channel id is used
            !AdSenseConfig.create().isBrowseEnabled() -> super.getAdSenseChannelId()
            // the infinite scroll ads should be shown once user is in the test and conditions below met
            isInAnyTestGroup() && !isCategoryExcluded(categoryId) && searchTerm!!.isNotEmpty() -> super.getAdSenseChannelId()
            // otherwise, return an empty channel id to disable showing an infinite scroll ad
            else -> ""
        }
    }

    private fun updateLabel(s: String) {
        if (s.isEmpty()) AbTestsManager.removeAbLabel(super.abLabel()) else AbTestsManager.addAbLabel(s)
    }

    private fun isCategoryExcluded(s: String?, config: AdSenseConfig = AdSenseConfig.create()): Boolean {
        if (s.isNullOrEmpty()) return false

        return config.exclusions.any { excludedCatId ->
            s == excludedCatId || CategoryManager.getInstance().getCategory(s).hasParent(excludedCatId)
        }
    }

    private fun extractSearchTerm(paramData: SponsoredAdParamData): String? {
        paramData.searchParameters?.keyword?.run { if (isNotEmpty()) return this }
        return paramData.searchKeyword
    }
}
