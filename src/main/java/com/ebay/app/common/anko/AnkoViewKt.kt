package com.ebay.app.common.anko

import android.content.Context
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContextImpl

/**
 * An AnkoComponent extension that allows the view to be created
 * outside of the AnkoContext system.
 */
fun AnkoComponent<Context>.createView(context: Context) = createView(AnkoContextImpl(context, context, false))
