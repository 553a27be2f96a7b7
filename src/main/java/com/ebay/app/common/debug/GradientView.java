package com.ebay.app.common.debug;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ebay.app.R;

/**
 * This is a simple View with a gradient background that sits on top of the debug log
 * to make it easier to read.
 * It also fires off a TouchEvent for all touch events to the eventbus in order
 * to be captured outside of the overlay.
 */
public class GradientView extends View {
    public GradientView(Context context) {
        this(context, null);
    }

    public GradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.debug_scroller_gradient);
    }

    /**
     * Returning false on ACTION_DOWN means this view gets no further events of that gesture. Each
     * touch therefore produces only its first event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        org.greenrobot.eventbus.EventBus.getDefault().post(new TouchEvent(event));
        return false;
    }
}
