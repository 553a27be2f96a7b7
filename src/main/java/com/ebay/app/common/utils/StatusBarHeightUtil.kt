/*
 * Tracks status-bar and toolbar heights for layout offsets. attachToActivity puts an insets
 * listener on the decor root and reads dimension resources. The listener records the live top
 * inset and saves nonzero values through StateUtils. Height queries in portrait prefer the live
 * inset and fall back to the saved value, while landscape uses the original dimension. The shared
 * instance is created lazily, and heights read before attachToActivity fall back to zero or to
 * saved values.
 */
package com.ebay.app.common.utils

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.view.WindowInsets
import com.ebay.app.R
import com.ebay.core.logging.Logger

class StatusBarHeightUtil(private val stateUtils: StateUtils = StateUtils()) {
    private var topInset: Int = 0
    private var originalStatusBarHeight: Int = 0
    private var toolbarHeight: Int = 0

    fun getTopInset() = topInset

    fun attachToActivity(activity: Activity) {
        // Attaching is skipped only once all three values are nonzero; any zero, such as before
        // the first insets arrive, makes it attach again.
        if (topInset == 0 || originalStatusBarHeight == 0 || toolbarHeight == 0) {
            val windowDecorView = activity.window.decorView
            windowDecorView.rootView.setOnApplyWindowInsetsListener(insetsListener)
            originalStatusBarHeight =
                activity.resources.getDimension(R.dimen.original_status_bar_height).toInt()
            toolbarHeight = activity.resources.getDimension(R.dimen.toolbar_height).toInt()
        }
    }

    fun getStatusBarHeight(configuration: Configuration): Int {
        // In portrait, an inset of 63 returns 63 and an inset of 0 returns the saved height;
        // landscape returns the dimension even when an inset is known.
        return when {
            configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> originalStatusBarHeight
            topInset != 0 -> topInset
            else -> stateUtils.getSavedStatusBarHeight()
        }
    }

    /**
     * Returns the height of the status bar plus the height of the toolbar.
     */
    fun getHeightWithToolbar(configuration: Configuration): Int {
        return getStatusBarHeight(configuration) + toolbarHeight
    }

    /**
     * Returns the difference between the current status bar height and the
     * original status bar height.
     */
    fun getContentTopOffset(resources: Resources): Int {
        val statusBarHeight = getStatusBarHeight(resources.configuration)
        // The dimension is read from resources rather than the field, so this works without
        // attachToActivity; a portrait inset of 80 with a dimension of 60 gives 20.
        val originalStatusBarHeight = resources.getDimension(R.dimen.original_status_bar_height).toInt()
        return statusBarHeight - originalStatusBarHeight
    }

    private val insetsListener = object : View.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(view: View, windowInsets: WindowInsets): WindowInsets {
            topInset = windowInsets.systemWindowInsetTop
            // Zero insets are not saved, so an earlier saved height survives.
            if (getTopInset() != 0) stateUtils.setSavedStatusBarHeight(windowInsets.systemWindowInsetTop)
            Logger.logDebug(Logger.tagFor(javaClass), "SystemTopInset: ${windowInsets.systemWindowInsetTop}")
            return windowInsets
        }
    }

    private object InstanceHolder {
        val instance = StatusBarHeightUtil()
    }

    companion object {
        @JvmStatic
        val instance: StatusBarHeightUtil by lazy { InstanceHolder.instance }
    }
}
