/*
 * Caps the height a LinearLayout measures itself to by rewriting the height measure spec before
 * the normal measuring runs; the width spec passes through untouched.
 */
package com.ebay.app.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that is never measured taller than its max height. A negative max height (the
 * default, -1) sets no limit.
 */
public class MaxHeightLinearLayout extends LinearLayout {

    private int maxHeight = -1;

    public MaxHeightLinearLayout(Context context) {
        super(context);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // Asks for a new measure pass so that the new cap takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight >= 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            int mode = View.MeasureSpec.getMode(heightMeasureSpec);
            // With no size from the parent the cap alone is used; otherwise the smaller of the two
            // wins. For example, a max height of 300 with a parent spec of 500 gives 300, and a
            // parent spec of 200 gives 200.
            int limit = mode == View.MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(size, maxHeight);
            // AT_MOST lets shorter content stay short; even an EXACTLY spec from the parent
            // becomes AT_MOST, so the layout can end up smaller than the parent asked for.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(limit, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
