/*
 * A scroll tracker that remembers the first visible list position and scrolls back to it on stop;
 * page reporting and layout listening do nothing.
 */
package com.ebay.app.common.utils

import androidx.recyclerview.widget.RecyclerView

class ScrollPositionRestorer(recyclerView: RecyclerView) : HomeScrollTracker(recyclerView) {

    private var savedPosition = 0

    override fun onStart() {
        savedPosition = 0
    }

    override fun onScrollChanged() {
        val firstPosition = firstVisiblePositions[0]
        // Position 0 is not saved, so a return to the top keeps the last nonzero position.
        if (firstPosition > 0) {
            savedPosition = firstPosition
        }
    }

    override fun reportScrollPage(position: Int): Unit = Unit

    override fun registerLayoutListener(): Unit = Unit

    override fun onStop() {
        if (savedPosition > 0) {
            recyclerView.scrollToPosition(savedPosition)
        }
    }
}
