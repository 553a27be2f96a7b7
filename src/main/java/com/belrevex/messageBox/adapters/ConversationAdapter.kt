/*
 * Shows a list of conversations in a RecyclerView and hands user actions to a
 * ConversationPresenter, which sends lists back through showConversations into submitList. A
 * ConversationViewModel gets the built-in view type 100 and its own holder. Every other item gets
 * its view type and holder from the injected ViewHolderFactory, falling back to
 * UnsupportedMessageViewHolder. attachRecyclerView must run first: it stores the view, registers
 * the scroll observer and starts loading.
 */
package com.belrevex.messageBox.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.MessageBoxRouter
import com.belrevex.messageBox.ViewHolderFactory
import com.belrevex.messageBox.adapters.diffCallbacks.BaseItemDiffCallback
import com.belrevex.messageBox.adapters.viewHolders.ConversationItemViewHolder
import com.belrevex.messageBox.adapters.viewHolders.FlagStore
import com.belrevex.messageBox.adapters.viewHolders.MessageViewHolder
import com.belrevex.messageBox.adapters.viewHolders.UnsupportedMessageViewHolder
import com.belrevex.messageBox.extensions.unwrapContext
import com.belrevex.messageBox.layouts.ConversationItemLayout
import com.belrevex.messageBox.layouts.MessageTitleView
import com.belrevex.messageBox.models.ConversationViewModel
import com.belrevex.messageBox.models.TimedMessage

class ConversationAdapter internal constructor(
    private val viewHolderFactory: ViewHolderFactory = MessageBox.instance.provider.viewHolderFactory,
    private val router: MessageBoxRouter = MessageBox.instance.provider.router,
    private val actionModeProvider: ConversationSelectionTracker
) : ListAdapter<TimedMessage, MessageViewHolder>(diffCallback), ConversationListView, ViewTypeGuard, FlagStore {

    /**
     * Built lazily on first access, such as from attachRecyclerView, with this adapter as the
     * presenter's view.
     */
    val presenter: ConversationPresenter by lazy {
        ConversationPresenter(this, actionModeProvider = actionModeProvider)
    }
    private var recyclerView: RecyclerView? = null

    /**
     * Brings the list back to the top when rows are inserted at position 0 or moved to it; changes
     * lower in the list leave the scroll position alone.
     */
    private val scrollObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            if (positionStart == 0) {
                scrollToTop()
            }
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            if (toPosition == 0) {
                scrollToTop()
            }
        }

        fun scrollToTop() {
            // The scroll is posted with a 225 ms delay, and recyclerView is read again inside the
            // lambda, so a detach in between makes it do nothing.
            recyclerView?.postDelayed({
                recyclerView?.smoothScrollToPosition(0)
            }, 225)
        }
    }

    override fun onConversationClicked(conversationId: String, flag: Boolean) {
        presenter.onConversationClicked(conversationId, flag)
    }

    override fun onConversationLongClicked(
        conversationId: String,
        flag: Boolean
    ): Boolean {
        presenter.onConversationLongClicked(conversationId, flag)
        // Always reports the long click as handled, whatever the presenter does with it.
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val context = parent.context
        return when (viewType) {
            100 -> ConversationItemViewHolder(
                ConversationItemLayout(),
                context,
                this
            )
            else -> {
                val layoutInflaterWrapper = LayoutInflater.from(context.unwrapContext())
                // Types from the factory, including -1, go back to it here; a null result shows
                // UnsupportedMessageViewHolder instead of failing.
                viewHolderFactory.createViewHolder(layoutInflaterWrapper, parent, viewType)
                    ?.let {
                        return it
                    }
                return UnsupportedMessageViewHolder(MessageTitleView(), context)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val conversation = getItem(position)
        return when (conversation) {
            is ConversationViewModel -> 100
            else -> {
                // Example: a factory type of 5 is used as is, 150 throws IllegalArgumentException
                // from validateViewType because 100 and up are reserved, and null becomes -1.
                val viewType = viewHolderFactory.getItemViewType(conversation)
                viewType.validateViewType()
                viewType ?: -1
            }
        }
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun openConversation(conversationId: String) {
        // Without an attached RecyclerView there is no context, so the request is dropped.
        recyclerView?.context?.let { router.openConversationDetails(it, conversationId) }
    }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        // Stored before the observer is registered and loading starts, so the first inserted rows
        // can already trigger the scroll to top.
        this.recyclerView = recyclerView
        // Setup smooth scrolling
        registerAdapterDataObserver(scrollObserver)
        presenter.loadConversations()
    }

    fun detachRecyclerView() {
        recyclerView = null
        unregisterAdapterDataObserver(scrollObserver)
        presenter.onResume()
    }

    override fun showConversations(conversation: List<TimedMessage>) {
        submitList(conversation)
    }

    fun getSelectedCount(): Int {
        return actionModeProvider.selectedCount
    }

    fun unsubscribe() {
        presenter.unsubscribe()
    }

    fun clearSelection() {
        presenter.deleteSelected()
    }

    companion object {
        /**
         * Kept in the companion so the callback exists when the ListAdapter superclass constructor
         * receives it, and one instance is shared by every adapter.
         */
        private val diffCallback = BaseItemDiffCallback()
    }
}
