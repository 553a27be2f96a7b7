/*
 * Holds two style resources and two Context-taking factories for a RecyclerView's item decoration
 * and item animator, then packs them into MessageBoxRecyclerViewStyle.
 */
package com.belrevex.messageBox.style

import android.content.Context
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.adapters.itemDecorations.SpacingItemDecoration

/**
 * Builder class for [MessageBoxRecyclerViewStyle]
 *
 * <p>
 * Use this builder to modify styles related to RecyclerViews
 * </p>
 */
class RecyclerViewStyleBuilder {

    /**
     * Both style resources default to 0 until a caller assigns one.
     */
    @StyleRes
    var containerLayout: Int = 0

    @StyleRes
    var recyclerView: Int = 0

    /**
     * Stored as a factory, so each invocation builds a new decoration; the default ignores its
     * context argument.
     */
    var itemDecoration: (context: Context) -> RecyclerView.ItemDecoration =
        { context -> SpacingItemDecoration() }

    var itemAnimator: (context: Context) -> RecyclerView.ItemAnimator =
        { context -> DefaultItemAnimator() }

    fun build() = MessageBoxRecyclerViewStyle(
        containerLayout = containerLayout,
        recyclerView = recyclerView,
        itemDecoration = itemDecoration,
        itemAnimator = itemAnimator
    )
}
