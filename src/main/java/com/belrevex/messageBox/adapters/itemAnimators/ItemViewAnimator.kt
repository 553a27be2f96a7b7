/*
 * Runs the entrance animations that DelegatingItemAnimator queues. hideHolder makes a view
 * transparent when it is queued, and animateAddition or animateFadeIn later reset it and animate
 * it in. When an animation ends, it calls dispatchAddFinished on the given item animator, so
 * RecyclerView learns the add is complete.
 */
package com.belrevex.messageBox.adapters.itemAnimators

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class ItemViewAnimator {

    fun hideHolder(holder: RecyclerView.ViewHolder) {
        holder.itemView.alpha = 0.0f
    }

    /**
     * Puts every transform back to its identity value and centres the pivot, for example at (100,
     * 40) for a 200 by 80 view. This keeps a recycled view from starting with leftover state.
     */
    private fun View.resetView() {
        alpha = 1.0f
        scaleY = 1.0f
        scaleX = 1.0f
        translationY = 0.0f
        translationX = 0.0f
        rotation = 0.0f
        rotationY = 0.0f
        rotationX = 0.0f
        pivotY = (measuredHeight / 2).toFloat()
        pivotX = (measuredWidth / 2).toFloat()
        // The listener is cleared before cancel, so the old animation's end callback never reaches
        // the item animator.
        animate().setListener(null).setInterpolator(null).cancel()
    }

    fun animateAddition(holder: RecyclerView.ViewHolder, itemAnimator: DelegatingItemAnimator, durationMillis: Long) {
        with(holder.itemView) {
            resetView()
            // The view starts one full width to the right and slides back to 0. The overshoot
            // interpolator carries it slightly past 0 before it settles.
            translationX = measuredWidth.toFloat()
            with(animate()) {
                translationX(0.0f)
                duration = durationMillis
                interpolator = getOvershootInterpolator()
                setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        itemAnimator.dispatchAddFinished(holder)
                    }
                })
                start()
            }
        }
    }

    fun animateFadeIn(holder: RecyclerView.ViewHolder, itemAnimator: DelegatingItemAnimator, durationMillis: Long) {
        with(holder.itemView) {
            resetView()
            // The view fades from 0 to full alpha over durationMillis ms, with no start delay.
            alpha = 0.0f
            with(animate()) {
                alpha(1.0f)
                duration = durationMillis
                startDelay = 0L
                interpolator = getSettleInterpolator()
                setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        itemAnimator.dispatchAddFinished(holder)
                    }
                })
                start()
            }
        }
    }

}
