/*
 * While squared, forces the height measure spec to equal the width; otherwise it measures as a
 * plain FrameLayout.
 */
package com.ebay.app.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, once squared, is as tall as it is wide.
 */
public class SquarableFrameLayout extends FrameLayout {

    private boolean squared;

    public SquarableFrameLayout(Context context) {
        super(context);
    }

    public SquarableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquarableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSquared(boolean squared) {
        // Only a real change requests a layout, so repeated calls with the same value cost
        // nothing.
        if (this.squared != squared) {
            this.squared = squared;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (squared) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The parent's height spec is ignored: a 360 px width spec gives an exact 360 px
            // height, and the children are measured against that.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
