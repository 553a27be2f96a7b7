/*
 * Builds a recycler view style that defaults to a white color resource and a vertical divider
 * between items.
 */
package com.belrevex.notificationCenter.config

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

class NotificationCenterRecyclerViewStyleBuilder {
    var background: Int = android.R.color.white

    /**
     * Kept as a factory rather than an instance because DividerItemDecoration needs a Context to
     * be created.
     */
    var itemDecoration: (Context) -> RecyclerView.ItemDecoration = { DividerItemDecoration(it, RecyclerView.VERTICAL) }

    fun build(): NotificationCenterRecyclerViewStyle = NotificationCenterRecyclerViewStyle(background, itemDecoration)
}
