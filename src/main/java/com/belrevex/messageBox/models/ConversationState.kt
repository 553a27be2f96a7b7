/*
 * Three-way state of one conversation: nothing loaded, loaded content, or an error tied to the
 * conversation's descriptor.
 */
package com.belrevex.messageBox.models

sealed class ConversationState {

    companion object {

        val empty: Empty
            get() = Empty

        fun createContent(conversation: Conversation2) = Content(conversation)

        /**
         * Keeps the descriptor so an error state still identifies which conversation failed.
         */
        fun createError(conversationDescriptor: ConversationDescriptor, error: MessageBoxError)
            = Error(conversationDescriptor, error)
    }

    object Empty: ConversationState()

    data class Content(val conversation: Conversation2): ConversationState()

    data class Error(val conversationDescriptor: ConversationDescriptor, val error: MessageBoxError): ConversationState()
}
