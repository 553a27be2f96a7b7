/*
 * Draws a dimmed fill over its whole area and then clears a rectangle given to highlight, so
 * whatever lies beneath shows through that spot. The fill color comes from a color resource, and
 * the hole is drawn with the same paint switched to the CLEAR transfer mode.
 */
package com.ebay.app.common.views.tooltip

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.ebay.app.R

/**
 * This view type dims the entire view floor and punches a hole in it.
 */
class HighlightingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    private var highlightRect = RectF()
    private var radius: Float = 0f
    private var cornerRadius: Float = 0f
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val clearMode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

    init {
        // A software layer lets the CLEAR mode in onDraw leave transparent pixels in this view's
        // dimmed fill.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        // A FrameLayout without a background skips onDraw unless told otherwise.
        setWillNotDraw(false)

        paint.color = ContextCompat.getColor(context, R.color.toolTipDialogBackground)
        paint.style = Paint.Style.FILL
    }

    /**
     * Keeps the given rectangle by reference, resets radius so onDraw cuts a rectangle, and posts
     * a redraw, which may be called from any thread.
     */
    fun highlight(rect: RectF, cornerRadius: Float) {
        this.highlightRect = rect
        this.radius = 0f
        this.cornerRadius = cornerRadius
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The paint still holds CLEAR from the previous frame, so it is reset here; otherwise the
        // dim fill would erase itself.
        paint.xfermode = null
        canvas.drawPaint(paint)
        paint.xfermode = clearMode

        if (radius == 0f) {
            canvas.drawRect(highlightRect, paint)
        } else {
            canvas.drawCircle(highlightRect.left + radius, highlightRect.top + radius, radius, paint)
        }
    }
}
