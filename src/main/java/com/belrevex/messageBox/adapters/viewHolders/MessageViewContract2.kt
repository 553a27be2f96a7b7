package com.belrevex.messageBox.adapters.viewHolders

import com.belrevex.messageBox.models.Location2

interface MessageViewContract2 {

    fun setMessage(message: Location2)

    fun updateMessage(message: Location2)

    /**
     * Empty by default, so implementers override it only when needed. onDetach has no default.
     */
    fun onAttach() {
    }

    fun onDetach()
}
