/*
 * Builds and maintains the ordered widget list of the home feed from ads delivered by
 * HomeFeedAdsRepository, and posts every insertion, update and removal through the base
 * repository's post methods. refresh resets paging and widgets, calls restart to decide whether
 * delivered ads may be handled now, then asks for ads. Each delivery opens a subscription on
 * adListSignal and emits into it, and handleAdList turns the cached organic ads into widgets. When
 * native sponsored ads are enabled and suppressed, a delivered list waits until one of four native
 * sponsored EventBus events sets shouldHandleAds and emits again, while currentPage and
 * loadedPageIndices track paging and step back one page on an API error.
 */
package com.ebay.app.home.repositories

import android.content.Context
import android.os.Bundle
import com.ebay.app.abTesting.HomeFeedAbTest
import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.AdInterface
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.networking.ApiView
import com.ebay.app.common.networking.NetworkUtils
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.profile.AdRepository
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.home.activities.HomeFeedAdDetailsActivity
import com.ebay.app.home.events.HomeFeedErrorEvent
import com.ebay.app.home.events.HomeScreenSponsoredAdHiddenEvent
import com.ebay.app.home.events.HomeScreenSponsoredAdShownEvent
import com.ebay.app.home.events.ItemPositionEvent
import com.ebay.app.home.events.NativeSponsoredAdControllerCapacityEvent
import com.ebay.app.home.events.NativeSponsoredAdFetchFailedEvent
import com.ebay.app.home.events.NativeSponsoredAdFetchSuccessEvent
import com.ebay.app.home.events.NativeSponsoredAdsFetchInvalidParamsEvent
import com.ebay.app.home.events.WidgetStateChangedEvent
import com.ebay.app.home.filter.countAdCards
import com.ebay.app.home.models.FeedAdsLoadingWidget
import com.ebay.app.home.models.HomeFeedAdWidget
import com.ebay.app.home.models.HomeMoveXPromoWidget
import com.ebay.app.home.models.LandingScreenWidget
import com.ebay.app.home.models.SingleAdCardWidget
import com.ebay.app.home.models.SponsoredAdWidget
import com.ebay.app.home.models.SponsoredHomeFeedWidget
import com.ebay.app.home.repositories.widgets.WidgetGenerator
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.config.SponsoredAdHooks
import com.ebay.core.logging.Logger
import io.reactivex.disposables.Disposable
import io.reactivex.processors.PublishProcessor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.intentFor

/**
 * Data layer for the Home Screen Feed: retrieves the feed ads and turns them into widgets.
 */
class HomeFeedWidgetRepository private constructor(
    appConfig: AppConfig = AppConfig.instanceOf(),
    eventBus: EventBus = EventBus.getDefault(),
    private val sponsoredAdConfig: SponsoredAdHooks = SponsoredAdConfig2.getInstance().getHooks(),
    private val abTestConfig: HomeFeedAbTest = HomeFeedAbTest(),
    private val adsRepository: HomeFeedAdsRepository = HomeFeedAdsRepository.getInstance()
) : LandingScreenRepository(appConfig, eventBus) {

    /**
     * [widgets] holds the widgets currently making up the feed.
     */
    private val widgets: MutableList<LandingScreenWidget> = mutableListOf()
    /**
     * Set only by onNetworkFailedWhileRetrievingFeed for a non-empty-list error and cleared by
     * fetchAds; shouldLoadNextPage loads a page on scroll only while it is true.
     */
    private var networkFailed: Boolean = false

    /**
     * Page index stamped on new widgets; onStartLoadNextPageOfAd increments it, rollbackPageIndex
     * decrements it, and refresh and clearListeners set it back to zero.
     */
    private var currentPage = 0
    /**
     * Lets rollbackPageIndex step back at most once between deliveries; every delivered list or
     * added ad clears it.
     */
    private var pageAdjusted = false
    /**
     * Page indices already requested, so a repeated ItemPositionEvent for the same page does not
     * fetch twice.
     */
    private val loadedPageIndices = mutableListOf<Int>()

    companion object {

        private val TAG = Logger.tagFor(HomeFeedWidgetRepository::class.java)

        // The one shared instance, built on first access with the default collaborators because
        // the constructor is private.
        val instance: HomeFeedWidgetRepository by lazy { HomeFeedWidgetRepository() }
    }

    /**
     * Used to determine if Native Cas-Ad controller concept is active
     */
    private var sponsoredAdsEnabled = abTestConfig.isNativeAdShown()

    /**
     * Determines if home-feed ads should be handled.
     */
    private var shouldHandleAds: Boolean = !sponsoredAdsEnabled

    /**
     * Receives API status from adsRepository; only errors are acted on, and the progress and
     * analytics callbacks do nothing. init reads it, so the lazy value is built during
     * construction.
     */
    private val networkStatusListener by lazy {
        object : ApiView {

            override fun hideProgress() {}
            override fun showProgress() {}

            /**
             * On an error, loading widgets are dropped and the page counter is stepped back so the
             * same page can be requested again; a null error is reported as a network failure.
             */
            override fun onCapiError(error: ApiError?) {
                removeProgressWidgets()
                rollbackPageIndex()
                notifyApiError(error ?: ApiError.networkFailure())
            }

            override fun triggerAnalyticsPageViewOrEvent(analyticsState: Bundle?) {}
        }
    }

    /**
     * Signal that used for synchronizing of Native CAS ads fetching and API Home-Feed ads fetching.
     */
    private var adListSignal: PublishProcessor<Boolean> = PublishProcessor.create()

    /**
     * Used to observe the [adListSignal]
     */
    private var adSubscription: Disposable? = null

    private val adUpdateListener: AdRepository.AdRepositoryUpdateListener = createAdUpdateListener()

    init {
        adsRepository.addAdUpdatedListener(adUpdateListener)
        adsRepository.addNetworkStatusListener(networkStatusListener)
    }

    private fun createAdUpdateListener(): AdRepository.AdRepositoryUpdateListener {
        return object : AdRepository.AdRepositoryUpdateListener {

            /**
             * The ads argument is not read; handleAdList works from adsRepository.cachedAds
             * instead.
             */
            override fun onDeliverAdsList(ads: List<Ad>, isLastRequest: Boolean) {
                pageAdjusted = false
                // Subscribing must come before the emit: a PublishProcessor only delivers items
                // emitted after subscription, so swapping these two calls would lose the signal
                // and build no widgets.
                subscribeToHandleAds()
                signalAdListAfterHomeFeedFetch()
            }

            override fun onAdAdded(position: Int, ad: Ad) {
                pageAdjusted = false
                removeProgressWidgets()
                // addAd returns a map of feed index to ad; each entry becomes a widget appended at
                // the end of the list, with the index used only inside the widget.
                val addedAds = adsRepository.addAd(ad, position)
                for (index in addedAds.keys) {
                    addedAds[index]?.let {
                        addWidgetForAd(it, index)
                    }
                }
                if (adsRepository.lastAdList?.adList?.isNotEmpty() == true) {
                    addLoadingWidget()
                }
            }

            /**
             * Only SingleAdCardWidget entries are matched, so an ad shown through a sponsored or
             * text-ad widget stays in place.
             */
            override fun onAdRemoved(ad: Ad) {
                indexOfAd(ad)?.let { index ->
                    postWidgetRemoval(widgets.removeAt(index))
                }
            }

            /**
             * The widget at the matched slot is posted as updated, then replaced at the same
             * position by a new card built from the new ad, with the near-page-end flag
             * recomputed.
             */
            override fun onAdUpdated(ad: Ad) {
                indexOfAd(ad)?.let { index ->
                    postWidgetUpdate(widgets[index])
                    widgets.removeAt(index)
                    widgets.add(index, SingleAdCardWidget(ad, isNearPageEnd(index), currentPage))
                }
            }

            private fun indexOfAd(ad: Ad): Int? {
                // Matching uses Ad equality, and the first match wins if an ad appears twice.
                val adIndex = widgets.indexOfFirst { (it as? SingleAdCardWidget)?.ad == ad }
                return if (adIndex > -1) adIndex else null
            }
        }
    }

    /**
     * needForceCleaning is the adListSignal value: true while shouldHandleAds was false at emit
     * time.
     */
    private fun handleAdList(needForceCleaning: Boolean) {
        Logger.logDebug(TAG, "HomeFeedWidgetRepository.handleAdList() has been entered into")
        // Proceeds only on a false signal while the feed holds four or fewer widgets; otherwise
        // nothing changes and the subscription stays open for a later signal.
        if (!needForceCleaning && !hasEnoughWidgets()) {
            Logger.logDebug(TAG, "HomeFeedWidgetRepository.handleAdList() can continue")
            removeProgressWidgets()
            // Example: outside variant three, cached ads [organic, CAS, organic] become [organic,
            // organic]; in variant three a CAS ad passes the first filter and is kept only if it
            // is also organic.
            val adsToAdd = adsRepository
                .cachedAds
                .run(::filterAdsForDisplay)
                .run(::filterOrganicAds)

            // Widgets are built from the list that onAdsUpdated returns, not from adsToAdd itself,
            // each with its position in that returned list.
            adsRepository.onAdsUpdated(adsToAdd).forEachIndexed { index, ad ->
                addWidgetForAd(ad, index)
            }
            // The loader depends on adsToAdd being non-empty, so an empty filtered page leaves no
            // loader behind.
            if (adsToAdd.isNotEmpty()) {
                addLoadingWidget()
            }
            // Once disposed, later native sponsored events skip the emit in
            // onSponsoredAdFetchFinished until the next delivery subscribes again.
            disposeAdSubscription()
        } else {
            Logger.logDebug(TAG, "HomeFeedWidgetRepository.handleAdList() is blocked")
        }
    }

    /**
     * Drops the CAS ads from the list unless the variant-three home feed is active
     *
     * @param adList the list of fetched ads
     * @return a list of ads to be displayed on the home feed
     */
    private fun filterAdsForDisplay(adList: List<Ad>): List<Ad> {

        return if (abTestConfig.isVariantThree()) {
            adList.toMutableList()
        } else {
            adList.filter { !it.isCASAd }
        }
    }

    /**
     * Keeps only the organic Ads of the feed before displaying it
     *
     * @param adList the list of fetched ads
     * @return a list of organic ads to be displayed on the home feed
     */
    private fun filterOrganicAds(adList: List<Ad>) = adList.filter { it.isOrganicAd }

    /**
     * With five or more widgets, handleAdList adds nothing.
     */
    private fun hasEnoughWidgets(): Boolean {
        return widgets.size > 4
    }

    /**
     * Example: after pages 0, 1 and 2 were requested, currentPage is 3 and loadedPageIndices holds
     * 2; a failure sets currentPage to 2 and removes 2, so ItemPositionEvent(2) is accepted again.
     * A second failure before any delivery does nothing because pageAdjusted is set.
     */
    private fun rollbackPageIndex() {
        if (currentPage > 0 && !pageAdjusted && loadedPageIndices.contains(currentPage - 1)) {
            // remove on a MutableList<Int> removes that value, not the element at that position.
            loadedPageIndices.remove(--currentPage)
            pageAdjusted = true
        }
    }

    /**
     * Example: with the fallback of 5 the threshold is 10, so with 30 ads in the repository,
     * indices 20 and up are flagged as near the page end.
     */
    private fun isNearPageEnd(index: Int) = index + getPageLoadThreshold() >= adsRepository.currentSize

    /**
     * The remote value is doubled before use, and 5 is passed as the fallback.
     */
    private fun getPageLoadThreshold() = FirebaseRemoteConfigManager.getConfig()
        .getInt("iRowCountThresholdForNextPageLoad", 5) * 2

    /**
     * @param ad the to-be-displayed ad
     * @param index the position of this ad in the feed
     */
    private fun addWidgetForAd(ad: Ad, index: Int) {
        // Display, text and x-promo providers get their own widget types, and the x-promo widget
        // carries no ad; any other provider becomes a single ad card.
        val widget: LandingScreenWidget = when (ad.adProvider) {
            AdInterface.AdProvider.HOME_FEED_DISPLAY_AD -> SponsoredHomeFeedWidget(ad, index, currentPage)
            AdInterface.AdProvider.HOME_FEED_TEXT_AD -> HomeFeedAdWidget(ad, index, currentPage)
            AdInterface.AdProvider.HOME_FEED_XPROMO_AD -> HomeMoveXPromoWidget()
            else -> SingleAdCardWidget(ad, isNearPageEnd(index), currentPage)
        }
        Logger.logDebug(TAG, "Inserting ad: ${ad.adProvider}, at index: ${widgets.size}")
        // The widget always goes to the end of the list whatever index says; the log line above
        // reports that end position.
        widgets.add(widget)
        postWidget(widget)
        // After each ad widget, WidgetGenerator may supply one more widget chosen by the current
        // ad card count.
        addTrailingWidget()
    }

    private fun addTrailingWidget() {
        val idx = widgets.countAdCards()
        val trailingWidget = WidgetGenerator().widgetForPosition(idx)

        trailingWidget?.let {
            widgets.add(trailingWidget)
            postWidget(trailingWidget)
        }
    }

    /**
     * filterIsInstance builds a separate list, so removing from widgets inside the loop does not
     * disturb the iteration; each removed loader is posted as an update.
     */
    private fun removeProgressWidgets() {
        widgets.filterIsInstance<FeedAdsLoadingWidget>().forEach {
            widgets.remove(it)
            postWidgetUpdate(it)
        }
    }

    private fun addLoadingWidget() {
        val loadWidget = FeedAdsLoadingWidget(true, currentPage)
        widgets.add(loadWidget)
        postWidget(loadWidget)
    }

    private fun fetchAds(cleanCache: Boolean) {
        // Cleared before each request, so scroll-triggered loading depends only on the outcome of
        // this request.
        networkFailed = false
        adsRepository.getAds(cleanCache, true)
    }

    /**
     * filter copies the matches first, so removal does not disturb the iteration; each widget
     * equal to the given one is removed and handed to postSearchWidget.
     */
    private fun refreshSponsoredAd(sponsoredAd: SponsoredAdWidget) {
        widgets
            .filter { it == sponsoredAd }
            .forEach {
                widgets.remove(it)
                postSearchWidget(it as SponsoredAdWidget)
            }
    }

    /**
     * A widget already present is removed and the event's instance is put back at the same index,
     * keeping its position; a new one is appended, and either way it is posted.
     */
    private fun insertSponsoredAd(sponsoredAd: SponsoredAdWidget) {
        val currentId = widgets.indexOf(sponsoredAd)

        if (currentId > -1) {
            widgets.remove(sponsoredAd)
            widgets.add(currentId, sponsoredAd)
        } else {
            widgets += sponsoredAd
        }

        postWidget(sponsoredAd)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNativeSponsoredAdFetchSuccessEvent(event: NativeSponsoredAdFetchSuccessEvent) {
        Logger.logDebug(TAG, "HomeFeedWidgetRepository.NativeSponsoredAdFetchSuccessEvent is fired")
        // Success, failure, capacity and invalid parameters all end the wait for native sponsored
        // ads in the same way.
        onSponsoredAdFetchFinished()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNativeSponsoredAdFetchFailedEvent(event: NativeSponsoredAdFetchFailedEvent) {
        Logger.logDebug(TAG, "HomeFeedWidgetRepository.NativeSponsoredAdFetchFailedEvent is fired")
        onSponsoredAdFetchFinished()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNativeSponsoredAdControllerCapacityEvent(event: NativeSponsoredAdControllerCapacityEvent) {
        Logger.logDebug(TAG, "HomeFeedWidgetRepository.NativeSponsoredAdControllerCapacityEvent is fired")
        onSponsoredAdFetchFinished()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNativeSponsoredAdsFetchInvalidParamsEvent(event: NativeSponsoredAdsFetchInvalidParamsEvent) {
        Logger.logDebug(TAG, "HomeFeedWidgetRepository.NativeSponsoredAdsFetchInvalidParamsEvent is fired")
        onSponsoredAdFetchFinished()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeScreenSponsoredAdHiddenEvent(event: HomeScreenSponsoredAdHiddenEvent) {
        refreshSponsoredAd(event.widget)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeScreenSponsoredAdShownEvent(event: HomeScreenSponsoredAdShownEvent) {
        insertSponsoredAd(event.widget)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWidgetStateChanged(event: WidgetStateChangedEvent) {
        event.widget?.let {
            // Only ERROR and SKIP states remove a widget; any other state change is ignored here.
            if (it.state == LandingScreenWidget.State.ERROR || it.state == LandingScreenWidget.State.SKIP) {
                widgets.remove(it)
                postWidgetRemoval(it)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStartLoadNextPageOfAd(event: ItemPositionEvent) {
        // event.position is treated as a page index; only an unseen page advances currentPage and
        // starts a fetch that keeps the cache.
        if (!loadedPageIndices.contains(event.position)) {
            loadedPageIndices.add(event.position)
            currentPage++
            fetchAds(false)
        }
    }

    override fun start(context: Context) {
        super.start(context)
        adsRepository.trackLastPageImpressions()
        widgets.forEach {
            it.onAttach(context)
        }
    }

    override fun stop(context: Context) {
        super.stop(context)
        widgets.forEach {
            it.onPause(context)
        }
    }

    /**
     * Paging state and the subscription are reset along with the widgets; pageAdjusted and
     * networkFailed keep their values.
     */
    override fun clearListeners(context: Context) {
        super.clearListeners(context)
        unregisterEventBus()
        widgets.forEach {
            it.onDestroy(context)
        }
        widgets.clear()
        loadedPageIndices.clear()
        disposeAdSubscription()
        currentPage = 0
    }

    override fun refresh(context: Context, clean: Boolean) {
        // A non-clean refresh with widgets present only re-posts the existing widgets and fetches
        // nothing.
        if (!clean && widgets.isNotEmpty()) {
            attachWidgets()
            postInitialEvent()
        } else {
            // A clean refresh, or an empty feed, resets the repository and paging, destroys the
            // current widgets and rebuilds from the configured widgets before fetching.
            adsRepository.resetContent()
            pageAdjusted = false
            loadedPageIndices.clear()
            currentPage = 0
            widgets.forEach {
                it.onDestroy(context)
            }
            widgets.clear()
            widgets.addAll(appConfig.homeConfig.widgets)
            attachWidgets()
            postInitialEvent()
            // restart recomputes shouldHandleAds before fetchAds, and the delivery of the fetch
            // reads that flag.
            restart(context, clean)
            fetchAds(clean)
        }
    }

    override fun restart(context: Context, forceRefresh: Boolean) {
        Logger.logDebug(TAG, "HomeFeedWidgetRepository.fetchNativeSponsoredAds() with forceRefresh: $forceRefresh")
        super.restart(context, forceRefresh)
        // Example: sponsored ads disabled gives true; enabled and not suppressed gives true;
        // enabled and suppressed gives false, and onContextReady is then called, so a delivered
        // list waits for a native sponsored event.
        shouldHandleAds = !sponsoredAdsEnabled || !sponsoredAdConfig.isSuppressed()

        if (sponsoredAdsEnabled) {
            if (sponsoredAdConfig.isSuppressed()) {
                sponsoredAdConfig.onContextReady(context, forceRefresh)
            }
        }
    }

    override fun reset() {}

    /**
     * Emits false only while a delivered list is waiting on an open subscription; if none is open,
     * setting the flag alone lets the next delivery be handled at once.
     */
    private fun onSponsoredAdFetchFinished() {
        shouldHandleAds = true

        if (!isAdSubscriptionDisposed()) {
            Logger.logDebug(TAG, "HomeFeedWidgetRepository.signalAdListAfterNativeSponsoredAdFetch()")
            adListSignal.onNext(false)
        }
    }

    private fun signalAdListAfterHomeFeedFetch() {
        Logger.logDebug(TAG, "HomeFeedWidgetRepository.signalAdListAfterHomeFeedFetch()")
        // The signal carries true while shouldHandleAds is false, and handleAdList then skips the
        // list. The list is built later, when onSponsoredAdFetchFinished sets the flag and emits
        // false to the still-open subscription.
        adListSignal.onNext(!shouldHandleAds)
    }

    private fun subscribeToHandleAds() {
        disposeAdSubscription()
        Logger.logDebug(TAG, "HomeFeedWidgetRepository.subscribeToHandleAds()")

        // No scheduler is given, so handleAdList runs on whichever thread calls onNext.
        adSubscription = adListSignal.subscribe { needForceCleaning ->
            handleAdList(needForceCleaning)
        }
    }

    private fun disposeAdSubscription() {
        if (!isAdSubscriptionDisposed()) {
            Logger.logDebug(TAG, "HomeFeedWidgetRepository - disposing processor")
            adSubscription?.dispose()
        }
    }

    private fun isAdSubscriptionDisposed(): Boolean {

        // A subscription that was never created counts as disposed.
        return adSubscription?.isDisposed ?: true
    }

    private fun attachWidgets() {
        widgets.forEach {
            postWidget(it)
        }
    }

    /**
     * True when the repository cannot load more or a widget equal to the default loading widget is
     * in the list; shouldShow uses the same test.
     */
    override val isAvailable: Boolean
        get() = !adsRepository.canLoadMore() || widgets.contains(FeedAdsLoadingWidget.getDefault())

    override fun shouldShow(): Boolean {
        return !adsRepository.canLoadMore() || widgets.contains(FeedAdsLoadingWidget.getDefault())
    }

    override fun refreshWidget(context: Context, widget: LandingScreenWidget) {
        // Opens the details screen at the ad's position in the cached ads; indexOf gives -1 if the
        // ad is no longer cached.
        if (widget is SingleAdCardWidget) {
            context.startActivity(
                context.intentFor<HomeFeedAdDetailsActivity>(
                    "args" to bundleOf("position" to HomeFeedAdsRepository.getInstance().cachedAds.indexOf(widget.ad))
                )
            )
        }
    }

    /**
     * This API listener is called when a request fails. If failed, update [networkFailed].
     */
    @Subscribe
    fun onNetworkFailedWhileRetrievingFeed(event: HomeFeedErrorEvent) {
        // An empty-list error does not count as a failure; this subscriber has no threadMode, so
        // it runs on EventBus's default posting thread.
        if (!event.isEmptyList) {
            networkFailed = true
        }
    }

    fun onListScrolled(lastVisibleItem: Int, threshold: Int) {
        if (shouldLoadNextPage(lastVisibleItem, threshold)) {
            requestNextPage()
        }
    }

    private fun shouldLoadNextPage(lastVisibleItem: Int, threshold: Int): Boolean {
        // Example: with 20 widgets and threshold 5, a last visible item of 16 or more qualifies,
        // but only while the network is up and the previous fetch failed.
        return lastVisibleItem > (widgets.size - threshold) && NetworkUtils.isNetworkAvailable(AppInstance.getInstance()) && networkFailed
    }

    private fun requestNextPage() {
        // If currentPage is already in loadedPageIndices, no fetch happens, but the pending loader
        // below is still added.
        onStartLoadNextPageOfAd(ItemPositionEvent(currentPage))
        addPendingLoadWidget()
    }

    private fun addPendingLoadWidget() {
        //Adds a non-visible page-loading widget that have no pageIndex.
        val loadWidget = FeedAdsLoadingWidget(false, -2)
        widgets.add(loadWidget)
        postStickyWidget(loadWidget)
    }
}
