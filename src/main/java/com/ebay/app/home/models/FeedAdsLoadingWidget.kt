/*
 * Placeholder widget for the feed while ads load. It is ready to display from construction and
 * carries a count and an enabled flag.
 */
package com.ebay.app.home.models

class FeedAdsLoadingWidget : LandingScreenWidget {
    val count: Int
    private val hasAds: Boolean

    @JvmOverloads
    constructor(hasAds: Boolean = false, count: Int = 0) {
        this.hasAds = hasAds
        this.count = count
        updateState(State.READY_TO_DISPLAY)
    }

    override fun getWidgetType(): WidgetType {
        return WidgetType.FEED_ADS_LOADING_CARD
    }

    fun isEnabled(): Boolean {
        return hasAds
    }

    override fun equals(other: Any?): Boolean {
        return other is FeedAdsLoadingWidget
                && super.equals(other)
                && other.hasAds == this.hasAds
                && other.count == this.count
    }

    override fun hashCode(): Int {
        // Mixes the same fields that equals compares, so equal widgets hash alike; for example, a
        // count of 3 adds 3 to the scaled super hash.
        return super.hashCode() * 31 + this.count.hashCode() + this.hasAds.hashCode()
    }

    companion object {
        /**
         * Shared instance with no ads and a count of 0.
         */
        private val DEFAULT = FeedAdsLoadingWidget(false)

        fun getDefault(): FeedAdsLoadingWidget {
            return DEFAULT
        }
    }
}
