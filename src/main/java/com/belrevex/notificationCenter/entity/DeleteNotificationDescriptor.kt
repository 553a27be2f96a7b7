/*
 * Pairs one list item to delete with a Unit-typed ResultCallback.
 */
package com.belrevex.notificationCenter.entity

import com.belrevex.notificationCenter.base.ResultCallback

data class DeleteNotificationDescriptor(
    val item: ListItem,
    val callback: ResultCallback<Unit>
)
