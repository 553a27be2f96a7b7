/*
 * Describes a conversation list request by a single flag, forceRefresh.
 */
package com.belrevex.messageBox.models

data class ConversationListDescriptor(val forceRefresh: Boolean)
