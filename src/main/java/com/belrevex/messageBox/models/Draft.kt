/*
 * Unsent text held for the conversation identified by conversationId.
 */
package com.belrevex.messageBox.models

data class Draft(val conversationId: String, val text: String)
