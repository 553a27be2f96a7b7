/*
 * Keeps the one process-wide MessageBox, which pairs the current ConversationUser with a
 * MessageBoxProvider and passes conversation requests on to ConversationRepository and
 * CurrentConversationManager. initialize must run first, and only once. instance is lateinit, so
 * reading it earlier throws. switchUser and clearUser do nothing until initialize has run.
 * Changing the user also clears the repository's conversations.
 */
package com.belrevex.messageBox

import com.belrevex.messageBox.models.ConversationDescriptorBuilder
import com.belrevex.messageBox.models.ConversationUser
import com.belrevex.messageBox.repositories.ConversationRepository
import com.belrevex.messageBox.repositories.CurrentConversationManager

class MessageBox private constructor(currentUser: ConversationUser, val provider: MessageBoxProvider) {

    /**
     * Only switchUser in the companion can replace the user, through the private setter.
     */
    var currentUser: ConversationUser = currentUser
        private set

    companion object {
        private var initialized = false

        @get:JvmStatic
        lateinit var instance: MessageBox

        fun initialize(currentUser: ConversationUser, messageBoxProvider: MessageBoxProvider) {
            // A second call throws instead of replacing instance, so the provider stays fixed for
            // the process.
            if (initialized) {
                throw UnsupportedOperationException("You cannot initialize MessageBox more than once. If you need to change/remove the user then please call the appropriate function.")
            }

            instance = MessageBox(currentUser, messageBoxProvider)
            initialized = true
        }

        fun switchUser(newUser: ConversationUser) {
            if (initialized) {
                instance.currentUser = newUser
                ConversationRepository.instance.clearConversations()
            }
        }

        fun clearUser() {
            switchUser(ConversationUser.EMPTY)
        }
    }

    fun openConversation(conversationId: String) {
        // If the requested id matches the one CurrentConversationManager already holds, its ad is
        // carried into the descriptor. Any other id builds a descriptor with the id alone.
        val conversationDescriptor = if (CurrentConversationManager.instance.getConversationId() == conversationId) {
            ConversationDescriptorBuilder().apply {
                setConversationId(conversationId)
                setConversationAd(CurrentConversationManager.instance.getAd())
            }.build()
        } else {
            ConversationDescriptorBuilder().apply {
                setConversationId(conversationId)
            }.build()
        }

        ConversationRepository.instance.requestConversation(conversationDescriptor)
    }

    fun resetConversationState() {
        ConversationRepository.instance.refreshConversations(false)
    }

    fun clearConversations() {
        CurrentConversationManager.instance.reemitCurrent()
    }
}
