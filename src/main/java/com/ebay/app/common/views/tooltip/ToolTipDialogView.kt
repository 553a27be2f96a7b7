/*
 * Inflates a tooltip layout with a title, description, button and triangle pointer, and places it
 * next to a target rectangle by setting margins. Its starting texts, anchor and distance come from
 * XML attributes, and the text properties write straight into their TextViews. showAt makes the
 * view visible, works out the dialog's top-left corner from the anchor, then the pointer's offset
 * inside the dialog, and applies both as margins before requesting layout. The view and its
 * triangle must both have FrameLayout layout params, or the casts fail.
 */
package com.ebay.app.common.views.tooltip

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.ebay.app.R
import com.ebay.app.common.utils.extensions.getDimensionPixelSize

class ToolTipDialogView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Only ANCHOR_LEFT and ANCHOR_RIGHT are handled; any other value makes showAt throw
     * IllegalStateException.
     */
    private var anchor: Int = 0

    /**
     * The empty initial value does not run the setter, and init assigns only after inflating, so
     * findViewById finds the TextView.
     */
    var titleText: String = ""
        set(text) {
            field = text
            findViewById<TextView>(R.id.tooltipViewTitleText).text = text
        }

    var descriptionText: String = ""
        set(text) {
            field = text
            findViewById<TextView>(R.id.tooltipViewDescriptionText).text = text
        }

    var buttonText: String = ""
        set(text) {
            field = text
            findViewById<TextView>(R.id.tooltipViewButton).text = text
        }

    /**
     * Gap in pixels added below the target's top for the dialog and used as the triangle's top
     * margin; read from XML as a dimension and truncated to Int.
     */
    var toolTipDistance: Int = 0

    init {
        View.inflate(context, R.layout.tooltip_dialog_view, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ToolTipDialogView)

        anchor = typedArray?.getInt(4, ANCHOR_LEFT) ?: ANCHOR_LEFT
        titleText = typedArray?.getString(3) ?: ""
        descriptionText = typedArray?.getString(1) ?: ""
        buttonText = typedArray?.getString(0) ?: ""
        toolTipDistance = typedArray?.getDimension(2, 0f)?.toInt() ?: 0

        // Recycled after every read, since the attribute array must not be used after recycling.
        typedArray.recycle()
    }

    fun showAt(targetStartX: Int, targetStartY: Int, targetWidth: Int, targetHeight: Int, anchor: Int) {
        visibility = View.VISIBLE

        // Replaces the XML anchor, so the compute helpers below use this call's value.
        this.anchor = anchor

        val toolTipViewStartY = computeTopMargin(targetStartY, targetHeight)
        val toolTipViewStartX = computeHorizontalPosition(targetStartX, targetWidth)
        val toolTipViewDistance = computeTooltipDistance(targetStartY, targetHeight)
        // Needs the dialog's left edge, so it runs after computeHorizontalPosition.
        val triangleStartX = computeTriangleOffset(targetStartX, targetWidth, toolTipViewStartX)

        applyDialogMargins(toolTipViewStartY, toolTipViewStartX)
        applyTriangleMargins(toolTipViewDistance, triangleStartX)

        requestLayout()
    }

    private fun computeHorizontalPosition(targetStartX: Int, targetWidth: Int): Int {
        return when (anchor) {
            ANCHOR_LEFT -> targetStartX
            // Right-aligns the dialog with the target: a target at x 100 with width 200 and a
            // tooltip width of 300 gives 100 + 200 - 300 = 0.
            ANCHOR_RIGHT -> targetStartX + targetWidth - getDimensionPixelSize(R.dimen.tooltip_width)
            else -> throw IllegalStateException("Unknown anchor specification for the tooltip dialog view.")
        }
    }

    private fun computeTopMargin(targetStartY: Int, targetHeight: Int) =
        when (anchor) {
            ANCHOR_LEFT,
            ANCHOR_RIGHT -> targetStartY + toolTipDistance
            else -> throw IllegalStateException("Unknown anchor specification for the tooltip dialog view.")
        }

    private fun computeTooltipDistance(targetStartY: Int, targetHeight: Int): Int {
        return when (anchor) {
            ANCHOR_LEFT,
            ANCHOR_RIGHT -> toolTipDistance
            else -> throw IllegalStateException("Unknown anchor specification for the tooltip view.")
        }
    }

    private fun computeTriangleOffset(targetStartX: Int, targetWidth: Int, toolTipViewStartPointX: Int): Int {
        // Both branches give the target's centre minus half the triangle width, measured from the
        // dialog's left edge: target x 100, width 200, dialog x 0, triangle width 20 gives 100 +
        // 100 - 10 = 190.
        return if (toolTipViewStartPointX < targetStartX) {
            (targetStartX - toolTipViewStartPointX) + (targetWidth / 2) - getDimensionPixelSize(
                R.dimen.tooltip_triangle_width
            ) / 2
        } else {
            ((targetWidth / 2) - (toolTipViewStartPointX - targetStartX)) - getDimensionPixelSize(R.dimen.tooltip_triangle_width) / 2
        }
    }

    private fun applyDialogMargins(toolTipViewStartY: Int, toolTipViewStartX: Int) {
        (layoutParams as LayoutParams).apply {
            topMargin = toolTipViewStartY
            leftMargin = toolTipViewStartX
        }
    }

    private fun applyTriangleMargins(toolTipViewDistance: Int, triangleStartX: Int) {
        // Both handled anchors draw the pointer in its top position.
        when (anchor) {
            ANCHOR_LEFT,
            ANCHOR_RIGHT -> findViewById<TriangleShapeView>(R.id.tooltipTriangle).setPosition(TriangleShapeView.POSITION_TOP)
            else -> findViewById<TriangleShapeView>(R.id.tooltipTriangle).setPosition(TriangleShapeView.POSITION_BOTTOM)
        }

        (findViewById<TriangleShapeView>(R.id.tooltipTriangle).layoutParams as LayoutParams)
            .apply {
                // The same distance that was added to the dialog's top margin, applied inside the
                // dialog.
                topMargin = toolTipViewDistance
                leftMargin = triangleStartX
            }
    }

    companion object {
        /**
         * Values for the anchor XML attribute and for showAt's anchor argument.
         */
        const val ANCHOR_RIGHT = 1
        const val ANCHOR_LEFT = 0
    }
}
