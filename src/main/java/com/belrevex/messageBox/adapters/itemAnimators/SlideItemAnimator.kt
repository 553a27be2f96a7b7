package com.belrevex.messageBox.adapters.itemAnimators

import androidx.core.f.t
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

internal class SlideItemAnimator : DefaultItemAnimator() {

    init {
        supportsChangeAnimations = false
        a(450L)
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
        // Only upward moves qualify, e.g. fromTop 300 to toTop 200. The 100f set here goes back to
        // 0f in t.
        if (toTop - fromTop < 0) {
            t.l(holder.itemView, 100f)
        }
        return super.animateMove(holder, fromLeft, fromTop, toLeft, toTop)
    }

    override fun t(holder: RecyclerView.ViewHolder) {
        t.l(holder.itemView, 0f)
        super.t(holder)
    }
}
