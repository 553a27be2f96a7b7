/*
 * Shows the messages of one conversation in a RecyclerView. It picks a built-in holder and layout
 * for each known message kind and passes other kinds to the injected ViewHolderFactory.
 * MessagesPresenter pushes new lists through onConversationsChanged. Each item first goes through
 * the presenter's enrichMessage, together with the conversation last received by
 * onConversationChanged, and is then handed to submitList. onConversationChanged must therefore
 * run before the first list arrives, or reading the lateinit currentConversation throws.
 * attachRecyclerView registers the auto-scroll observer and subscribes the presenter, and
 * detachRecyclerView undoes both.
 */
package com.belrevex.messageBox.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.MessageBox
import com.belrevex.messageBox.ViewHolderFactory
import com.belrevex.messageBox.adapters.diffCallbacks.ConversationItemDiffCallback
import com.belrevex.messageBox.adapters.viewHolders.CannedMessagesViewHolder
import com.belrevex.messageBox.adapters.viewHolders.ConversationMessageViewHolder
import com.belrevex.messageBox.adapters.viewHolders.ConversationSystemMessageViewHolder
import com.belrevex.messageBox.adapters.viewHolders.ImageMessageViewHolder
import com.belrevex.messageBox.adapters.viewHolders.LegalDisclaimerViewHolder
import com.belrevex.messageBox.adapters.viewHolders.MeetMeMessageViewHolder
import com.belrevex.messageBox.adapters.viewHolders.MeetMeMessageViewModel
import com.belrevex.messageBox.adapters.viewHolders.MessageViewHolder
import com.belrevex.messageBox.adapters.viewHolders.UnsupportedMessageViewHolder
import com.belrevex.messageBox.extensions.isImageMessage
import com.belrevex.messageBox.extensions.isSentByCounterParty
import com.belrevex.messageBox.extensions.isSentByMe
import com.belrevex.messageBox.extensions.unwrapContext
import com.belrevex.messageBox.layouts.CompactMessageLayout
import com.belrevex.messageBox.layouts.ConstraintMessageBoxLayout
import com.belrevex.messageBox.layouts.ConstraintSpec
import com.belrevex.messageBox.layouts.DefaultMessageLayout
import com.belrevex.messageBox.layouts.LegalTextLayout
import com.belrevex.messageBox.layouts.MessageTitleView
import com.belrevex.messageBox.layouts.PrimaryMessageLayout
import com.belrevex.messageBox.layouts.CannedMessageListLayout
import com.belrevex.messageBox.meetme.MeetMeComponent
import com.belrevex.messageBox.models.CannedMessageList
import com.belrevex.messageBox.models.Conversation2
import com.belrevex.messageBox.models.ConversationMessageViewModel
import com.belrevex.messageBox.models.ConversationSendingImageViewModel
import com.belrevex.messageBox.models.ConversationSystemMessageViewModel
import com.belrevex.messageBox.models.ConversationUploadingImageViewModel
import com.belrevex.messageBox.models.LegalDisclaimerMessage
import com.belrevex.messageBox.models.SortableMessage

class ConversationMessageAdapter(
    private val viewHolderFactory: ViewHolderFactory = MessageBox.instance.provider.viewHolderFactory
) : ListAdapter<SortableMessage, MessageViewHolder>(diffCallback), ConversationChangeListener, ViewTypeGuard {

    private val presenter: MessagesPresenter by lazy {
        MessagesPresenter(this)
    }
    private var recyclerView: RecyclerView? = null
    /**
     * Set only by onConversationChanged and read for every item in decorateItem.
     */
    private lateinit var currentConversation: Conversation2

    /**
     * Scrolls to the newest item after onItemRangeInserted runs, unless the list shrank. Example: lastItemCount 5
     * and a new count of 6 scrolls to position 5.
     */
    private val scrollObserver = object : RecyclerView.AdapterDataObserver() {
        // Updated only on inserts, so removals are not seen: after a count of 6 drops to 4, an
        // insert bringing it to 5 compares 5 with 6 and does not scroll.
        private var lastItemCount: Int = 0
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            val newItemCount = this@ConversationMessageAdapter.itemCount
            if (newItemCount >= lastItemCount) {
                // Math.max keeps the target at 0 rather than -1 if the count is 0 when this runs.
                recyclerView?.smoothScrollToPosition(Math.max(newItemCount - 1, 0))
            }
            lastItemCount = newItemCount
        }
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        // items[position] is the same element as getItem(position).
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        val context = parent.context
        // Maps the codes from getItemViewType. 100 and 101 are text sent by me and by the other
        // party. 102 is my own images plus images still sending or uploading, and 103 is images
        // from the other party. The rest are canned message lists, legal text, system messages and
        // meet-me messages.
        return when (viewType) {
            100 -> ConversationMessageViewHolder(ConstraintSpec(), context)
            101 -> ConversationMessageViewHolder(ConstraintMessageBoxLayout(), context)
            102 -> ImageMessageViewHolder(PrimaryMessageLayout(), context)
            103 -> ImageMessageViewHolder(DefaultMessageLayout(), context)
            104 -> CannedMessagesViewHolder(CannedMessageListLayout(), context)
            105 -> LegalDisclaimerViewHolder(LegalTextLayout(), context)
            106 -> ConversationSystemMessageViewHolder(CompactMessageLayout(), context)
            107 -> MeetMeMessageViewHolder(MeetMeComponent(), context)
            else -> {
                // Create ViewHolder based on delegate
                val layoutInflaterWrapper = LayoutInflater.from(context.unwrapContext())
                // Delegate types, -1 included, go back to the factory; a null result shows
                // UnsupportedMessageViewHolder.
                viewHolderFactory.createViewHolder(layoutInflaterWrapper, parent, viewType)
                    ?.let {
                        return it
                    }
                return UnsupportedMessageViewHolder(MessageTitleView(), context)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val message: SortableMessage = items[position]
        return when {
            // Order matters: the image checks come before the plain sender checks. An image sent
            // by me also passes isSentByMe and would otherwise get text type 100.
            message is ConversationSendingImageViewModel || message is ConversationUploadingImageViewModel -> 102
            message is MeetMeMessageViewModel -> 107
            message is ConversationMessageViewModel &&
                message.message.isImageMessage(recyclerView?.resources) &&
                message.message.isSentByMe() -> 102
            message is ConversationMessageViewModel &&
                message.message.isImageMessage(recyclerView?.resources) &&
                message.message.isSentByCounterParty() -> 103
            message is ConversationMessageViewModel && message.message.isSentByMe() -> 100
            message is ConversationMessageViewModel && message.message.isSentByCounterParty() -> 101
            message is ConversationSystemMessageViewModel -> 106
            message is CannedMessageList -> 104
            message is LegalDisclaimerMessage -> 105
            else -> {
                // Factory types must stay within 0..99; a larger one throws
                // IllegalArgumentException, and null becomes -1.
                val viewType = viewHolderFactory.getItemViewType(message)
                viewType.validateViewType()
                viewType ?: -1
            }
        }
    }

    /**
     * Snapshot of the list ListAdapter currently shows, rebuilt from getItem on every read.
     */
    private val items: List<SortableMessage>
        get() = (0 until itemCount).map { getItem(it) }

    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        // Setup smooth scrolling
        registerAdapterDataObserver(scrollObserver)
        // Subscribing after the observer is registered lets the first submitted list already
        // scroll to the newest message.
        presenter.subscribe()
    }

    fun detachRecyclerView() {
        unregisterAdapterDataObserver(scrollObserver)
        recyclerView = null
        presenter.detach()
    }

    override fun onConversationsChanged(items: List<SortableMessage>) {
        // Items are enriched with currentConversation before submitList, so
        // ConversationItemDiffCallback compares the enriched items.
        val updates = items.map { decorateItem(it) }
        submitList(updates)
    }

    private fun decorateItem(message: SortableMessage): SortableMessage {
        return presenter.enrichMessage(message, currentConversation)
    }

    override fun onConversationChanged(conversation: Conversation2) {
        this.currentConversation = conversation
    }

    companion object {
        /**
         * One shared callback, created in the companion so it exists when the ListAdapter
         * superclass constructor receives it.
         */
        private val diffCallback = ConversationItemDiffCallback()
    }
}
