package com.ebay.app.common.utils.extensions

import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * Extensions that help with retrieving of drawables from top/end/bottom sides
 * of TextViews (null if there is no drawable)
 */
fun TextView.getTopDrawable() = compoundDrawablesRelative[1]
/**
 * Indices follow compoundDrawablesRelative order: start, top, end, bottom. setStartDrawable reads
 * these three back so that replacing the start drawable keeps the others.
 */
fun TextView.getEndDrawable() = compoundDrawablesRelative[2]
fun TextView.getBottomDrawable() = compoundDrawablesRelative[3]

/**
 * Set drawable displayed from start side of TextView
 */
fun TextView.setStartDrawable(drawable: Drawable?) = setCompoundDrawablesRelativeWithIntrinsicBounds(
    drawable,
    getTopDrawable(),
    getEndDrawable(),
    getBottomDrawable()
)

/**
 * Set drawable from start side of TextView by resource ID
 */
fun TextView.setStartDrawableRes(@DrawableRes drawable: Int) = setStartDrawable(getDrawable(drawable))
