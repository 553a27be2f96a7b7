/*
 * Pairs a background resource id with a factory that creates the list's item decoration from a
 * Context.
 */
package com.belrevex.notificationCenter.config

import android.content.Context
import androidx.recyclerview.widget.RecyclerView

data class NotificationCenterRecyclerViewStyle(
    val background: Int,
    val itemDecoration: (Context) -> RecyclerView.ItemDecoration
)
