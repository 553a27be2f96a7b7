/*
 * Fills a home widget with at most five recent searches from one group of the stored list,
 * dropping any not dated within the last 90 days. populateItems reads a copy of the repository's
 * searches, keeps entries whose list index falls in this widget's group and whose date is after
 * the cutoff, and wraps each in an item. Tapping an item opens the search results screen with that
 * search's parameters, while dismissing it only records an analytics action.
 */
package com.ebay.app.home.models

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ebay.app.R
import com.ebay.app.common.analytics.AnalyticsBuilder
import com.ebay.app.common.utils.extensions.minusDays
import com.ebay.app.search.activities.SearchAdListActivity
import com.ebay.app.search.recentSearch.cache.RecentSearchManager
import com.ebay.app.search.recentSearch.models.RecentSearch
import java.util.Date

class RecentSearchesWidget(
    private val group: Int,
    private val searchRepo: RecentSearchManager = RecentSearchManager.getInstance()
) :
    RecentSearchWidget() {

    class RecentSearchItem(
        private val context: Context?,
        private val recentSearch: RecentSearch
    ) :
        com.ebay.app.home.models.RecentSearchWidget.RecentSearchItem(recentSearch.title, recentSearch.description) {
        override fun onPrimaryClick() {
            context?.let {
                val args = Bundle()
                args.putParcelable("search-parameters", recentSearch.searchParameters)
                args.putBoolean("saveSearchReminder", false)
                val intent = Intent(it, SearchAdListActivity::class.java)
                intent.putExtra("args", args)
                // javaClass here is the item's own class, so that class name is what goes out as
                // the parent.
                intent.putExtra("ParentActivity", javaClass.name)
                it.startActivity(intent)
            }
        }

        override fun onDismissed() {
            AnalyticsBuilder()
                .setCategoryName("Homepage")
                .trackSecondaryAction("hpfRecentSearchSelected")
        }
    }

    override val shownEventName: String
        get() = "hpfRecentSearchShown"

    public override fun populateItems(context: Context?) {
        val limit = Date().minusDays(90)
        // The index is the position in the full copy, so group membership is fixed before the date
        // check; a group with stale entries shows fewer than five items.
        val searches = searchRepo.recentSearchesCopy
            .filterIndexed { i, item -> isInGroup(i) && item.date.after(limit) }

        for (search in searches) {
            addItem(RecentSearchItem(context, search))
        }
    }

    override val titleRes: Int
        get() = R.string.YourRecentSearches

    private fun isInGroup(i: Int): Boolean {
        // Group 0 covers indices 0 to 4, group 2 covers 10 to 14.
        return i in (group * INT_SEARCH_GROUP_SIZE..((group + 1) * INT_SEARCH_GROUP_SIZE - 1))
    }

    companion object {
        private const val INT_SEARCH_GROUP_SIZE = 5
    }
}
