/*
 * Checks that an item bound to the progress row is an EmptyModel and throws
 * IllegalArgumentException otherwise. It holds no state and exposes nothing to observe.
 */
package com.belrevex.notificationCenter.adaptor.viewholder

import com.belrevex.notificationCenter.entity.EmptyModel
import com.belrevex.notificationCenter.entity.NotificationModelItem

class ProgressViewHolderViewModel {

    fun <T : NotificationModelItem> bind(data: T) {
        if (data !is EmptyModel) {
            throw IllegalArgumentException("$data was not a ProgressModel! Only a ProgressModel can be displayed with the ProgressViewHolder!")
        }
    }
}
