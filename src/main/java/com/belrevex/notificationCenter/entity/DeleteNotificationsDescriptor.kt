/*
 * Batch form that takes several list items with one shared Unit-typed ResultCallback.
 */
package com.belrevex.notificationCenter.entity

import com.belrevex.notificationCenter.base.ResultCallback

data class DeleteNotificationsDescriptor(
    val items: List<ListItem>,
    val callback: ResultCallback<Unit>
)
