/*
 * Clips the image to an oval matching the view's bounds through an outline provider. When the
 * border colour has any alpha, it also strokes an oval ring just inside that edge after the image
 * is drawn.
 */
package com.ebay.app.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view clipped to a circle (an oval in a view that is not square), as for profile
 * pictures.
 */
public class RoundedImageView extends AppCompatImageView {

    /**
     * Its colour also switches the ring on or off; the constructor sets it to transparent, so no
     * ring is drawn at first.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The size is read each time the outline is requested, so the oval follows the
                // current width and height.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Without this the outline would only shape shadows, and the image would not be clipped.
        setClipToOutline(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 2 dp converted to pixels, for example 4 px at density 2.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.TRANSPARENT);
    }

    public int getBorderColor() {
        return borderPaint.getColor();
    }

    /** Colour of the ring drawn along the edge of the circle; transparent draws none. */
    public void setBorderColor(int borderColor) {
        borderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only full transparency is tested, so a partly transparent colour still draws a ring.
        if (Color.alpha(borderPaint.getColor()) != 0) {
            // A stroke is centred on its path, so insetting by half its width keeps the whole ring
            // inside the clipped oval; a 4 px stroke, for example, gives a 2 px inset.
            float inset = borderPaint.getStrokeWidth() / 2;
            canvas.drawOval(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}
