/*
 * Creates one overshoot interpolator (tension 0.9) and one fast-out-slow-in interpolator once per
 * process; the getters return these same instances, so every animation reuses them.
 */
package com.belrevex.messageBox.adapters.itemAnimators

import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

private val overshootInterpolator: Interpolator = OvershootInterpolator(0.9f)
private val settleInterpolator: Interpolator = FastOutSlowInInterpolator()

fun getOvershootInterpolator() = overshootInterpolator

fun getSettleInterpolator() = settleInterpolator
