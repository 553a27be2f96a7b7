/*
 * Turns home-screen category events into view calls and analytics events. showHomeCategories sends
 * each configured category entry to the view. updateSearchBarPosition switches the buttons between
 * icon and text-only styles. onCategoryClick routes a click to a subcategory, a category or the
 * full category list, then tracks it. All collaborators come through the constructor, with
 * defaults taken from AppConfig and CategoryManager.
 */
package com.ebay.app.home.views.cta

import android.graphics.Rect
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.categories.CategoryManager
import com.ebay.app.common.config.AppConfig
import com.ebay.app.home.layouts.HomeScreenConfig
import com.ebay.app.home.models.FeedCategory

class CategoryClickHandler(
        private val view: CategoryClickView,
        private val appConfig: AppConfig = AppConfig.instanceOf(),
        private val analyticsBuilder: AnalyticsBuilder = AnalyticsBuilder(),
        private val homeScreenConfig: HomeScreenConfig = AppConfig.instanceOf().homeConfig,
        private val rootCategoryId: String = CategoryManager.getCurrentCategoryId()) {

    interface CategoryClickView {

        fun showButtonsWithIcons()
        fun showButtonsTextOnly()

        fun showCategoryButton(category: FeedCategory)
        fun showAllCategories()

        fun openCategory(catId: String)
        fun openSubcategory(catId: String)
    }

    fun showHomeCategories() {
        // A null entry list shows no buttons at all.
        homeScreenConfig.categoryEntries?.forEach { feedCategory ->
            view.showCategoryButton(feedCategory)
        }
    }

    fun updateSearchBarPosition(buttonRect: Rect, searchBarBounds: Rect, searchButtonBounds: Int) {
        when {
            // The buttons turn text-only once the button's top is at most searchButtonBounds below
            // the bar's top, or above it: tops 300 and 250 with bounds 60 give 50, so they do.
            buttonRect.top - searchBarBounds.top <= searchButtonBounds -> view.showButtonsTextOnly()
            else -> view.showButtonsWithIcons()
        }
    }

    fun onCategoryClick(catId: String) {
        when {
            // An empty id means the "all categories" button was tapped.
            catId.isNotEmpty() -> {
                when {
                    // The config decides per id whether the click opens the subcategory screen or
                    // the category screen.
                    appConfig.categoryClickConfig.opensSubcategory(catId) -> view.openSubcategory(catId)
                    else -> view.openCategory(catId)
                }
                // Tracking runs after navigation is requested, and both branches send the same
                // event name. Only the category differs: the clicked id here, and rootCategoryId
                // for the all-categories case.
                analyticsBuilder
                        .setPageName("Homepage")
                        .setCategory(catId)
                        .trackSecondaryAction("HomeScreenCategoryClicked")
            }
            else -> {
                view.showAllCategories()
                analyticsBuilder
                        .setPageName("Homepage")
                        .setCategory(rootCategoryId)
                        .trackSecondaryAction("HomeScreenCategoryClicked")
            }
        }
    }
}
