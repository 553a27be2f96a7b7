/*
 * View contract for Location messages; onAttach defaults to doing nothing.
 */
package com.belrevex.messageBox.adapters.viewHolders

import com.belrevex.messageBox.models.Location

interface MessageViewContract2 {

    fun setMessage(message: Location)

    fun updateMessage(message: Location)

    fun onAttach() {
    }

    fun onDetach()
}
