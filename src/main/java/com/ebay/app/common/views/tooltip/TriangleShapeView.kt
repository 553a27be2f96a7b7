/*
 * Draws a filled triangle that spans the whole view and points toward one of four sides, set by an
 * XML attribute or by setPosition. onDraw rebuilds one reused Path on every frame from the current
 * width and height, so the shape follows the view's size. The fill color comes only from XML.
 */
package com.ebay.app.common.views.tooltip

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.ebay.app.R

class TriangleShapeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path: Path = Path()
    /**
     * One of the POSITION_ constants; any other value is drawn as POSITION_TOP.
     */
    private var position: Int = POSITION_TOP

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TriangleShapeView)
        val triangleColor: Int

        position = typedArray?.getInt(1, POSITION_TOP) ?: POSITION_TOP
        triangleColor = typedArray?.getColor(0, 0) ?: 0

        typedArray.recycle()
        paint.color = triangleColor
    }

    fun setPosition(position: Int) {
        this.position = position
        // The direction can be changed from any thread; the path is rebuilt on the next draw.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width.toFloat()
        val height = height.toFloat()

        // Reset drops the previous frame's outline, otherwise each draw would add another triangle
        // to the same path.
        path.reset()
        when (position) {
            POSITION_TOP -> drawUpTriangle(width, height)
            POSITION_RIGHT -> drawRightTriangle(width, height)
            POSITION_BOTTOM -> drawDownTriangle(width, height)
            POSITION_LEFT -> drawLeftTriangle(width, height)
            else -> drawUpTriangle(width, height)
        }
        path.close()
        canvas.drawPath(path, paint)
    }

    private fun drawUpTriangle(width: Float, height: Float) {
        // Apex at the top middle, base along the bottom edge: a 20 by 10 view gives the points
        // (0,10), (10,0) and (20,10).
        path.moveTo(0f, height)
        path.lineTo(width / 2, 0f)
        path.lineTo(width, height)
        path.lineTo(0f, height)
    }

    private fun drawRightTriangle(width: Float, height: Float) {
        path.moveTo(0f, 0f)
        // Apex at the middle of the right edge, base along the left edge.
        path.lineTo(width, height / 2)
        path.lineTo(0f, height)
        path.lineTo(0f, 0f)
    }

    private fun drawDownTriangle(width: Float, height: Float) {
        path.moveTo(0f, 0f)
        path.lineTo(width, 0f)
        // Apex at the bottom middle, base along the top edge.
        path.lineTo(width / 2, height)
        path.lineTo(0f, 0f)
    }

    private fun drawLeftTriangle(width: Float, height: Float) {
        path.moveTo(width, 0f)
        path.lineTo(width, height)
        // Apex at the middle of the left edge, base along the right edge.
        path.lineTo(0f, height / 2)
        path.lineTo(width, 0f)
    }

    companion object {
        const val POSITION_TOP = 0
        const val POSITION_RIGHT = 1
        const val POSITION_BOTTOM = 2
        const val POSITION_LEFT = 3
    }
}
