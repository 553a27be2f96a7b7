/*
 * A ScrollView whose top padding leaves the screen area above its content clear, so that a view
 * beneath can show through there. Touches that land in that still-visible padding, and every
 * release, are posted on the default EventBus as TouchEvents, which AdDetailsImagePager replays
 * into its pager. During a move in that area, the gesture locks to one axis once movement reaches
 * 10 pixels, and the other coordinate is then pinned to the down position. Scroll changes go to a
 * weakly held listener, and focus requests from embedded AdDisplay views are ignored.
 */
package com.ebay.app.common.adDetails.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import androidx.core.view.MotionEventCompat;

import com.ebay.app.common.adDetails.events.TouchEvent;
import com.ebay.app.common.utils.StatusBarHeightUtil;
import com.ebay.app.sponsoredAd.googleAd.view.AdDisplay;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class AdDetailsScrollView extends ScrollView {

    public enum ScrollDirection {
        NONE,
        VERTICAL,
        HORIZONTAL
    }

    private float downX;
    private float downY;
    private ScrollDirection scrollDirection = ScrollDirection.NONE;
    /**
     * Held weakly, so the view never keeps the listener alive. The caller must keep its own
     * reference, or the callbacks stop.
     */
    private WeakReference<OnScrollChangeListener> scrollListener = new WeakReference<OnScrollChangeListener>(null);
    private final int topPaddingOffset;
    private final DisplayMetrics displayMetrics;

    public AdDetailsScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdDetailsScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        topPaddingOffset = StatusBarHeightUtil.getInstance().getHeightWithToolbar(getResources().getConfiguration());
        displayMetrics = context.getResources().getDisplayMetrics();
        // The top padding is set once, at construction.
        applyTopPadding();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Ignore focus requests from an embedded ad view
        if (!isGoogleAdView(focused)) {
            super.requestChildFocus(child, focused);
        }
    }

    private boolean isGoogleAdView(View child) {
        return child instanceof AdDisplay;
    }

    @Override
    public boolean onTouchEvent(MotionEvent eve) {
        // True while the touch lies in the part of the top padding still on screen. For example,
        // with padding 800 and scrollY 300, the limit is 500, so y=450 overlaps. Once scrollY
        // reaches 800, the limit is 0 and no touch overlaps.
        boolean overlapping = eve.getY() < Math.max(0, getPaddingTop() - getScrollY());
        if (eve.getAction() == MotionEvent.ACTION_DOWN) {
            resetGesture();
            recordDownPosition(eve);
        }
        if (eve.getAction() == MotionEvent.ACTION_MOVE) {
            // An axis is chosen only while none is set and the touch overlaps. Once locked, the
            // coordinates stay pinned until the gesture ends, wherever the finger moves.
            switch (scrollDirection) {
                case NONE:
                    if (overlapping) {
                        updateScrollDirection(eve);
                    }
                    break;
                case VERTICAL:
                    // Pinning x to the down position removes sideways motion from both the posted
                    // event and the scroll.
                    eve.setLocation(downX, eve.getY());
                    break;
                case HORIZONTAL:
                    eve.setLocation(eve.getX(), downY);
                    break;
            }
        }
        if (eve.getAction() == MotionEvent.ACTION_UP) {
            resetGesture();
        }

        int actionMasked = MotionEventCompat.getActionMasked(eve);
        // A release is always posted, so the receiver sees the gesture end even if the finger left
        // the padded area.
        if (overlapping || actionMasked == MotionEvent.ACTION_UP) {
            EventBus.getDefault().post(new TouchEvent(eve));
        }
        // The superclass receives the event after any coordinate pinning above.
        return super.onTouchEvent(eve);
    }

    private void resetGesture() {
        downX = 0;
        downY = 0;
        scrollDirection = ScrollDirection.NONE;
    }

    private void recordDownPosition(MotionEvent eve) {
        downX = eve.getX();
        downY = eve.getY();
    }

    private void updateScrollDirection(MotionEvent eve) {
        float absoluteXDelta = Math.abs(downX - eve.getX());
        float absoluteYDelta = Math.abs(downY - eve.getY());
        // Distances are in pixels, and horizontal is checked first. For example, deltas of x=12
        // and y=30 lock the gesture to HORIZONTAL, while deltas under 10 on both axes leave it at
        // NONE.
        if (absoluteXDelta >= 10) {
                scrollDirection = ScrollDirection.HORIZONTAL;
            } else if (absoluteYDelta >= 10) {
                scrollDirection = ScrollDirection.VERTICAL;
            }
        }

    public interface OnScrollChangeListener {
        void onScrollChanged(AdDetailsScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener scrollListener) {
        this.scrollListener = new WeakReference<>(scrollListener);
    }

    protected int getTopPadding() {
        // The screen width minus the status bar and toolbar height. For example, a width of 1080
        // and an offset of 250 give a padding of 830.
        return displayMetrics.widthPixels - topPaddingOffset;
    }

    private void applyTopPadding() {
        setPadding(getPaddingLeft(), getTopPadding(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        OnScrollChangeListener listener = scrollListener.get();
        if (listener != null)
            listener.onScrollChanged(this, l, t, oldl, oldt);
    }

}
