package com.belrevex.notificationCenter.entity

import com.belrevex.notificationCenter.base.ResultCallback2

/**
 * An empty items list is accepted; nothing here rejects it.
 */
data class DeleteNotificationsDescriptor(
    val items: List<ListItem>,
    val callback: ResultCallback2<Unit>
)
