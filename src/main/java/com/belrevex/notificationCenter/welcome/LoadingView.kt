/*
 * Builds a loading row in code: a full-width, wrap-height FrameLayout with a fixed id that holds
 * one ProgressBar. The ProgressBar is centered and has equal margins on all sides, read from a
 * dimension resource.
 */
package com.belrevex.notificationCenter.welcome

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.belrevex.notificationCenter.R
import com.belrevex.notificationCenter.extensions.getDimensionPixels

class LoadingView: FrameLayout {

    /**
     * The constructor sets its own layout params, so a parent that adds this view without params
     * still gets full width and content height.
     */
    constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttrs: Int = 0) : super(context, attributeSet, defStyleAttrs) {
        id = R.id.nc_progress_root_layout
        layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)

        addView(getProgressBar())
    }

    private fun getProgressBar(): ProgressBar {
        val progressBar = ProgressBar(context)
        progressBar.id = R.id.nc_progress_progress_bar
        val params = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        // The same pixel margin is applied to all four sides, which spaces the spinner evenly
        // inside the row.
        val margin = progressBar.getDimensionPixels(R.dimen.notification_center_load_more_margin)
        params.setMargins(margin, margin, margin, margin)
        progressBar.layoutParams = params

        return progressBar
    }
}
