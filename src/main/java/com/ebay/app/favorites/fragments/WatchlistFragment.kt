/*
 * Shows the watchlist as a paged ad list backed by the WatchlistCache singleton, with Delete All
 * and multi-select delete. Both delete paths go through deleteAdsWithUndo. It shows an undo
 * snackbar, schedules the cache deletion after DELETE_UNDO_DURATION_MILLIS, and refreshes the menu
 * so Delete All tracks the cache size. On resume the inline bottom sponsored ad parameters are
 * attached to the FavoritesAdapter once. After page analytics, a sticky bottom ad event is posted
 * when the sticky banner test is on. The same test gates a scroll listener that is added in
 * onResume and removed in onPause.
 */
package com.ebay.app.favorites.fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import com.apptentive.android.sdk.Apptentive
import com.ebay.app.R
import com.ebay.app.abTesting.FavoritesStickyBannerAbTest
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter
import com.ebay.app.common.adapters.PagedAdListAdapter
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.fragments.BaseAdListFragment
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.profile.AdRepository
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.favorites.activities.FavoritesAdDetailsActivity
import com.ebay.app.favorites.adapters.FavoritesAdapter
import com.ebay.app.favorites.cache.WatchlistCache
import com.ebay.app.search.holders.ScrollStateChangedEvent
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.markers.DfpParams
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import org.greenrobot.eventbus.EventBus

class WatchlistFragment : BaseAdListFragment<PagedAdListAdapter>() {
    /**
     * A single instance is kept so that the object removed in onPause is the same one added in
     * onResume.
     */
    private val scrollListener: WatchlistScrollListener = WatchlistScrollListener()

    override fun getAdRepoRecyclerViewAdapter(
        repository: AdRepository,
        displayType: AdListRecyclerViewAdapter.DisplayType,
        actionMode: BaseRecyclerViewAdapter.ActivationMode
    ): PagedAdListAdapter {
        // The casts of mRecyclerAdapter to FavoritesAdapter elsewhere in this class hold only if
        // the adapter came from this factory.
        return createAdapter(repository, displayType, actionMode)
    }

    override fun getRepository(): AdRepository {
        // The list, the menu check, the deletes and the undo all use the same WatchlistCache
        // singleton.
        return getFavoritesRepository()
    }

    private fun getFavoritesIconResId(): Int {
        // If the activity is gone or the attribute does not resolve, TypedValue keeps its default
        // resourceId of 0.
        val outValue = TypedValue()
        activity?.theme?.resolveAttribute(R.attr.favoritesIconEmpty, outValue, true)
        return outValue.resourceId
    }

    // region Fragment life cycle events
    override fun onResume() {
        super.onResume()
        mRecyclerView?.let { recyclerView ->
            if (FavoritesStickyBannerAbTest().isFavoritesStickyBannerEnabled()) {
                recyclerView.addOnScrollListener(scrollListener)
            }
        }
        // Sponsored ad parameters are set only while the adapter has none, so returning to the
        // fragment does not reset and refresh the inline bottom ad.
        if ((mRecyclerAdapter as FavoritesAdapter).dfpParamData == null) {
            (mRecyclerAdapter as FavoritesAdapter).setDfpParamsAndRefresh(buildSponsoredAdParams(SponsoredAdPlacement.WATCHLIST_INLINE_BOTTOM))
        }
    }

    override fun onPause() {
        super.onPause()
        mRecyclerView?.let { recyclerView ->
            if (FavoritesStickyBannerAbTest().isFavoritesStickyBannerEnabled()) {
                // This uses the same test check that added the listener, so pausing undoes what
                // resuming did.
                recyclerView.removeOnScrollListener(scrollListener)
            }
        }
    }
    // endregion

    // region Menu
    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater?.inflate(R.menu.watch_ad_list_menu, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Delete All is visible only when the cache reports at least one ad. invalidateOptionsMenu
        // after a delete or an undo reruns this check.
        val hasAds = getFavoritesRepository().totalSize > 0
        menu?.findItem(R.id.deleteAll)?.isVisible = hasAds
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when (menuItem?.itemId) {
            R.id.deleteAll -> {
                // Delete All ads
                val cachedList = getFavoritesRepository().cachedAds
                // Deletes every cached ad through the same undo path as the contextual delete.
                deleteAdsWithUndo(cachedList, DELETE_UNDO_DURATION_MILLIS)
                true
            }
            else -> super.onOptionsItemSelected(menuItem)
        }
    }
    // endregion

    override fun getActionMode(): BaseRecyclerViewAdapter.ActivationMode {
        return BaseRecyclerViewAdapter.ActivationMode.MULTIPLE
    }

    // region DFP parameters
    private fun buildSponsoredAdParams(placement: SponsoredAdPlacement): SponsoredAdModel {
        val locationManager = LocationManager.getInstance()
        // The first location id is the parameter for both sponsored ad placements on this page.
        val param = locationManager.locationIds[0]
        return SponsoredAdModel(placement, param)
    }
    // endregion

    // region Delete actions
    /**
     * Deletes ads from local cache and removes them from adapter view,
     * to provide undo functionality in given duration.
     *
     * @param adsToDelete       List of Ads to be deleted
     * @param delayMilliseconds Duration to provide undo functionality
     */
    private fun deleteAdsWithUndo(adsToDelete: List<Ad>, delayMilliseconds: Long) {
        // The snackbar is shown before the delayed delete is scheduled. Its Undo action calls
        // undoDelayedDeletions on the same cache.
        showDeleteSnackbar(adsToDelete)
        getFavoritesRepository().deleteAdsAfterDelay(adsToDelete, delayMilliseconds)
        invalidateOptionsMenu() // to show/hide delete all menu option based on availability of total ad count

        // Apptentive receives the Watchlist_Delete event only when the app config allows editing.
        if (AppConfig.instanceOf().isEditAllowed) {
            Apptentive.engage(this.activity, "Watchlist_Delete")
        }
    }

    // endregion

    // region Abstract methods
    override fun showNoAdsView() {
        // After the base view is shown, its image, title and description are replaced with
        // watchlist content. Each lookup is null-checked, so a view missing from the layout is
        // skipped.
        super.showNoAdsView()
        // No ads view
        val imageView = mNoAdsView.findViewById<ImageView>(R.id.noAdsImage)
        imageView?.setImageResource(getFavoritesIconResId())

        val title = mNoAdsView.findViewById<TextView>(R.id.noAdsTitle)
        title?.setText(R.string.FavoritesNoItemsHeader)

        val description = mNoAdsView.findViewById<TextView>(R.id.noAdsDescription)
        description?.setText(R.string.FavoritesNoItemsInstructions)
    }

    override fun getAdDetailsActivity(): Class<*> {
        return FavoritesAdDetailsActivity::class.java
    }

    // endregion

    protected fun getFavoritesRepository(): WatchlistCache {
        return WatchlistCache.getInstance()
    }

    protected fun createAdapter(
        repository: AdRepository,
        displayType: AdListRecyclerViewAdapter.DisplayType,
        actionMode: BaseRecyclerViewAdapter.ActivationMode
    ): FavoritesAdapter {
        return FavoritesAdapter(this, repository, displayType, actionMode)
    }

    override fun triggerAnalyticsPageViewOrEvent(bundle: Bundle) {
        super.triggerAnalyticsPageViewOrEvent(bundle)
        // The sticky bottom ad is posted each time the base class triggers a page view or event,
        // after the base tracking runs. The post happens only when the sticky banner test is
        // enabled.
        postStickyBottomAd()
    }

    override fun supportsSavedSearch(): Boolean {
        return false
    }

    /**
     * Posts an EventBus message for the sticky bottom ad of the WatchList page.
     */
    private fun postStickyBottomAd() {
        if (FavoritesStickyBannerAbTest().isFavoritesStickyBannerEnabled()) {
            EventBus.getDefault().post(DfpParams(0, buildSponsoredAdParams(SponsoredAdPlacement.WATCHLIST_STICKY_BOTTOM)))
        }
    }

    // region Contextual Action Mode

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.getMenuInflater().inflate(R.menu.watch_ad_list_context_menu, menu)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        // The title shows the current selection count in the matching plural form. For example, 3
        // selected ads give the plural string for 3 with 3 substituted.
        val activatedItemsCount = (mRecyclerAdapter as FavoritesAdapter).getActivatedItemCount()
        mode.setTitle(resources.getQuantityString(R.plurals.AdSelectionCounter, activatedItemsCount, activatedItemsCount))
        return true
    }

    override fun onActionItemClicked(mode: ActionMode, menuItem: MenuItem): Boolean {
        if (menuItem.getItemId() == R.id.deleteAd) {
            // Delete the Ads
            val adsToDelete = (mRecyclerAdapter as FavoritesAdapter).getActivatedItems<Ad>(Ad::class.java)
            // Only deleteAd deletes, using the ads selected at the moment of the click. The base
            // handler still runs for every item, including deleteAd.
            deleteAdsWithUndo(adsToDelete, DELETE_UNDO_DURATION_MILLIS)
        }
        return super.onActionItemClicked(mode, menuItem)
    }

    // endregion

    // region Helper Methods
    private fun showDeleteSnackbar(adsToDelete: List<Ad>) {
        // The message uses the plural form for the number of ads being deleted. For example, 2 ads
        // give the plural string for 2.
        mSnackbar = ViewUtils.makeSnackbar(mRootView, resources.
            getQuantityString(R.plurals.DeleteFavoritesSnackbar, adsToDelete.size, adsToDelete.size), 0)
            .setAction(getString(R.string.Undo)) { view ->// Undo the Ad Deletes
                val wasEmpty = getFavoritesRepository().cachedAds.isEmpty()
                // Emptiness is read before undoDelayedDeletions, so it reflects the list as it
                // stood before the undo.
                getFavoritesRepository().undoDelayedDeletions()
                // Scroll the recyclerView to the top if there were no ad items prior to Undo.
                if (wasEmpty) {
                    mRecyclerView.scrollToPosition(0)
                }
                invalidateOptionsMenu() // to show/hide delete all menu option based on availability of total ad count
            }
        mSnackbar.show()
    }

    override fun onRefresh() {
        super.onRefresh()
        // A refresh dismisses any pending undo snackbar. The safe call skips this when no snackbar
        // exists.
        mSnackbar?.dismiss()
    }

    // endregion

    // region Analytics
    override fun makeDimensions(): AnalyticsBuilder {
        val dimensions: AnalyticsBuilder = AnalyticsBuilder()
            .setSearchDetails("", "", "", null, null, getFavoritesRepository().totalSize.toString(), "", "")
        return dimensions
    }

    override fun gaPageName(): String {
        return "WatchList"
    }

    // endregion

    override fun getNoAdsView(): Int {
        return R.layout.favorites_no_ads
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * A 3.5 second undo window, shared by Delete All and the contextual delete.
         */
        private const val DELETE_UNDO_DURATION_MILLIS = 3500L
    }

    class WatchlistScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Posts true while the list is dragging or settling, and false once it becomes idle.
            EventBus.getDefault().post(ScrollStateChangedEvent(newState != RecyclerView.SCROLL_STATE_IDLE))
        }
    }
}
