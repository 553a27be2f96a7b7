/*
 * Shows a full-screen, title-less dialog that dims the screen around one target view and places a
 * tooltip card next to it. Building the dialog registers the tooltip with the manager. onCreate
 * inflates the layout, reads the status bar height and turns padding into pixels. highlightTarget
 * then measures the target on screen and gives the same rectangle to both the highlighting
 * background and the card. Closing through dismiss, including the card's button, reports to the
 * manager first and then to the listener.
 */
package com.ebay.app.common.views.tooltip

import android.app.Dialog
import android.content.Context
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.TextView
import com.ebay.app.R
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.tooltip.ToolTip
import com.ebay.app.common.tooltip.ToolTipManager
import com.ebay.app.common.utils.extensions.dpToPx

class ToolTipDialog @JvmOverloads constructor(
    context: Context,
    private val toolTip: ToolTip = ToolTip.EmptyToolTip,
    private var padding: Float = 0.0f,
    private val adjustForStatusBar: Boolean = true,
    private var listener: OnToolTipConfirmedListener? = null,
    private var cancelable: Boolean = false,
    private val toolTipsManager: ToolTipManager = AppConfig.instanceOf().imageLoader,
    private var identifier: String = ""
    ) : Dialog(context, R.style.ToolTipDialogStyle)
{
    /**
     * Pixel height subtracted from every target top. It stays 0 when adjustForStatusBar is false
     * or when the platform lookup finds no such dimension.
     */
    private var statusBarHeight = 0

    init {
        // Registers the tooltip as soon as the dialog is built, before it is shown. dismiss later
        // reports the same tooltip back.
        toolTipsManager.setToolTip(toolTip)
    }

    fun interface OnToolTipConfirmedListener {
        fun onToolTipConfirmed(identifier: String)
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        setContentView(R.layout.tooltip_dialog)
        updateStatusBarHeight()
        setCancelable(cancelable)

        // Replaces the constructor's dp value with pixels. highlightTarget must run after
        // onCreate, both for this conversion and because it looks up views of the inflated layout.
        padding = findViewById<ToolTipDialogView>(R.id.dialogToolTipView).dpToPx(padding)

        with(findViewById<ToolTipDialogView>(R.id.dialogToolTipView)) {
            titleText = toolTip.title
            descriptionText = toolTip.description
            buttonText = toolTip.buttonText

            // The button goes through dismiss, so it also notifies the manager and the listener.
            findViewById<TextView>(R.id.tooltipViewButton).setOnClickListener {
                dismiss()
            }
        }
    }

    override fun dismiss() {
        // The manager is told first, then the listener receives the identifier given at
        // construction.
        super.dismiss()
        toolTipsManager.dismissToolTip(toolTip)
        listener?.onToolTipConfirmed(identifier)
    }

    //<editor-fold desc="Highlighting itself">
    fun highlightTarget(target: View, placement: Int) {
        // The width and height passed on include padding on both sides. For example, a 200×50
        // target with 10 px padding gives 220×70, anchored at the padded left and bottom edges.
        val targetRect = computeTargetRect(target)
        findViewById<HighlightingView>(R.id.dialogToolTipHighlightingBackground).highlight(targetRect, padding)
        findViewById<ToolTipDialogView>(R.id.dialogToolTipView).showAt(targetRect.left.toInt(), targetRect.bottom.toInt(),
            (targetRect.right - targetRect.left).toInt(), (targetRect.bottom - targetRect.top).toInt(), placement)
    }

    private fun updateStatusBarHeight() {
        // getIdentifier returns 0 when the dimension does not exist, which leaves the height at 0.
        val resid = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resid > 0 && adjustForStatusBar) {
            statusBarHeight = context.resources.getDimensionPixelSize(resid)
        }
    }

    // On-screen bounds of the view, moved up by the status bar height and grown by the padding
    private fun computeTargetRect(view: View, round: Float = 0f, square: Boolean = true): RectF {
        // With the defaults (round 0, square), a view at (100, 300) sized 200×50, with a status
        // bar of 60 and padding of 10, gives left 90, top 230, right 310 and bottom 300.
        val location = IntArray(2)
        view.getLocationOnScreen(location)

        val left = computeLeft(location, round, square)
        val top = computeTop(location, round, square)
        val right = computeRight(left, view.width, round, square)
        val bottom = computeBottom(top, view.height, round, square)

        return RectF(left, top, right, bottom)
    }

    private fun computeLeft(location: IntArray, round: Float, square: Boolean = false) = when {
        square -> location[0] - padding
        else -> location[0] - round / 2 - padding
    }

    private fun computeTop(location: IntArray, round: Float, square: Boolean = false) = when {
        square -> location[1] - statusBarHeight - round / 2 - padding
        else -> location[1] - statusBarHeight - padding
    }

    private fun computeRight(left: Float, width: Int, round: Float, square: Boolean = false) = when {
        // right and bottom build on the already padded left and top, so adding 2 * padding puts
        // the far edge padding beyond the view.
        square -> left + width + 2 * padding
        else -> left + width + round / 2 + padding
    }

    private fun computeBottom(top: Float, height: Int, round: Float, square: Boolean = false) = when {
        square -> top + height - round / 2 + 2 * padding
        else -> top + height + padding
    }
    //</editor-fold>
}
