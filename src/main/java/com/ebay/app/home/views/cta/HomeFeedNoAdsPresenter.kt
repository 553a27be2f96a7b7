package com.ebay.app.home.views.cta

class HomeFeedNoAdsPresenter(private val homeFeedNoAdsView: HomeFeedNoAdsView) {

    interface HomeFeedNoAdsView {

        fun hideNoAdsView()
        fun expandFeed()

        fun hidePostAdButton()
        fun collapseFeed()

        fun showNoInternet()
        fun showLoadFailed()

        fun showPostAdButton()

    }

    /**
     * A network failure gets showNoInternet; any other empty feed gets showLoadFailed, after the
     * feed is collapsed and the post-ad button hidden.
     */
    fun showEmptyFeed(isNetworkFailed: Boolean) {
        homeFeedNoAdsView.collapseFeed()
        homeFeedNoAdsView.hidePostAdButton()

        when {
            isNetworkFailed -> homeFeedNoAdsView.showNoInternet()
            else -> homeFeedNoAdsView.showLoadFailed()
        }
    }

    fun resetFeed() {
        homeFeedNoAdsView.hideNoAdsView()
        homeFeedNoAdsView.expandFeed()
        homeFeedNoAdsView.showPostAdButton()
    }
}
