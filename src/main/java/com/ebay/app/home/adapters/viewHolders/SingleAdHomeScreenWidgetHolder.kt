/*
 * Binds a single-ad home feed card. In bind, WidgetPresenter receives the SingleAdCardWidget and
 * drives the WidgetView callbacks here, which set the title, price, currency symbols, picture and
 * favorites toggle. Images load through the supplied GlideRequests at a size computed once per
 * holder, and that same size goes to AdImageLoader when picture info is cached. Card clicks reach
 * the item interaction listener through a throttled subscription that bindClick creates and onStop
 * clears. Favorite toggles are reported back to the presenter.
 */
package com.ebay.app.home.adapters.viewHolders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ebay.app.R
import com.ebay.app.common.adDetails.AdImageLoader
import com.ebay.app.common.adapters.BaseRecyclerViewAdapter
import com.ebay.app.common.glide.GlideRequests
import com.ebay.app.common.utils.AnimationUtils
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.common.utils.ViewUtils
import com.ebay.app.home.adapters.viewHolders.cards.WidgetPresenter
import com.ebay.app.home.adapters.viewHolders.cards.WidgetPresenter.WidgetView
import com.ebay.app.home.models.SingleAdCardWidget
import com.ebay.app.messageBoxSdk.activities.LifecycleHost
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.util.concurrent.TimeUnit

class SingleAdHomeScreenWidgetHolder(private val rootView: View,
                                     private val glideRequests: GlideRequests,
                                     private val itemInteractionListener: BaseRecyclerViewAdapter.ItemInteractionListener)
  : WidgetViewHolder<SingleAdCardWidget>(rootView), WidgetView, LifecycleHost {

  /**
   * The presenter is built with this holder as its view, so its callbacks land on the methods
   * below.
   */
  private val presenter = WidgetPresenter(this)

  override fun getContext(): Context = rootView.context

  private val imageView = rootView.findViewById<ImageView>(R.id.home_feed_single_ad_image)
  private val titleView = rootView.findViewById<TextView>(R.id.home_feed_single_ad_title)
  private val priceView = rootView.findViewById<TextView>(R.id.home_feed_single_ad_price)
  private val currencySymbolLeftView = rootView.findViewById<TextView>(R.id.home_feed_single_ad_currency_symbol_left)
  private val currencySymbolRightView = rootView.findViewById<TextView>(R.id.home_feed_single_ad_currency_symbol_right)
  private val containerView = rootView.findViewById<View>(R.id.home_feed_single_ad_container_view)
  private val favoritesToggle = rootView.findViewById<ToggleButton>(R.id.home_feed_single_ad_favorites_toggle)

  /**
   * The size is lazy, so it is read on the first image load rather than at construction. Every
   * later load and cache call reuses that value.
   */
  private val imageWidth by lazy {
    computeImageWidth()
  }

  private val imageHeight by lazy {
    computeImageHeight()
  }

  private val disposables = CompositeDisposable()

  init {
    setupFavoritesToggle()
    this.lifecycle.addObserver(this)
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  override fun onDestroy() = super<LifecycleHost>.onDestroy()

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  override fun onPause() = super<LifecycleHost>.onPause()

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  override fun onResume() = super<LifecycleHost>.onResume()

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  override fun onStart() = super<LifecycleHost>.onStart()

  override fun onStop() {
    super<LifecycleHost>.onStop()
    // Clearing ends the click subscription made in bindClick. Nothing here resubscribes on start,
    // so clicks work again only once bindClick runs again.
    disposables.clear()
  }

  // On tablets the image is sized to a third of the screen width
  private fun computeImageWidth(): Int {
    return if (MiscUtils.isTablet()) {
      resources.displayMetrics.widthPixels / 3
    } else {
      // On phones the width is the intrinsic width of whatever drawable the ImageView holds when
      // it is first read.
      imageView.drawable.intrinsicWidth
    }
  }

  private fun computeImageHeight(): Int {
    return if (MiscUtils.isTablet()) {
      // Tablets get a square image, since the height also uses a third of the screen width. For
      // example, a screen 1200 px wide gives 400 by 400.
      resources.displayMetrics.widthPixels / 3
    } else {
      imageView.drawable.intrinsicHeight
    }
  }

  override fun bind(item: SingleAdCardWidget?) {
    // A null widget is ignored, which leaves the holder's previous content on screen.
    item?.run { presenter.bind(this) }
  }

  private fun setupFavoritesToggle() {
    favoritesToggle.background = ViewUtils.getTintedDrawableList(
        R.drawable.ic_favorite_selector, R.color.favorites_toggle_selector)

    // A CompoundButton also fires this listener when setFavoriteChecked changes the state from
    // code, so the presenter hears those changes too.
    favoritesToggle.setOnCheckedChangeListener { _, isChecked ->
      presenter.onFavoriteToggled(isChecked)
    }
  }

  override fun showRemotePicture(url: String?) {
    glideRequests.load(url)
        .dontAnimate()
        .overrideSize(imageWidth, imageHeight)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .placeholder(R.drawable.ic_no_image_srp_120)
        .into(imageView)
  }

  override fun showLocalPicture(path: String?) {
    glideRequests.load(File(path))
        .dontAnimate()
        .overrideSize(imageWidth, imageHeight)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .placeholder(R.drawable.ic_no_image_srp_120)
        .into(imageView)
  }

  override fun cacheRemotePictureInfo(adId: String, url: String?) {
    AdImageLoader.cacheAdImageInfo(adId, url, imageWidth, imageHeight)
  }

  override fun cacheLocalPictureInfo(adId: String, url: String?) {
    // Uses the same size as cacheRemotePictureInfo, so both sources cache matching dimensions.
    AdImageLoader.cacheUrlImageInfo(adId, url, imageWidth, imageHeight)
  }

  override fun setTitle(title: String) {
    titleView.text = title
  }

  override fun showPriceValue(price: String) {
    priceView.text= price
    priceView.visibility = View.VISIBLE
  }

  override fun setCurrencyLeft(symbol: String) {
    currencySymbolLeftView.text = symbol
    currencySymbolLeftView.visibility = View.VISIBLE
  }

  override fun setCurrencyRight(symbol: String) {
    currencySymbolRightView.text = symbol
    currencySymbolRightView.visibility = View.VISIBLE
  }

  override fun hideCurrencyLeft() {
    currencySymbolLeftView.visibility = View.GONE
  }

  override fun hideCurrencyRight() {
    currencySymbolRightView.visibility = View.GONE
  }

  override fun showNoPrice() {
    // INVISIBLE keeps the price's space in the layout while hiding its text.
    priceView.visibility = View.INVISIBLE
  }

  override fun bindClick() {
    disposables.clear()
    // Clearing before adding keeps only the newest click subscription when bindClick runs again on
    // rebinding.
    disposables.add(RxView.clicks(rootView)
        .throttleFirst(2, TimeUnit.SECONDS)
        .subscribe { itemInteractionListener.onItemClick(rootView, adapterPosition) })
  }

  override fun wrapContentHeight() {
    // Switches the container from its layout height to wrapping its content, then asks both the
    // container and the root to lay out again.
    containerView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
    containerView.requestLayout()
    rootView.requestLayout()
  }

  override fun setFavoriteVisible(isVisible: Boolean) {
    // INVISIBLE rather than GONE keeps the toggle's space, so hiding it does not shift the card's
    // other views.
    favoritesToggle.visibility = if(isVisible) View.VISIBLE else View.INVISIBLE
  }

  override fun setFavoriteEnabled(isEnabled: Boolean) {
    favoritesToggle.isEnabled = isEnabled
  }

  override fun setFavoriteChecked(isChecked: Boolean) {
    favoritesToggle.isChecked = isChecked
  }
  override fun notifyWatchlistChanged() {
    AnimationUtils.pulse(favoritesToggle)
  }


}
