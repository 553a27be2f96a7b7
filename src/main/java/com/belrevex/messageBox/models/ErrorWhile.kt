/*
 * Names the operation that was running when an error occurred, from loading through marking read
 * or delivered.
 */
package com.belrevex.messageBox.models

enum class ErrorWhile {
    LOADING_CONVERSATIONS,
    LOADING_CONVERSATION_DETAILS,
    FLAGGING_CONVERSATION,
    DELETING_CONVERSATION,
    MARKING_AS_READ,
    MARKING_CONVERSATION_AS_READ,
    MARKING_AS_DELIVERED
}
