package com.ebay.app.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.ebay.app.R;
import com.ebay.app.common.utils.ViewUtils;

/**
 * Starts vertical, and on its first pre-draw picks stacked or side-by-side layout from its
 * children's widths.
 */
public class MaterialButtonBar extends LinearLayout {

    private int unStackedHeight;

    public MaterialButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        registerPreDrawListener();
    }

    private void registerPreDrawListener() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                if (shouldStack()) {
                    stackButtons(getChildCount());
                } else {
                    unstackButtons(getChildCount());
                }

                // The listener removes itself, so the choice is made once; later width changes do
                // not re-run it. Returning false skips this frame so the rearranged bar draws
                // next.
                MaterialButtonBar.this.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    private boolean shouldStack() {
        // Example: width 400px, 40dp = 80px at density 2, so (400 − 80) / 2 = 160. Any visible
        // child wider than 160px stacks.
        int containerDividedWidth = (getWidth() - ViewUtils.dpToPx(getContext(), 40)) / 2;
        int childCount = getChildCount();
        int i = 0;
        while(i < childCount) {
            View child = getChildAt(i);
            // Stacking is chosen only while the bar is still vertical; an already horizontal bar
            // always unstacks.
            if(child.isShown() && child.getWidth() > containerDividedWidth && getOrientation() == VERTICAL) {
                return true;
            }
            i++;
        }
        return false;
    }

    private void stackButtons(int numberOfButtons) {
        getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setOrientation(VERTICAL);
        reorderButtons(numberOfButtons);
    }

    private void unstackButtons(int numberOfButtons) {
        // Needs layout params, so the bar must already be in a parent.
        getLayoutParams().height = getUnStackedHeight();
        setOrientation(HORIZONTAL);
        reorderButtons(numberOfButtons);
    }

    public int getUnStackedHeight() {
        // 0 means unset, so setUnStackedHeight(0) falls back to the dimension resource.
        if (unStackedHeight == 0) {
            unStackedHeight = getContext().getResources().getDimensionPixelSize(R.dimen.material_button_bar_height);
        }
        return unStackedHeight;
    }

    public void setUnStackedHeight(int unStackedHeight) {
        this.unStackedHeight = unStackedHeight;
    }

    /**
     * This is part of the hacky stuff that happens when you try and force two changes through a viewgroup.
     *
     * This view group needs to be able to change orientation from horizontal to vertical (and back again) based on the
     * width of its child views. If it contains two child views then we also want to change the order of these views as
     * well based on the orientation. This is what the code below does.
     *
     * Three views can also exist in this view, in which case the neutral and positive buttons are reordered based on
     * the orientation as well.
     */
    private void reorderButtons(int numberOfButtons) {
        // Only 2 or 3 children are reordered, and they are found by id; other counts only change
        // orientation.
        if (numberOfButtons == 2) {
            View doneButton = findViewById(R.id.done);
            removeView(doneButton);
            if (getOrientation() == VERTICAL) {
                // Vertical puts done first; horizontal puts it after the other button.
                addView(doneButton, 0);
            } else {
                addView(doneButton, 1);
            }
        } else if (numberOfButtons == 3) {
            View deleteButton = findViewById(R.id.dialog_button_neutral);
            View keepButton = findViewById(R.id.dialog_button_positive);
            removeView(deleteButton);
            removeView(keepButton);
            if (getOrientation() == VERTICAL) {
                // Vertical order is keep, delete, other; horizontal is other, delete, keep.
                addView(keepButton, 0);
                addView(deleteButton, 1);
            } else {
                addView(deleteButton, 1);
                addView(keepButton, 2);
            }
        }
    }
}
