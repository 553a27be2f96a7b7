/*
 * Builds a Google Publisher (DoubleClick) ad view for a sponsored ad placement and starts loading
 * it. getView and applyContentUrl both go through loadNativeAdView, which stores the created view
 * in adView so later calls return the same one, and picks a creator method by placement. The
 * creators share one sequence: make the view, set the shared extras field from
 * adConfig.buildAdRequestBundle, register test devices on requestBuilder, attach adListener and
 * call loadAdAsync. buildRequest adds those extras to the request as AdMob network extras.
 * getAdView separately creates and keeps a container display.
 */
package com.ebay.app.sponsoredAd.googleAd.dfp

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.ebay.app.common.models.AdInterface
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement.*
import com.ebay.app.sponsoredAd.googleAd.view.AdDisplay
import com.ebay.app.sponsoredAd.googleAd.view.ConfigurableAdView
import com.ebay.app.sponsoredAd.googleAd.view.DfpAdView
import com.ebay.app.sponsoredAd.models.SponsoredAdParamData
import com.ebay.core.logging.Logger
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

/**
 * Purpose:
 * This layer handles the DoubleClick ad config and creates the corresponding view.
 *
 * In this class, has different view/DoubleClick ad config for different page.
 */
open class DfpAd(paramData: SponsoredAdParamData) : BaseGoogleAd(paramData) {

    override fun getView(): View? {
        return loadNativeAdView()
    }

    private var adContainer: AdDisplay? = null

    /**
     * The container is created once per ad, so every caller adds the same display.
     */
    override fun getAdView(): AdDisplay? {
        // The result is only stored when createAdContainer returns non-null, so a null result (for
        // example, no context) is retried on the next call.
        return adContainer ?: createAdContainer().also { adContainer = it }
    }

    /**
     * Builds the view and starts its request.
     */
    override fun applyContentUrl(): View? {
        // This takes the same path as getView, so once a view exists both methods return that same
        // instance.
        return loadNativeAdView()
    }

    protected open fun createAdContainer(): AdDisplay? {
        val placement = paramData.sponsoredAdPlacement
        // The three category landing placements get a ConfigurableAdView, built even when context
        // is null. Every other placement gets a DfpAdView, or null when there is no context.
        return when (placement) {
            // category landing screen need different view, use ConfigurableAdView
            CATEGORY_LANDING_DISPLAY, CATEGORY_LANDING_PARTNERSHIP_TOP, CATEGORY_LANDING_PARTNERSHIP_BOTTOM ->
                ConfigurableAdView(context)
            else -> context?.let { DfpAdView(it) }
        }
    }

    /**
     * Creates the PublisherAdView for the current placement, or returns the one
     * that was already created for this ad.
     */
    protected open fun loadNativeAdView(): PublisherAdView? {
        // Do not need to create a new pubAdView if the ad has already been assigned a view.
        if (adView != null) return adView

        // A null placement returns null without storing anything, so a later call runs the whole
        // dispatch again.
        val adPlacement = placement ?: return null

        // create the AdView
        adView = when (adPlacement) {
            // These placements take their ad unit id from adInfo and pass adCount as the position
            // in the request extras.
            SRP_DISPLAY_TOP,
            SRP_DISPLAY_BOTTOM,
            SRP_DISPLAY -> createDisplayView()

            // Sticky placements pass position rather than adCount as the request position.
            SRP_STICKY_BOTTOM, WATCHLIST_STICKY_BOTTOM -> createStickyBottomView()

            // This and the following single-view placements pass a fixed position of 1 and take
            // the ad unit id from adConfig.
            ZSRP_DISPLAY -> createZsrpView()

            SRP_TEXT, SRP_TOP -> createTopTextView()

            SYI_POST_SUCCESS_BOTTOM -> createSyiBottomView()

            WATCHLIST_INLINE_BOTTOM -> createWatchlistInlineView()

            VIP_PARTNERSHIP_TOP, VIP_PARTNERSHIP_BOTTOM, VIP_BOTTOM_DISPLAY -> createVipPartnershipView()

            VIP_GALLERY -> createVipGalleryView()

            VIP_ADVERTISING_TAB -> createVipAdvertisingTabView()

            HOME_FEED_DISPLAY, HOME_BELOW_THE_FOLD -> createHomeFeedView()

            HOME_ABOVE_THE_FOLD -> createHomeAboveFoldView()

            HOME_MOVE_X_PROMO -> createHomeMoveXPromoView()

            CATEGORY_LANDING_DISPLAY, CATEGORY_LANDING_PARTNERSHIP_BOTTOM, CATEGORY_LANDING_PARTNERSHIP_TOP -> createCategoryLandingView()

            else -> {
                // An unlisted placement leaves adView null, so each later call repeats the
                // dispatch and logs this error again.
                Logger.logError(TAG, "createNativeAdViewAndLoad: No Placement defined for: " + placement)
                null
            }
        }

        // Render the PublisherAdView in a hardware layer
        adView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        return adView
    }

    open fun createPublisherAdView(adUnitId: String, vararg adSize: AdSize): PublisherAdView? {
        // Sizes and unit id are recorded on the ad before the view is created, so they remain set
        // even when creation returns null.
        this.adSizes = adSize
        this.adUnitId = adUnitId
        Logger.logDebug(TAG, "sz:" + adSize.contentToString())
        Logger.logDebug(TAG, "iu:" + adUnitId)
        var publisherAdView: PublisherAdView? = null
        try {
            // A null context skips creation and returns null without logging.
            context?.let { ctx ->
                publisherAdView = PublisherAdView(ctx)
                publisherAdView?.setAdSizes(*adSize)
                publisherAdView?.setAdUnitId(adUnitId)
            }
        } catch (npe: NullPointerException) {
            // An NPE thrown while constructing or configuring the view is logged, and null is
            // returned instead of a partly set-up view.
            Logger.logErrorWithThrowable(TAG, "getDfpAdView: Caught NPE instantiating a PublisherAdView." + npe.message, npe)
            return null
        }

        return publisherAdView
    }

    private fun createStickyBottomView(): PublisherAdView? {
        // This path differs from createDisplayView only in using position instead of adCount.
        return createPublisherAdViewWithSizes(position, adConfig.getAdSizes(paramData))
    }

    private fun createDisplayView(): PublisherAdView? {
        return createPublisherAdViewWithSizes(adCount, adConfig.getAdSizes(paramData))
    }

    private fun createTopTextView(): PublisherAdView? {
        return createPublisherAdViewWithSizes(adCount, adConfig.getAdSizes(paramData))
    }

    private fun createZsrpView(): PublisherAdView? {
        return createPublisherAdViewForPlacement(1, adConfig.getAdUnitId(paramData), *adConfig.getAdSizes(paramData))
    }

    private fun createSyiBottomView(): PublisherAdView? {
        return createPublisherAdViewForPlacement(1, adConfig.getAdUnitId(paramData), *adConfig.getAdSizes(paramData))
    }

    private fun createWatchlistInlineView(): PublisherAdView? {
        return createPublisherAdViewForPlacement(1, adConfig.getAdUnitId(paramData), *adConfig.getAdSizes(paramData))
    }

    private fun createVipPartnershipView(): PublisherAdView? {
        return createPublisherAdViewForPlacement(1, adConfig.getAdUnitId(paramData), *adConfig.getAdSizes(paramData))
    }

    private fun createVipGalleryView(): PublisherAdView? {
        return createPublisherAdViewForPlacement(1, adConfig.getAdUnitId(paramData), *adConfig.getAdSizes(paramData))
    }

    private fun createHomeFeedView(): PublisherAdView? {
        return createPublisherAdViewForPlacement(1, adConfig.getAdUnitId(paramData), *adConfig.getAdSizes(paramData))
    }

    private fun createHomeAboveFoldView(): PublisherAdView? {
        return createPublisherAdViewForPlacement(1, adConfig.getAdUnitId(paramData), *adConfig.getAdSizes(paramData))
    }

    private fun createHomeMoveXPromoView(): PublisherAdView? {
        return createPublisherAdViewForPlacement(1, adConfig.getAdUnitId(paramData), *adConfig.getAdSizes(paramData))
    }

    private fun createCategoryLandingView(): PublisherAdView? {
        // Category landing views pass the ad's position rather than 1, so each slot gets its own
        // request extras.
        return createPublisherAdViewForPlacement(position, adConfig.getAdUnitId(paramData), *adConfig.getAdSizes(paramData))
    }

    private fun createVipAdvertisingTabView(): PublisherAdView? {
        val adPosition = position
        val adSizes = adConfig.getAdSizes(paramData)
        // This is the only placement whose unit id comes from
        // getVipAdvertisingTabDfpUnitId(adInfo) rather than getAdUnitId.
        val adUnitId = adConfig.getVipAdvertisingTabDfpUnitId(adInfo)
        val view = createPublisherAdView(adUnitId, *adSizes)

        if (view == null) {
            // When no view could be created, the callback still receives onAdReady; this path
            // sends no separate failure signal.
            callback?.onAdReady()
            return null
        }
        // FOCUS_BLOCK_DESCENDANTS stops the ad's child views from taking focus.
        view.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        extras = adConfig.buildAdRequestBundle(adInfo, adPosition)
        applyRequestBuilder(requestBuilder)
        view.adListener = adListener
        configureAdView(view, requestBuilder, extras)
        return view
    }

    /**
     * Creates a PublisherAdView for the given ad unit id and attaches the request
     * extras for [adPosition]. Notifies the callback when no view could be created.
     */
    open fun createPublisherAdViewForPlacement(
        adPosition: Int,
        adUnitId: String,
        vararg adSizes: AdSize): PublisherAdView? {

        val view = createPublisherAdView(adUnitId, *adSizes)
        if (view == null) {
            // Creation failure is reported through onAdReady, the same signal as in the VIP
            // advertising tab path.
            callback?.onAdReady()
            return null
        }
        view.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // extras is a shared field, overwritten for each view. It must be set before
        // configureAdView, which passes it on to the load.
        extras = adConfig.buildAdRequestBundle(adInfo, adPosition)
        // Test devices must be on the builder before the load builds the request from it.
        applyRequestBuilder(requestBuilder)
        view.adListener = adListener
        configureAdView(view, requestBuilder, extras)
        return view
    }

    /**
     * Creates a PublisherAdView whose ad unit id is taken from the DFP data and
     * attaches the request extras for [adPosition].
     */
    open fun createPublisherAdViewWithSizes(
        adPosition: Int,
        adSizes: Array<AdSize>): PublisherAdView? {

        // The ad unit id here is the string form of adInfo, not a value from adConfig.
        val adUnitId = adInfo.toString()
        val view = createPublisherAdView(adUnitId, *adSizes)

        // Unlike createPublisherAdViewForPlacement, a null view here returns null without
        // notifying the callback.
        if (view != null) {
            // The sizes were already applied inside createPublisherAdView; this call sets the same
            // array again.
            view.setAdSizes(*adSizes)
            view.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            view.adListener = adListener
            extras = adConfig.buildAdRequestBundle(adInfo, adPosition)
            applyRequestBuilder(requestBuilder)
            configureAdView(view, requestBuilder, extras)
        }
        return view
    }

    /**
     * Test devices are registered on the builder before the request is built from it.
     */
    private fun applyRequestBuilder(builder: PublisherAdRequest.Builder) {
        addTestDevices(builder)
    }

    /**
     * Starts loading the view with the request built from the builder and the extras.
     */
    private fun configureAdView(view: PublisherAdView, builder: PublisherAdRequest.Builder, extras: Bundle) {
        loadAdAsync(view, builder, extras)
    }

    override fun buildRequest(builder: PublisherAdRequest.Builder, extras: Bundle): PublisherAdRequest {
        // The position-specific extras travel with the request as network extras keyed by
        // AdMobAdapter.
        builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        return builder.build()
    }

    override fun getAdProvider(): AdInterface.AdProvider? {
        return AdInterface.AdProvider.DFP_AD
    }

    companion object {
        private val TAG = Logger.tagFor(DfpAd::class.java)
    }
}
