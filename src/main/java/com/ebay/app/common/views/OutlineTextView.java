/*
 * Draws the text twice per frame: first as a black stroked outline, then filled in the text's own
 * colour on top. It does this by changing the shared text paint and the text colour around two
 * calls to the base onDraw.
 */
package com.ebay.app.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView whose text is drawn with a dark outline, so it stays readable over any background.
 */
public class OutlineTextView extends AppCompatTextView {

    private static final float OUTLINE_WIDTH = 4f;

    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saved before it is overwritten, so the second pass can restore the real colour.
        int textColor = getCurrentTextColor();
        Paint paint = getPaint();
        paint.setStyle(Paint.Style.STROKE);
        // Width in pixels, not scaled by density; only the outer half of the stroke stays visible,
        // because the fill pass covers the inner half.
        paint.setStrokeWidth(OUTLINE_WIDTH);
        setTextColor(Color.BLACK);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // Restoring the colour here also keeps getCurrentTextColor correct for later reads.
        setTextColor(textColor);
        super.onDraw(canvas);
    }
}
