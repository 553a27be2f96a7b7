/*
 * Single-method callback that receives a container ViewGroup through attach.
 */
package com.belrevex.notificationCenter.config

import android.view.ViewGroup

interface NotificationContainerListener {
    fun attach(container: ViewGroup) : Unit
}
