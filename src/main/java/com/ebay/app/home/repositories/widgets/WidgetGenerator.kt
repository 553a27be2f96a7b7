/*
 * Decides which search-promotion widget, if any, goes at a given feed position, using the saved
 * and recent search managers to check what the user has. Position 4 gets a saved-searches widget,
 * or a recent-searches one when there are no saved searches. Position 14 and every 20th position
 * after it get a recent-searches widget. A counter shared by all instances caps recent-search
 * widgets at two, and it only starts over when position 1 is requested.
 */
package com.ebay.app.home.repositories.widgets

import com.ebay.app.common.utils.extensions.minusDays
import com.ebay.app.home.models.LandingScreenWidget
import com.ebay.app.home.models.RecentSearchesWidget
import com.ebay.app.home.models.SavedSearchesWidget
import com.ebay.app.search.recentSearch.cache.RecentSearchManager
import com.ebay.app.search.savedSearch.manager.SavedSearchManager
import java.util.Date

internal class WidgetGenerator @JvmOverloads constructor(
    private val savedSearchRepo: SavedSearchManager = SavedSearchManager.getInstance(),
    private val recentSearchRepo: RecentSearchManager = RecentSearchManager.getInstance()
) {

    companion object {
        /**
         * Counts the recent-search widgets handed out since the last reset. It lives in the
         * companion object, so every generator instance shares it.
         */
        private var promoCount = 0
    }

    fun resetPromoCount() {
        promoCount = 0
    }

    fun widgetForPosition(position: Int): LandingScreenWidget? {
        if (position == 1) resetPromoCount()
        return when {
            isSavedSearchSlot(position) -> createSavedSearchWidget()
            isRecentSearchSlot(position) -> createRecentSearchWidget()
            // Matches 34, 54 and so on. Position 14 also matches, but the check above has already
            // taken it.
            isRepeatingRecentSlot(position) -> createRecentSearchWidget()
            else -> null
        }
    }

    private fun isRecentSearchSlot(position: Int): Boolean = position == 14 && hasEnoughRecentSearches()

    private fun isRepeatingRecentSlot(position: Int): Boolean =
        (position - 14) % 20 == 0 && hasEnoughRecentSearches()

    private fun createSavedSearchWidget(): LandingScreenWidget? = when {
        hasSavedSearches() -> SavedSearchesWidget()
        else -> createRecentSearchWidget()
    }

    private fun createRecentSearchWidget(): LandingScreenWidget? = when {
        // Hands out at most two widgets, indexed 0 and then 1. Example: with 3 searches, one of
        // them newer than 90 days, the first call passes (3 >= 0*5) and returns index 0. The
        // second call fails because 3 < 1*5, so it returns null.
        hasRecentSearchWithin90Days() && hasEnoughRecentSearches() -> when {
            promoCount < 2 -> {
                promoCount++
                RecentSearchesWidget(promoCount - 1)
            }

            else -> null
        }

        else -> null
    }

    private fun hasSavedSearches() = savedSearchRepo.snapshot?.searches?.isNotEmpty() == true

    private fun hasRecentSearchWithin90Days(): Boolean {
        val cutoff = Date().minusDays(90)
        return recentSearchRepo.recentSearchesCopy.any { it.date.after(cutoff) }
    }

    /**
     * The bar rises with each widget given out: the first needs no searches, the second needs at
     * least 5.
     */
    private fun hasEnoughRecentSearches(): Boolean =
        recentSearchRepo.recentSearchesCopy.count() >= promoCount * 5

    private fun isSavedSearchSlot(position: Int): Boolean = position == 4

}
