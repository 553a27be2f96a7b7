/*
 * Abstract base whose subclasses must implement bind with an Android Context.
 */
package com.belrevex.notificationCenter.entity

import android.content.Context

abstract class ContextAwareEntity {

    val label: String? = null

    abstract fun bind(context: Context)
}
