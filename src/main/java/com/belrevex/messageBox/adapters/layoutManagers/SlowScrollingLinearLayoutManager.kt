/*
 * Makes smooth scrolling in a linear RecyclerView move at a fixed physical speed:
 * smoothScrollToPosition builds a SlowSmoothScroller aimed at the requested position and passes it
 * to startSmoothScroll.
 */
package com.belrevex.messageBox.adapters.layoutManagers

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SlowScrollingLinearLayoutManager(context: Context, @RecyclerView.Orientation orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {

	private class SlowSmoothScroller(private val view: RecyclerView, context: Context) : LinearSmoothScroller(context) {

		private val scrollSpeed = 50f //milliseconds per inch

		override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
			// The time per pixel is 50 ms divided by screen density, so at 480 dpi each pixel
			// takes about 0.104 ms.
			return scrollSpeed / displayMetrics.densityDpi
		}

	}

	override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
		val smoothScrolller = SlowSmoothScroller(recyclerView, recyclerView.context)
		smoothScrolller.targetPosition = position
		startSmoothScroll(smoothScrolller)
	}

	companion object
}
