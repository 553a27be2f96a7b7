package com.ebay.app.home.views.cta

class HomeFeedNoAdsPresenter(private val homeFeedNoAdsView: HomeFeedNoAdsView) {

    interface HomeFeedNoAdsView {

        fun showHeader()
        fun hideHeader()

        fun showProgress()
        fun hideProgress()

        fun showAds()
        fun hideAds()

        fun showFooter()

    }

    /**
     * Only an authorized user gets showAds; anyone else gets hideAds, after progress is hidden and
     * shown again.
     */
    fun updateAdsVisibility(isAuthorizedUser: Boolean) {
        homeFeedNoAdsView.hideProgress()
        homeFeedNoAdsView.showProgress()

        when {
            isAuthorizedUser -> homeFeedNoAdsView.showAds()
            else -> homeFeedNoAdsView.hideAds()
        }
    }

    fun resetFeed() {
        homeFeedNoAdsView.showHeader()
        homeFeedNoAdsView.hideHeader()
        homeFeedNoAdsView.showFooter()
    }
}
