package com.ebay.app.sponsoredAd.views;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.events.TouchEvent;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.core.logging.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * FrameLayout that simulates clicks of its child views on behalf of its parent
 * container that is passing it all touch events
 */

public class SponsoredAdTouchLayout extends FrameLayout {
    /**
     * Shared Logger tag for warnings from this view.
     */
    private static final String logTag = Logger.tagFor(SponsoredAdTouchLayout.class);


    /** Last touch target found among the children */
    private View touchTargetView;
    private View containerView;
    private float offsetX = 0;
    private float offsetY = 0;
    private boolean adClickable = false;

    /** Touch listener handling touch events passed in through the event bus */
    private OnTouchListener touchListener = new View.OnTouchListener() {
        private float downX;
        private float downY;
        private float slop = ViewUtils.dpToPx(AppInstance.getInstance(), 5);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!adClickable) return false;

            // The target is looked up again on every event, so offsetX and offsetY always reflect
            // the latest search.
            View target = findTouchTarget(SponsoredAdTouchLayout.this);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float upX = event.getX();
                    float upY = event.getY();

                    // A click fires only when the up position lies within slop (5dp) of the down
                    // position on both axes. For example, a 3px move is a click if 5dp is 10px.
                    if (isWithinSlop(downX, upX, downY, upY) && target != null) {
                        target.performClick();
                    }
                    break;
            }

            if (target != null) {
                // This local shadows the field. It adds the container's current translation to the
                // top of the last visited group.
                float offsetY = getContainerTranslationY() + SponsoredAdTouchLayout.this.offsetY;

                // The event is moved into the target's coordinates and then moved back, because
                // the same MotionEvent object is still used by its sender afterwards.
                event.offsetLocation(-offsetX, -offsetY);
                target.onTouchEvent(event);
                event.offsetLocation(offsetX, offsetY);
            }

            // onEvent ignores this result.
            return false;
        }

        private boolean isWithinSlop(float downX, float upX, float downY, float upY) {
            float diffX = Math.abs(downX - upX);
            float diffY = Math.abs(downY - upY);
            return !(diffX > slop || diffY > slop);
        }
    };

    public SponsoredAdTouchLayout(Context context) {
        super(context);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        EventBus eventBus = EventBus.getDefault();

        if (visibility == VISIBLE) {
            // Only receive touch events while the window is visible
            if (!eventBus.isRegistered(this)) {
                // The isRegistered check avoids registering twice when visibility reports VISIBLE
                // again.
                eventBus.register(this);
            }
        } else {
            // Any state other than VISIBLE stops delivery, including INVISIBLE as well as GONE.
            eventBus.unregister(this);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TouchEvent e) {
        MotionEvent event = e.getMotionEvent();

        if (touchListener != null && isAttachedToWindow()) {
            // If forwarding throws IllegalArgumentException, it is logged and that event is
            // dropped.
            try {
                touchListener.onTouch(this, event);
            } catch (IllegalArgumentException ex) {
                Logger.logWarning(logTag, "Error passing touch event");
            }
        }
    }

    /**
     * Follows the first child of each view group until a view without children is found.
     * Records the offset of the last visited group and stores the found view as the touch target.
     * @param current - the current view whose type is being examined
     * @return target view that can handle touch events, or the previous target if this layout has no children
     */
    private View findTouchTarget(View current) {
        // This tests the children of this layout, not of current. With none, the previous target
        // is returned unchanged.
        if (getChildCount() > 0) {
            if (current instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) current;
                // The offsets are overwritten, not summed, so only the last group visited counts.
                offsetX = group.getLeft();
                offsetY = group.getTop();
                if (group.getChildCount() > 0) return findTouchTarget(group.getChildAt(0));
                else touchTargetView = current;
            } else {
                touchTargetView = current;
            }
        }

        return touchTargetView;
    }

    /**
     * Gets current translation Y of the container if available
     * @return 0f if unavailable. Else current Y translation
     */
    private float getContainerTranslationY() {
        if (containerView == null) {
            // Once found, the container is cached. If it is not found, the parent chain is
            // searched again on each call.
            containerView = findContainer(this);
        }

        return containerView != null ? containerView.getTranslationY() : 0f;
    }

    /**
     * Finds the image container, starting with the given view and walking up its parents
     * @param view current view being inspected
     * @return null if not found. Otherwise, the container
     */
    private View findContainer(View view) {
        if (view.getId() == R.id.vip_image_container) return view;
        else if (view.getParent() instanceof View) {
            return findContainer((View) view.getParent());
        }

        return null;
    }

    /**
     * Resets the touch target and offsets so they will be recalculated
     */
    public void reset() {
        // The next event runs a new search and sets these again.
        touchTargetView = null;
        offsetX = 0;
        offsetY = 0;
    }

    public void setAdClickable(boolean isClickable) {
        this.adClickable = isClickable;
    }
}
