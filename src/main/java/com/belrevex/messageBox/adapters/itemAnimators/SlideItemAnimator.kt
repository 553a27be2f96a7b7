package com.belrevex.messageBox.adapters.itemAnimators

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

internal class SlideItemAnimator : DefaultItemAnimator() {

    init {
        supportsChangeAnimations = false
        moveDuration = 450L
    }

    override fun animateMove(holder: RecyclerView.ViewHolder, fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
        // Only upward moves qualify, e.g. fromTop 300 to toTop 200. The 100f set here goes back to
        // 0f in onMoveFinished.
        if (toTop - fromTop < 0) {
            ViewCompat.setTranslationZ(holder.itemView, 100f)
        }
        return super.animateMove(holder, fromLeft, fromTop, toLeft, toTop)
    }

    override fun onMoveFinished(holder: RecyclerView.ViewHolder) {
        ViewCompat.setTranslationZ(holder.itemView, 0f)
        super.onMoveFinished(holder)
    }
}
