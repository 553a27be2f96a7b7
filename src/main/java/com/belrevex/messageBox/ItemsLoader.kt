/*
 * Contract for loading timed messages as one list from a Single.
 */
package com.belrevex.messageBox

import com.belrevex.messageBox.models.TimedMessage
import io.reactivex.Single

interface ItemsLoader {
    fun loadItems(): Single<List<TimedMessage>>
}
