package com.belrevex.messageBox.adapters.itemAnimators

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.belrevex.messageBox.adapters.viewHolders.CannedMessagesViewHolder
import com.belrevex.messageBox.adapters.viewHolders.ConversationMessageViewHolder

/**
 * Some holders are queued, hidden and then animated together when runPendingAnimations() runs; all other holders are
 * finished at once.
 */
internal class DelegatingItemAnimator(private val viewHolderAnimator: ItemViewAnimator = ItemViewAnimator()) : DefaultItemAnimator() {
    private val pendingAdditions = mutableListOf<RecyclerView.ViewHolder>()
    private val pendingFadeIns = mutableListOf<RecyclerView.ViewHolder>()

    init {
        supportsChangeAnimations = false
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder?,
        newHolder: RecyclerView.ViewHolder?,
        fromLeft: Int,
        fromTop: Int,
        toLeft: Int,
        toTop: Int
    ) = false.andJustDo {
        when {
            oldHolder != null -> dispatchChangeFinished(oldHolder, true)
        }
        when {
            // When the old and new holder are the same object, it is passed to dispatchChangeFinished only once.
            newHolder != null && newHolder != oldHolder -> dispatchChangeFinished(newHolder, false)
        }
    }

    /**
     * The canned list at adapter position 1 is queued for animateAddition. Other canned lists and
     * message holders are queued for animateFadeIn. Anything else goes to dispatchAddFinished and returns false.
     */
    override fun animateAdd(holder: RecyclerView.ViewHolder) =
        when {
            isTopItemHolder(holder) -> queueAddition(holder)
            isRegularHolder(holder) -> queueFadeIn(holder)
            else -> false.andJustDo {
                dispatchAddFinished(holder)
            }
        }

    private fun isTopItemHolder(holder: RecyclerView.ViewHolder) =
        holder is CannedMessagesViewHolder && holder.adapterPosition == 1

    private fun isRegularHolder(holder: ViewHolder) =
        (holder is CannedMessagesViewHolder && holder.adapterPosition != 1) || holder is ConversationMessageViewHolder

    private fun queueAddition(holder: ViewHolder) = true
        .andJustDo { pendingAdditions.enqueue(holder) }

    private fun queueFadeIn(holder: ViewHolder) = true
        .andJustDo { pendingFadeIns.enqueue(holder) }

    private fun MutableList<ViewHolder>.enqueue(holder: ViewHolder) {
        // The view is hidden immediately so it is not seen before its queued animation starts in
        // runPendingAnimations().
        viewHolderAnimator.hideHolder(holder)
        add(holder)
    }

    /**
     * Moves are not animated: dispatchMoveFinished is called on the holder and false is returned.
     */
    override fun animateMove(holder: RecyclerView.ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int) =
        false.andJustDo { dispatchMoveFinished(holder) }

    override fun animateRemove(holder: RecyclerView.ViewHolder) =
        false.andJustDo { dispatchRemoveFinished(holder) }

    /**
     * Queues are drained after the super call. Additions go first at 450 ms, then the rest at 300
     * ms.
     */
    override fun runPendingAnimations() {
        super.runPendingAnimations()
        dispatchPendingAdditions()
        dispatchPendingFadeIns()
    }

    private fun dispatchPendingAdditions() {
        pendingAdditions.dispatchPending(450L) { holder, animator, duration ->
            viewHolderAnimator.animateAddition(
                holder,
                animator,
                duration
            )
        }
    }

    private fun dispatchPendingFadeIns() {
        pendingFadeIns.dispatchPending(300L) { holder, animator, duration ->
            viewHolderAnimator.animateFadeIn(
                holder,
                animator,
                duration
            )
        }
    }

    private fun MutableList<ViewHolder>.dispatchPending(duration: Long, animate: (ViewHolder, DelegatingItemAnimator, Long) -> Unit) {
        forEach { animate(it, this@DelegatingItemAnimator, duration) }
        // The queue is cleared after dispatch so each holder is animated only once per runPendingAnimations() call.
        clear()
    }
}
