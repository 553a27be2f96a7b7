package com.belrevex.messageBox.style

import android.content.Context
import androidx.annotation.StyleRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Object to group style attributes related to RecyclerView
 *
 * @property containerLayout [Int] style attribute for container layout that holds the RecyclerView
 * @property recyclerView [Int] style attribute for RecyclerView
 * @property itemDecoration [RecyclerView.ItemDecoration] for the RecyclerView
 * @property itemAnimator [RecyclerView.ItemAnimator] for the RecyclerView
 */
data class MessageBoxRecyclerViewStyle(
    @StyleRes
    val containerLayout: Int,
    @StyleRes
    val recyclerView: Int,
    val itemDecoration: (context: Context) -> RecyclerView.ItemDecoration,
    val itemAnimator: (context: Context) -> RecyclerView.ItemAnimator
)
