/*
 * Draws one recent search row, a title and an image, and forwards clicks to a ViewItemPresenter
 * that is created lazily with this holder as its view. bind passes the item to the presenter,
 * which calls back showTitle and showImage. The holder registers itself as an observer of its own
 * lifecycle. Its click subscription lives in a CompositeDisposable that onStart refills and onStop
 * clears.
 */
package com.ebay.app.home.adapters.viewHolders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ebay.app.R
import com.ebay.app.common.glide.GlideHelper
import com.ebay.app.common.utils.MiscUtils
import com.ebay.app.home.adapters.viewHolders.cards.ViewItemPresenter
import com.ebay.app.home.adapters.viewHolders.cards.ViewItemPresenter.ViewItemView
import com.ebay.app.home.models.RecentSearchWidget.RecentSearchItem
import com.ebay.app.messageBoxSdk.activities.LifecycleHost
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class RecentSearchHomeScreenItemWidgetHolder(view: View) : RecyclerView.ViewHolder(view), ViewItemView, LifecycleHost {

  private val titleView: TextView
  private val imageView: ImageView
  private val disposables = CompositeDisposable()
  private val presenter by lazy {
    ViewItemPresenter(this)
  }
  init {
    titleView = view.findViewById(R.id.home_feed_recent_search_item_text)
    imageView = view.findViewById(R.id.home_feed_recent_search_item_image)
    // Registers this holder on its own lifecycle so that the annotated callbacks below run.
    this.lifecycle.addObserver(this)
  }

  override fun getContext(): Context {
    return itemView.context
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  override fun onDestroy() = super<LifecycleHost>.onDestroy()

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  override fun onPause() = super<LifecycleHost>.onPause()

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  override fun onResume() = super<LifecycleHost>.onResume()

  override fun onStart() {
    super<LifecycleHost>.onStart()
    subscribeToClicks()
  }

  private fun subscribeToClicks() {
    // Clearing first drops any earlier subscription, so repeated starts leave one click stream
    // rather than several.
    disposables.clear()
    RxView.clicks(itemView)
        .map(AnyToUnit)
        .throttleFirst(2, TimeUnit.SECONDS)
        .subscribe { presenter.onItemClicked() }
        .let { disposables.add(it) }
  }

  override fun onStop() {
    super<LifecycleHost>.onStop()
    disposables.clear()
  }
  fun bind (item :RecentSearchItem) {
    presenter.bind(item)
  }

  override fun showTitle(label: String){
    titleView.text=label
  }


  override fun showImage(url: String?) {
    // Skips the Glide load when the row's context belongs to an activity that is already gone.
    if (!MiscUtils.isActivityGone(itemView.context)) {
      GlideHelper.with(itemView).load(url)
          .dontAnimate()
          .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
          .placeholder(R.drawable.ic_no_image_feed_recent_search)
          .into(imageView)
    }
  }

}
