/*
 * A full-screen overlay that holds one inflated tooltip bubble and places it next to an anchor
 * rectangle given by the caller. The anchor code read from attributes at construction picks,
 * through setAnchor and applyStyle, a background, a tinted shadow copy of it and the text padding.
 * The same code later drives the margin math in computeTopMargin and computeLeftMargin. showAt
 * writes into this view's layoutParams, so the view needs layout params before that call. It then
 * measures the bubble, sets its margins and requests a layout. Any click on the overlay hides it
 * and calls onDismiss.
 */
package com.ebay.app.common.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.ebay.app.R
import com.ebay.app.common.utils.AppInstance
import kotlinx.android.synthetic.main.tooltip_view.*
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import kotlin.math.max

/**
 * A view representing the tooltip.
 * It gets dismissed when it is clicked.
 *
 * onDismiss can be replaced to get notified when the tooltip is dismissed
 */
class TooltipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These are the only codes handled. Any other value leaves the style unset in setAnchor and
     * makes showAt throw IllegalStateException.
     */
    companion object {
        // values should correspond to the values in attrs.xml
        const val ANCHOR_LEFT_TOP = 0
        const val ANCHOR_RIGHT_TOP = 1
        const val ANCHOR_LEFT_BOTTOM = 2
        const val ANCHOR_RIGHT_BOTTOM = 3
        const val ANCHOR_TOP_RIGHT = 4
        const val ANCHOR_TOP_LEFT = 5
        const val ANCHOR_BOTTOM_RIGHT = 6
        const val ANCHOR_BOTTOM_LEFT = 7
    }

    /**
     * Inflated with attachToRoot false so that init adds it itself. It carries the
     * FrameLayout.LayoutParams that showAt casts and edits.
     */
    private val tooltip = LayoutInflater.from(context).inflate(R.layout.tooltip_view, this, false)

    /**
     * 0 for left:top, 1 for right:top
     */
    private var anchor: Int = 0
    private var text = ""

    /**
     * Called after every dismiss, whether it comes from a click or a direct call; the default does
     * nothing.
     */
    var onDismiss: () -> Unit = {}

    init {
        addView(tooltip)

        // Missing attributes fall back to anchor 0 (LEFT_TOP) and empty text.
        val a = context.obtainStyledAttributes(attrs, R.styleable.TooltipView)

        setAnchor(a?.getInt(R.styleable.TooltipView_anchor, 0) ?: 0)
        setText(a?.getString(R.styleable.TooltipView_text) ?: "")

        a.recycle()

        // consume touch events while the tooltip is shown
        isClickable = true
        setOnClickListener {
            dismiss()
        }
    }

    private fun setAnchor(anchor: Int) {
        this.anchor = anchor

        // The four dp values reach setPadding as left, top, right and bottom. The side with the
        // arrow gets 24 instead of 16: LEFT_TOP gets 24 on top, LEFT_BOTTOM on the bottom,
        // TOP_RIGHT on the right and TOP_LEFT on the left.
        when (anchor) {
            ANCHOR_LEFT_TOP -> {
                applyStyle(R.drawable.tooltip_left_top, 16, 24, 16, 16)
            }
            ANCHOR_RIGHT_TOP -> {
                applyStyle(R.drawable.tooltip_right_top, 16, 24, 16, 16)
            }
            ANCHOR_LEFT_BOTTOM -> {
                applyStyle(R.drawable.tooltip_left_bottom, 16, 16, 16, 24)
            }
            ANCHOR_RIGHT_BOTTOM -> {
                applyStyle(R.drawable.tooltip_right_bottom, 16, 16, 16, 24)
            }
            ANCHOR_TOP_RIGHT -> {
                applyStyle(R.drawable.tooltip_top_right, 16, 16, 24, 16)
            }
            ANCHOR_TOP_LEFT -> {
                applyStyle(R.drawable.tooltip_top_left, 24, 16, 16, 16)
            }
            ANCHOR_BOTTOM_RIGHT -> {
                applyStyle(R.drawable.tooltip_bottom_right, 16, 16, 24, 16)
            }
            ANCHOR_BOTTOM_LEFT -> {
                applyStyle(R.drawable.tooltip_bottom_left, 24, 16, 16, 16)
            }
        }
    }

    private fun setText(text: String) {
        this.text = text
        tooltipViewText.text = text
    }

    /**
     * Only hides the overlay; it stays in the hierarchy, so showAt can show it again.
     */
    fun dismiss() {
        visibility = View.GONE
        onDismiss()
    }

    /**
     * xPos and yPos are the anchor's top-left corner, and the sizes are its width and height. They
     * are used directly as margins within this overlay.
     */
    fun showAt(xPos: Int, yPos: Int, xAnchorSize: Int, yAnchorSize: Int) {
        // fill the whole screen
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT

        visibility = View.VISIBLE

        // the tooltip is initially hidden and we need to know the actual dimensions for measurement
        tooltip.measure(
                MeasureSpec.makeMeasureSpec(tooltip.layoutParams.width, MeasureSpec.EXACTLY),
                MeasureSpec.UNSPECIFIED
        )
        // Margins are computed after measure because the bottom-anchored cases subtract
        // measuredHeight.
        val params = tooltip.layoutParams as FrameLayout.LayoutParams
        params.topMargin = computeTopMargin(yPos, yAnchorSize)
        params.leftMargin = computeLeftMargin(xPos, xAnchorSize)

        // this is needed because we have a hidden view with no dimensions and it must be notified of changes
        requestLayout()
    }

    private fun applyStyle(
        bgId: Int,
        anchorVerticalOffsetDp: Int,
        anchorHorizontalOffsetDp: Int,
        textVerticalOffsetDp: Int,
        textHorizontalOffsetDp: Int
    ) {
        // the tooltip background
        tooltipViewTooltip.setBackgroundResource(bgId)
        // a tinted copy of the same background for the shadow
        tooltipViewTooltipShadow.background = loadTintedDrawable(bgId, R.color.iconEnabledLightBackground)
        setTextPadding(
            anchorVerticalOffsetDp,
            anchorHorizontalOffsetDp,
            textVerticalOffsetDp,
            textHorizontalOffsetDp
        )
    }

    private fun loadTintedDrawable(bgId: Int, colorId: Int): Drawable {
        val d = AppInstance.getInstance().getDrawable(bgId)
        // A colorId of 0 returns the drawable untinted.
        if (colorId != 0) {
            d.setTint(context.resources.getColor(colorId))
        }
        return d
    }

    /**
     * Depending on what anchor preference is passed for the tooltip, there are different paddings on the text
     */
    private fun setTextPadding(topDp: Int, startDp: Int, bottomDp: Int, endDp: Int) {
        val text = tooltipViewText
        val ctx = text.context
        // dip converts each dp value to pixels before it is applied.
        text.setPadding(ctx.dip(topDp), ctx.dip(startDp), ctx.dip(bottomDp), ctx.dip(endDp))
    }


    /**
     * Returns the bubble's left edge, never below 0. For example, LEFT_TOP with anchorXPos 100,
     * width 40 and density 1 gives the anchor centre 120 minus 21, which is 99. RIGHT_TOP and
     * RIGHT_BOTTOM subtract tooltip_width from the anchor centre and then add 35dp. TOP_LEFT and
     * BOTTOM_LEFT start the bubble at the anchor's right edge. TOP_RIGHT and BOTTOM_RIGHT end the
     * bubble tooltip_width left of the anchor's x.
     */
    private fun computeLeftMargin(anchorXPos: Int, anchorWidth: Int): Int {
        return when (anchor) {
            ANCHOR_LEFT_TOP, ANCHOR_LEFT_BOTTOM -> with(anchorXPos + anchorWidth / 2) {
                max(
                    0, this - this@TooltipView.context.dip(21)
                )
            }
            ANCHOR_RIGHT_TOP, ANCHOR_RIGHT_BOTTOM -> with(anchorXPos - this.context.dimen(R.dimen.tooltip_width) + anchorWidth / 2) {
                max(0, this + this@TooltipView.context.dip(35))
            }
            ANCHOR_TOP_LEFT, ANCHOR_BOTTOM_LEFT -> max(0, anchorXPos + anchorWidth)
            ANCHOR_TOP_RIGHT, ANCHOR_BOTTOM_RIGHT -> max(0, anchorXPos - this.context.dimen(R.dimen.tooltip_width))
            else -> throw IllegalStateException("Unknown anchor specification for the tooltip view.")
        }
    }

    /**
     * LEFT_TOP and RIGHT_TOP place the bubble 4dp below the anchor without clamping. LEFT_BOTTOM
     * and RIGHT_BOTTOM place it 4dp above, using the measured height. For example, with anchorYPos
     * 500, measuredHeight 120 and density 2, the result is 500 - 120 - 8 = 372. The side anchors
     * line up the anchor's vertical centre with a point 35dp from the bubble's top for TOP_
     * variants, or from its bottom for BOTTOM_ variants.
     */
    private fun computeTopMargin(anchorYPos: Int, anchorHeight: Int): Int {
        return when (anchor) {
            ANCHOR_LEFT_TOP, ANCHOR_RIGHT_TOP -> anchorYPos + anchorHeight + this.context.dip(4)
            ANCHOR_LEFT_BOTTOM, ANCHOR_RIGHT_BOTTOM -> max(
                0,
                (anchorYPos - tooltip.measuredHeight - this.context.dip(4))
            )
            ANCHOR_TOP_RIGHT, ANCHOR_TOP_LEFT -> max(
                0,
                anchorYPos + anchorHeight / 2 - this.context.dip(35)
            )
            ANCHOR_BOTTOM_RIGHT, ANCHOR_BOTTOM_LEFT -> max(
                0,
                anchorYPos - tooltip.measuredHeight + anchorHeight / 2 + this.context.dip(35)
            )
            else -> throw IllegalStateException("Unknown anchor specification for the tooltip view.")
        }
    }
}
