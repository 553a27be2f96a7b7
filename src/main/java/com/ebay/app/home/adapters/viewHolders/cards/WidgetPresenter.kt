/*
 * Fills a single-ad home-feed card through a passive WidgetView and handles that card's favourite
 * toggle. bind stores the ad, pushes picture, title, price, currency, favourite state and card
 * height to the view, may post a deferred position event, and binds the click last.
 * onFavoriteToggled acts on the ad from the latest bind, so before any bind it does nothing. It
 * updates WatchlistCache, reports the action and then re-reads the cache to refresh the toggle.
 */
package com.ebay.app.home.adapters.viewHolders.cards

import android.content.Context
import android.os.Handler
import com.apptentive.android.sdk.Apptentive
import com.ebay.app.abTesting.HomeFeedAbTest
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.AdPicture
import com.ebay.app.common.models.AdPrice
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.favorites.cache.WatchlistCache
import com.ebay.app.home.events.ItemPositionEvent
import com.ebay.app.home.models.SingleAdCardWidget
import org.greenrobot.eventbus.EventBus

class WidgetPresenter(private val holder: WidgetView,
                      private val appConfig: AppConfig = AppConfig.instanceOf(),
                      private val homeFeedTest: HomeFeedAbTest = HomeFeedAbTest(),
                      private val favoriteRepository: WatchlistCache = WatchlistCache.getInstance()){
    private var currentAd: Ad? = null

    fun bind(widget: SingleAdCardWidget) {
        // Replaces any earlier ad, so a later toggle always targets the most recently bound one.
        currentAd = widget.ad
        bindPicture(widget.ad)
        bindTitle(widget.ad)
        bindPriceValue(widget.ad)
        bindPrice(widget.ad.price)
        updateFavoriteState(widget.ad)
        applyCardHeight()
        postWidgetEvent(widget)
        bindClick()
    }

    private fun updateFavoriteState(ad: Ad) {
        // Checked state is read from the cache on every call, so after an add or delete it mirrors
        // the cache's contents.
        holder.setFavoriteChecked(favoriteRepository.contains(ad))
        // The favourite toggle is shown and enabled only for ads whose isCASAd is false.
        holder.setFavoriteVisible(ad.isNotCasAd())
        holder.setFavoriteEnabled(ad.isNotCasAd())
    }

    fun onFavoriteToggled(isFavorite: Boolean) {
        currentAd?.run {
            // Adding also forces a cache refresh, while deleting does not; each branch reports its
            // own action name.
            if (isFavorite) {
                favoriteRepository.addAd(this)
                favoriteRepository.forceRefresh()
                trackAction("Watchlist_Add")
            } else {
                favoriteRepository.deleteAd(this)
                trackAction("Watchlist_Delete")
            }

            // The toggle is reset from the cache rather than from isFavorite, so the view shows
            // what the cache actually holds.
            updateFavoriteState(this)
            holder.notifyWatchlistChanged()
        }
    }

    private fun Ad.isNotCasAd(): Boolean = !isCASAd()

    private fun postWidgetEvent(widget: SingleAdCardWidget) {
        // isExpanded is cleared before posting, so a rebind of the same widget does not post the
        // event again.
        if (widget.isExpanded) {
            widget.isExpanded = false
            // Handler() uses the current thread's Looper, so the EventBus post runs on a later
            // pass of that looper, after bind has returned.
            Handler().post { EventBus.getDefault().post(ItemPositionEvent(widget.index)) }
        }
    }

    private fun bindClick() {
        holder.bindClick()
    }

    private fun applyCardHeight() {
        // The card wraps its content only when the test reports no native ad shown.
        if (isTestDisabled()) {
            holder.wrapContentHeight()
        }
    }

    private fun isTestDisabled(): Boolean {
        return !homeFeedTest.isNativeAdShown()
    }

    private fun bindPrice(price: AdPrice) {
        // Hiding both symbols first stops a reused holder keeping the previous ad's currency; a
        // null symbol leaves them hidden.
        holder.hideCurrencyLeft()
        holder.hideCurrencyRight()
        // For example, a symbol with isCurrencySymbolOnLeft true goes to setCurrencyLeft and
        // otherwise to setCurrencyRight.
        price.currencySymbol?.let {
            if (price.isCurrencySymbolOnLeft) {
                holder.setCurrencyLeft(it)
            } else {
                holder.setCurrencyRight(it)
            }
        }
    }

    private fun bindPriceValue(ad: Ad) {
        // A null, empty or whitespace-only value shows the no-price state; any other string is
        // shown unchanged.
        ad.price.priceValue.let {
            if (it.isNullOrBlank()) {
                holder.showNoPrice()
            } else {
                holder.showPriceValue(it)
            }
        }
    }

    private fun bindTitle(ad: Ad) {
        holder.setTitle(ad.title)
    }

    private fun bindPicture(ad: Ad) {
        // A null or empty picture list gives null, so no show or cache method of the view is
        // called.
        val adPictures = ad.pictures.takeIf { it?.isEmpty() == false }
        adPictures
                ?.get(0)
                ?.let { picture ->
                    // Without a local file the picture is loaded from its remote URL
                    if (picture.localPath.isNullOrEmpty()) {
                        bindRemotePicture(ad, pictureUrl(ad, picture))
                    } else {
                        bindLocalPicture(ad, picture.localPath)
                    }
                }
    }

    /**
     * The same URL, which may be null, is shown and cached under ad.id.
     */
    private fun bindRemotePicture(ad: Ad, imageUrl: String?) {
        holder.showRemotePicture(imageUrl)
        holder.cacheRemotePictureInfo(ad.id, imageUrl)
    }

    private fun bindLocalPicture(ad: Ad, imagePath: String) {
        holder.showLocalPicture(imagePath)
        holder.cacheLocalPictureInfo(ad.id, imagePath)
    }

    /**
     * A jobs ad with a null or empty papiImageUrl falls back to jobListingBusinessLogoUrl; every
     * other case returns papiImageUrl, possibly null.
     */
    private fun pictureUrl(ad: Ad, picture: AdPicture): String? {
        with(picture) {
            val imageUrl = papiImageUrl

            val jobsAdWithoutImage: Ad? = ad
                    .takeIf {
                        it.isJobsAd && imageUrl.isNullOrEmpty()
                    }

            return if (jobsAdWithoutImage != null) jobsAdWithoutImage.jobListingBusinessLogoUrl else imageUrl
        }
    }

    private fun trackAction(actionName: String) {
        // Actions reach Apptentive only when the config allows editing and the view returns a
        // non-null Context.
        if (appConfig.isEditAllowed) {
            holder.getContext()?.let { Apptentive.engage(it, actionName) }
        }
    }

    interface WidgetView {
        fun showRemotePicture(imageUrl: String?)
        fun cacheRemotePictureInfo(id: String, imageUrl: String?)
        fun showLocalPicture(imagePath: String?)
        fun cacheLocalPictureInfo(id: String, imagePath: String?)
        fun setTitle(title: String)
        fun setFavoriteChecked(isFavorite: Boolean)
        fun setFavoriteVisible(isVisible: Boolean)
        fun setFavoriteEnabled(isEnabled: Boolean)
        fun showPriceValue(priceValue: String)
        fun hideCurrencyLeft()
        fun setCurrencyLeft(currencySymbol: String)
        fun setCurrencyRight(currencySymbol: String)
        fun hideCurrencyRight()
        fun showNoPrice()
        fun bindClick()
        fun wrapContentHeight()
        fun notifyWatchlistChanged()
        fun getContext(): Context?
    }
}
