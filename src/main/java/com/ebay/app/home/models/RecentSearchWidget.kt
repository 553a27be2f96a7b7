/*
 * Base card for recent searches. Subclasses supply the title and the shown-event name, and they
 * refill the item list each time the card attaches with a context.
 */
package com.ebay.app.home.models

import android.content.Context

abstract class RecentSearchWidget : LandingScreenWidget() {

    abstract val shownEventName: String

    abstract val titleRes: Int

    private val items: MutableList<RecentSearchItem> = mutableListOf()

    fun getItems(): List<RecentSearchItem> = items

    /**
     * Always reports ready, whatever state updateState has set.
     */
    override fun getState(): State = State.READY_TO_DISPLAY

    override fun getWidgetType(): WidgetType = WidgetType.RECENT_SEARCH_CARD

    private fun clearItems() {
        items.clear()
    }

    fun addItem(item: RecentSearchItem) {
        items.add(item)
    }

    abstract fun populateItems(context: Context?)

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A null context leaves the previous items in place.
        context?.let {
            clearItems()
            populateItems(it)
        }
    }

    override fun equals(other: Any?): Boolean {
        // Equal only to the same instance.
        return super.equals(other) && this === other
    }

    abstract class RecentSearchItem(val text: String, val subtitle: String?) {

        abstract fun onPrimaryClick()

        abstract fun onDismissed()

        /**
         * The primary action runs first, then the item is dismissed.
         */
        fun performAction() {
            onPrimaryClick()
            onDismissed()
        }
    }
}
