package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A bar at the bottom of the ad page that slides up into view. shouldShow is the subclass's own
 * flag that it keeps across recreation.
 */
public class AnimatedSlideLayout extends LinearLayout {

    protected boolean shouldShow;

    public AnimatedSlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedSlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isHidden() {
        return getVisibility() != VISIBLE;
    }

    /**
     * Shows the bar at once.
     */
    public void show() {
        animate().cancel();
        setTranslationY(0);
        setVisibility(VISIBLE);
    }

    /**
     * Shows the bar sliding up from below over the given time.
     */
    public void animateIn(long durationMillis) {
        setVisibility(VISIBLE);
        float start = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().density * 64;
        setTranslationY(start);
        animate().translationY(0).setDuration(durationMillis).start();
    }
}
