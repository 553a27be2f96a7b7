// Stand-in for Anko's dimension helpers (org.jetbrains.anko, not served by any registry).
// dip converts density-independent pixels to pixels by the display's density.
package org.jetbrains.anko

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DimenRes

const val matchParent: Int = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent: Int = ViewGroup.LayoutParams.WRAP_CONTENT

fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()
fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)

fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)
fun View.dimen(@DimenRes resource: Int): Int = context.dimen(resource)
