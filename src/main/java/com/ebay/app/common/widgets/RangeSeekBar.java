/*
 * Keeps a selected sub-range inside minValue and maxValue and draws it as a track with two round
 * thumbs. A touch picks the nearer thumb and drags it, with valueToX and xToValue converting
 * between values and x positions. While minValue is at most maxValue, the setters keep minValue ≤
 * minSelectedValue ≤ maxSelectedValue ≤ maxValue. The listener hears only of changes made by
 * touch, never of those made through the setters.
 */
package com.ebay.app.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range of whole numbers between a minimum and a maximum.
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangedListener {
        void onRangeChanged(int newMinValue, int newMaxValue);
    }

    /**
     * Values of pressedThumb; THUMB_NONE means no drag is in progress, and moveThumb then changes
     * nothing.
     */
    private static final int THUMB_NONE = 0;
    private static final int THUMB_MIN = 1;
    private static final int THUMB_MAX = 2;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp in pixels; it also sets the view's height and the inset at each end of the track.
     */
    private final float thumbRadius;

    private int minValue = 0;
    private int maxValue = 100;
    private int minSelectedValue = 0;
    private int maxSelectedValue = 100;
    private int pressedThumb = THUMB_NONE;
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        float line = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        linePaint.setColor(0xFFBDBDBD);
        linePaint.setStrokeWidth(line);
        rangePaint.setColor(0xFF43A047);
        rangePaint.setStrokeWidth(line * 2);
        thumbPaint.setColor(0xFF2E7D32);
    }

    public void setRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int value) {
        minValue = value;
        minSelectedValue = clamp(minSelectedValue);
        // Example: with 0–100 and a selection of 20–80, setMinValue(90) clamps both ends to 90,
        // giving a selection of 90–90.
        maxSelectedValue = Math.max(minSelectedValue, clamp(maxSelectedValue));
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int value) {
        maxValue = value;
        maxSelectedValue = clamp(maxSelectedValue);
        // Mirrors setMinValue: the max end is clamped first, and the min end may not rise above
        // it.
        minSelectedValue = Math.min(maxSelectedValue, clamp(minSelectedValue));
        invalidate();
    }

    public int getMinSelectedValue() {
        return minSelectedValue;
    }

    public void setMinSelectedValue(int value) {
        // Capped at the max thumb, so the thumbs can meet but never cross; setMaxSelectedValue
        // floors at the min thumb in the same way.
        minSelectedValue = Math.min(clamp(value), maxSelectedValue);
        invalidate();
    }

    public int getMaxSelectedValue() {
        return maxSelectedValue;
    }

    public void setMaxSelectedValue(int value) {
        maxSelectedValue = Math.max(clamp(value), minSelectedValue);
        invalidate();
    }

    private int clamp(int value) {
        // If minValue exceeds maxValue, every value clamps to minValue.
        return Math.max(minValue, Math.min(maxValue, value));
    }

    private float valueToX(int value) {
        // The track is shortened by one thumb radius at each end, so a thumb at either extreme
        // stays inside the padding.
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // Equal bounds give a fraction of 0, avoiding a division by zero. Example: width 300, no
        // padding and radius 10 give a 280 px track, so 50 of 0–100 maps to x = 10 + 0.5 × 280 =
        // 150.
        float fraction = maxValue == minValue ? 0f : (value - minValue) / (float) (maxValue - minValue);
        return getPaddingLeft() + thumbRadius + fraction * width;
    }

    private int xToValue(float x) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // The inverse of valueToX; a zero or negative track width, as before layout, maps every x
        // to minValue.
        float fraction = width <= 0 ? 0f : (x - getPaddingLeft() - thumbRadius) / width;
        fraction = Math.max(0f, Math.min(1f, fraction));
        // Rounded to the nearest whole value, so x = 150 in the example above maps back to 50.
        return minValue + Math.round(fraction * (maxValue - minValue));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the thumb diameter plus vertical padding, and resolveSize lets the
        // parent's spec cap it or replace it; the width takes the parent's size or the suggested
        // minimum.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        // Drawing order matters: the full track first, then the selected segment over it, then the
        // thumbs on top.
        canvas.drawLine(valueToX(minValue), y, valueToX(maxValue), y, linePaint);
        float minX = valueToX(minSelectedValue);
        float maxX = valueToX(maxSelectedValue);
        canvas.drawLine(minX, y, maxX, y, rangePaint);
        canvas.drawCircle(minX, y, thumbRadius, thumbPaint);
        canvas.drawCircle(maxX, y, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the event for other views.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - valueToX(minSelectedValue));
                float toMax = Math.abs(x - valueToX(maxSelectedValue));
                // The nearer thumb wins; when the distances tie, as with both thumbs on one value,
                // a touch right of them takes the max thumb and any other takes the min thumb, so
                // the pair can be pulled apart in either direction.
                pressedThumb = toMin <= toMax && !(toMin == toMax && x > valueToX(maxSelectedValue)) ? THUMB_MIN : THUMB_MAX;
                // Stops a scrolling parent from taking over the drag; this is released on up or
                // cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // The chosen thumb jumps to the touch point at once.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied before the thumb is released.
                moveThumb(x);
                pressedThumb = THUMB_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveThumb(float x) {
        // The old values are kept so the listener fires only on a real change; moves that round to
        // the same values stay silent.
        int oldMin = minSelectedValue;
        int oldMax = maxSelectedValue;
        if (pressedThumb == THUMB_MIN) {
            setMinSelectedValue(xToValue(x));
        } else if (pressedThumb == THUMB_MAX) {
            setMaxSelectedValue(xToValue(x));
        }
        if (listener != null && (oldMin != minSelectedValue || oldMax != maxSelectedValue)) {
            listener.onRangeChanged(minSelectedValue, maxSelectedValue);
        }
    }
}
