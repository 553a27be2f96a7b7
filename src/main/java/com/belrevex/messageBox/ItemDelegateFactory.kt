/*
 * Builds a ViewHolderFactory whose view-type lookup and holder creation forward to two private
 * lambdas; as written, both return null for every input.
 */
package com.belrevex.messageBox

import android.view.LayoutInflater
import android.view.ViewGroup
import com.belrevex.messageBox.adapters.viewHolders.MessageViewHolder
import com.belrevex.messageBox.models.MessageBoxItem


/**
 * Maps an item to its view type, or null when none applies.
 */
typealias ViewTypeProvider = (MessageBoxItem) -> Int?

class ItemDelegateFactory {

    private val viewHolderFactory: (LayoutInflater, ViewGroup, Int) -> MessageViewHolder? = { _, _, _ -> null }
    private val viewTypeProvider: ViewTypeProvider = { _ -> null }

    fun createDelegate(): ViewHolderFactory = ItemDelegateImpl()

    // Inner, so it can read the enclosing factory's private lambdas.
    inner class ItemDelegateImpl : ViewHolderFactory {
        override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup, viewType: Int): MessageViewHolder? = viewHolderFactory(layoutInflater, parent, viewType)

        override fun getItemViewType(data: MessageBoxItem): Int? = viewTypeProvider(data)
    }
}
