package com.ebay.app.common.adDetails.pager

import android.view.View
import android.view.ViewGroup

/**
 * Represents an item in a pager
 */
interface PagerItem {

    /**
     * Create the view for this pager item
     * @param parent The parent container for this view
     * @param viewClickListener The click listener for this view
     * @return The view for this pager item
     */
    fun createView(position: Int, parent: ViewGroup, viewClickListener: View.OnClickListener?): View

    /**
     * Release resources for this view
     * @param parent The parent container for this view
     */
    fun release(parent: ViewGroup) {
        // no-op by default
    }
}
