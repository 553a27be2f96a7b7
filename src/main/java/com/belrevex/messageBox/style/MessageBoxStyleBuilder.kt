/*
 * Assembles the default MessageBoxStyle. The init block runs each sub-builder with its defaults
 * and stores the results, so an instance is complete as soon as it is constructed. Callers may
 * then replace any public style before calling build. The four single-view style resources stay
 * private and keep their defaults, and build passes everything positionally into MessageBoxStyle.
 */
package com.belrevex.messageBox.style

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.belrevex.messageBox.R
import com.belrevex.messageBox.adapters.itemAnimators.DelegatingItemAnimator
import com.belrevex.messageBox.adapters.itemAnimators.SlideItemAnimator

class MessageBoxStyleBuilder {

    /**
     * Style resource IDs for four single views; nothing here assigns them again, so build always
     * passes these defaults.
     */
    private var conversationFlaggedTextView = R.style.mb_style_flagged_view
    private var stickyViewContainer = R.style.mb_style_sticky_view
    private var legalDisclaimerTextView = R.style.mb_style_legal_disclaimer
    private var offlineModeTextView = R.style.mb_style_offline_mode_textView

    /**
     * These have no initializers but init assigns every one, so each holds a default before any
     * caller can read or replace it.
     */
    var messageBoxAdViewStyle: MessageBoxAdViewStyle
    var actionModeStyle: MessageBoxActionModeStyle
    var conversationStyle: MessageBoxConversationStyle
    var composeMessageStyle: MessageBoxComposeMessageStyle
    var cannedMessageStyle: MessageBoxMessageStyle
    var myMessageStyle: MessageBoxMessageStyle
    var counterPartyMessageStyle: MessageBoxMessageStyle
    var systemMessageStyle: MessageBoxMessageStyle
    var conversationRecyclerView: MessageBoxRecyclerViewStyle
    var conversationsListRecyclerView: MessageBoxRecyclerViewStyle

    init {
        MessageBoxAdViewStyleBuilder().build().let { messageBoxAdViewStyle = it }
        MessageBoxActionModeStyleBuilder().build().let { actionModeStyle = it }
        MessageBoxConversationStyleBuilder().build().let { conversationStyle = it }
        MessageBoxComposeMessageStyleBuilder().build().let { composeMessageStyle = it }

        // The message styles differ only in the message style resource. The system message
        // also gets its own profile image.
        MessageStyleBuilder().apply {
            message = R.style.mb_style_cannedMessage
        }.build().let { cannedMessageStyle = it }

        MessageStyleBuilder().apply {
            message = R.style.mb_style_myMessage
        }.build().let { myMessageStyle = it }

        MessageStyleBuilder().apply {
            message = R.style.mb_style_counterPartyMessage
        }.build().let { counterPartyMessageStyle = it }

        MessageStyleBuilder().apply {
            message = R.style.mb_style_systemMessage
            // System messages get a profile image styled by mb_style_messageProfile and given the
            // mb_image_system drawable.
            messageProfileImageView = ImageViewStyleBuilder().apply {
                setStyle(R.style.mb_style_messageProfile)
                setFailedDrawable(0)
                setPlaceholderDrawable(0)
                setPlaceholderDrawable(R.drawable.mb_image_system)
            }.build()
            messageProfileImageView
        }.build().let { systemMessageStyle = it }

        // The conversation recycler animates items through DelegatingItemAnimator, and its
        // decoration is an empty ItemDecoration, which by default adds no offsets and draws
        // nothing.
        RecyclerViewStyleBuilder().apply {
            containerLayout = R.style.mb_style_conversation_recycler_container
            recyclerView = R.style.mb_style_conversation_recycler
            // itemAnimator and itemDecoration are lambdas, so each invocation creates a new object
            // instead of reusing one.
            itemAnimator = { DelegatingItemAnimator() }
            itemDecoration = {
                object : RecyclerView.ItemDecoration() {}
            }
        }.build().let { conversationRecyclerView = it }

        RecyclerViewStyleBuilder().apply {
            containerLayout = R.style.mb_style_conversation_list_recycler_container
            recyclerView = R.style.mb_style_conversations_list_recycler
            itemAnimator = { SlideItemAnimator() }
            // The conversations list draws vertical-orientation dividers between rows, built from
            // the Context that the lambda receives.
            itemDecoration = { context -> DividerItemDecoration(context, DividerItemDecoration.VERTICAL) }
        }.build().let { conversationsListRecyclerView = it }
    }

    /**
     * Arguments are positional and follow the MessageBoxStyle constructor order, not the field
     * order here. Four share MessageBoxMessageStyle and two share MessageBoxRecyclerViewStyle, so
     * a swap among them would still compile. The result holds the values current at the call, and
     * later reassignments leave it unchanged.
     */
    fun build(): MessageBoxStyle {
        return MessageBoxStyle(
            conversationStyle,
            cannedMessageStyle,
            myMessageStyle,
            counterPartyMessageStyle,
            systemMessageStyle,
            messageBoxAdViewStyle,
            composeMessageStyle,
            actionModeStyle,
            conversationRecyclerView,
            conversationsListRecyclerView,
            conversationFlaggedTextView,
            stickyViewContainer,
            legalDisclaimerTextView,
            offlineModeTextView
        )
    }
}
