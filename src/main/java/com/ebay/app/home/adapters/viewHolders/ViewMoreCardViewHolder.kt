/*
 * Turns the whole item into a link to BrowseAdListActivity. The link carries a gallery search with
 * the current location ids and category, requires images and adds a featuredWith parameter, and it
 * also passes a title string and HomeActivity's class name. The search parameters are built when
 * the card is clicked, not when it is bound. So they use the location, category and distance state
 * at the time of the tap.
 */
package com.ebay.app.home.adapters.viewHolders

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ebay.app.R
import com.ebay.app.common.adapters.AdListRecyclerViewAdapter
import com.ebay.app.common.adapters.cards.BaseAdViewHolder
import com.ebay.app.common.categories.CategoryManager
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.StateUtils
import com.ebay.app.home.activities.HomeActivity
import com.ebay.app.search.browse.activities.BrowseAdListActivity
import com.ebay.app.search.parameters.NearbySearchChecker
import com.ebay.app.search.models.SearchParameters
import com.ebay.app.search.models.SearchParametersFactory

class ViewMoreCardViewHolder(adView: View) : BaseAdViewHolder<Ad>(adView) {
    override fun getDisplayType(): AdListRecyclerViewAdapter.DisplayType {
        return AdListRecyclerViewAdapter.DisplayType.HOME_FEED_VIEW_MORE_CARD
    }

    /**
     * The bound ad is not read; each bind replaces the previous click listener.
     */
    override fun bind(classifiedAd: Ad) {
        itemView.setOnClickListener {
            val bundle = buildArguments()
            val intent = Intent(context, getTargetActivity()).apply {
                // The search parameters and title travel nested in a bundle under "args", not as
                // top-level extras.
                putExtra("args", bundle)
                putExtra("ParentActivity", HomeActivity::class.java.name)
            }
            context.startActivity(intent)
        }
    }

    private fun getTargetActivity(): Class<*> {
        return BrowseAdListActivity::class.java
    }

    private fun buildArguments(): Bundle {
        return Bundle().apply {
            putParcelable("search-parameters", buildSearchParameters())
            putString("com.ebay.app.ACTION_BAR_TITLE", AppInstance.getInstance().resources.getString(R.string.HomePageGalleryCardTitle))
        }
    }

    private fun buildSearchParameters(): SearchParameters {
        val paramsBuilder = SearchParametersFactory.Builder()
                .setLocationIds(LocationManager.getInstance().currentSearchLocationIds)
                .setRequireImages(true)
                .setCategoryId(CategoryManager.getCurrentCategoryId())
                .addExtraParam("featuredWith", "AD_GP_HP_GALLERY")

        // This first build is only used to ask NearbySearchChecker; the builder is then changed
        // and built again for the result.
        val params = paramsBuilder.build()
        if (NearbySearchChecker().shouldShowNearbyOption(params)) {
            // When the nearby option applies, the max distance is "0"; otherwise it is the stored
            // search distance from StateUtils.
            paramsBuilder.setMaxDistance("0")
        } else {
            paramsBuilder.setMaxDistance(StateUtils().searchDistance)
        }

        return paramsBuilder.build()
    }
}
