/*
 * Chained builder for ConversationListDescriptor; forceRefresh stays false unless setForceRefresh
 * is called before build.
 */
package com.belrevex.messageBox.models

class ConversationListDescriptorBuilder() {
    private var forceRefresh: Boolean = false

    fun setForceRefresh(forceRefresh: Boolean) = apply {
        this.forceRefresh = forceRefresh
    }

    fun build(): ConversationListDescriptor {
        return ConversationListDescriptor(forceRefresh)
    }
}
