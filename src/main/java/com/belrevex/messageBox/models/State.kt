/*
 * Message delivery status; the empty companion lets extension functions be declared on State
 * itself.
 */
package com.belrevex.messageBox.models

enum class State {
    PENDING, DELIVERED, READ, FAILED, SENT;

    companion object
}
