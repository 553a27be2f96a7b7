/*
 * Overloads that let an AnkoComponent build its view from a plain Context or from a Fragment.
 */
package com.belrevex.messageBox.extensions

import android.content.Context
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.support.v4.UI

/**
 * The false argument keeps the built view from being set as content.
 */
fun AnkoComponent<Context>.createView(context: Context)
    = createView(AnkoContextImpl(context, context, false))

fun AnkoComponent<Fragment>.createView(fragment: Fragment)
    = createView(fragment.UI {})
