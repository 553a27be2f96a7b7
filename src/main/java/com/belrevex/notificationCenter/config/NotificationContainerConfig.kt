/*
 * Wraps a replaceable ViewGroup handler in a NotificationContainerListener whose attach forwards
 * the container to the handler that is current at call time.
 */
package com.belrevex.notificationCenter.config

import android.view.ViewGroup

class NotificationContainerConfig internal constructor() {
    /**
     * The default does nothing with the container.
     */
    internal var handler: (ViewGroup) -> Unit = {}

    fun toListener(): NotificationContainerListener {
        return object : NotificationContainerListener{
            override fun attach(container: ViewGroup) {
                handler(container)
            }

        }
    }

}
