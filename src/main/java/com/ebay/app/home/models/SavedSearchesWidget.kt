/*
 * Fills a home widget with the first eight saved searches from the manager's current snapshot, and
 * a null snapshot yields no items. Each item opens the saved-search results screen, passing the
 * title for the action bar, the search parameters, the saved search id and a flag marking it as
 * saved. Dismissing an item only records an analytics action.
 */
package com.ebay.app.home.models

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.search.savedSearch.activities.SavedSearchAdListActivity
import com.ebay.app.search.savedSearch.manager.SavedSearchManager
import com.ebay.app.search.savedSearch.models.SavedSearch

class SavedSearchesWidget(private var savedSearchRepo: SavedSearchManager = SavedSearchManager.getInstance()) : RecentSearchWidget() {

    class SavedSearchItem(
        private val context: Context?,
        private val savedSearch: SavedSearch
    ) :
        RecentSearchWidget.RecentSearchItem(savedSearch.title, savedSearch.description) {
        override fun onPrimaryClick() {
            context?.let {
                val args = Bundle()
                args.putString("com.ebay.app.ACTION_BAR_TITLE", savedSearch.title)
                args.putParcelable("search-parameters", savedSearch.searchParameters)
                args.putString("SavedSearchId", savedSearch.id)
                args.putBoolean("IS_SAVED_SEARCH", true)
                val intent = Intent(context, SavedSearchAdListActivity::class.java)
                intent.putExtra("args", args)
                context.startActivity(intent)
            }
        }

        override fun onDismissed() {
            AnalyticsBuilder()
                .setCategoryName("Homepage")
                .trackSecondaryAction("hpfSavedSearchSelected")
        }
    }

    override val shownEventName: String
        get() = "hpfSavedSearchShown"

    override fun populateItems(context: Context?) {
        // Keeps indices 0 to 7, so a snapshot with twelve saved searches gives eight items and one
        // with three gives three.
        val searches = (savedSearchRepo.snapshot?.searches ?: emptyList())
            .filterIndexed { i, _ -> i < MAX_ITEMS }

        for (search in searches) {
            addItem(SavedSearchItem(context, search))
        }
    }

    override val titleRes: Int
        get() = R.string.YourSavedSearches

    companion object {
        private const val MAX_ITEMS = 8
    }
}
