/*
 * Gives AdContainerViewHolder the sponsored ad container as its main group and the single-ad
 * container as its secondary group. Both are looked up once, at construction.
 */
package com.ebay.app.home.adapters.viewHolders

import android.view.View
import android.view.ViewGroup
import com.ebay.app.R

class SponsoredAdWidgetHolder(view: View) : AdContainerViewHolder(view) {

  private val containerView = view.findViewById<ViewGroup>(R.id.home_feed_sponsored_ad_container_view)
  private val singleAdContainerView = view.findViewById<ViewGroup>(R.id.home_feed_single_ad_container_view)

  override fun getContainerGroup(): ViewGroup = containerView

  override fun getSecondaryGroup(): ViewGroup = singleAdContainerView
}
