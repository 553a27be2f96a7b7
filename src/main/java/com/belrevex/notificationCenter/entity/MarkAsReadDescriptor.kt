/*
 * Pairs the Notification to mark as read with a Unit-typed ResultCallback.
 */
package com.belrevex.notificationCenter.entity

import com.belrevex.notificationCenter.base.ResultCallback

data class MarkAsReadDescriptor(
    val notification: Notification,
    val callback: ResultCallback<Unit>
)
