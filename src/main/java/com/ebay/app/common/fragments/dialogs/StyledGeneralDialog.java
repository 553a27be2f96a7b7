package com.ebay.app.common.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ebay.app.R;

/**
 * A configurable version of the General dialog
 */
public abstract class StyledGeneralDialog extends BaseDialogFragment {

    /** The title text */
    protected TextView titleView;
    /** The message text */
    protected TextView messageView;
    /** The dialog container that can have other elements added to it */
    protected FrameLayout container;
    /** The positive button */
    protected Button positiveButton;
    /** The negative button */
    protected Button negativeButton;
    /** The neutral button */
    protected Button neutralButton;
    /** The divider between the dialog content and the button area */
    protected View divider;
    /** The scroll view for the dialog content */
    protected ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // this will inflate the actual dialog
        View rootView = inflater.inflate(R.layout.styled_general_dialog, container, false);

        scrollView = rootView.findViewById(R.id.general_dialog_scrollview);
        titleView = rootView.findViewById(R.id.title);
        messageView = rootView.findViewById(R.id.message);
        positiveButton = rootView.findViewById(R.id.dialog_button_positive);
        negativeButton = rootView.findViewById(R.id.dialog_button_negative);
        neutralButton = rootView.findViewById(R.id.dialog_button_neutral);
        // "this." is needed because the container parameter hides the field.
        this.container = rootView.findViewById(R.id.dialog_container);
        divider = rootView.findViewById(R.id.divider);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        setupDividerVisibility(view, divider, scrollView);
    }

    /**
     * Resizes the scroll view, if needed, to a height that its contents require, but no more than a certain
     * percentage of the screen's size.
     *
     * @param scrollView the scroll view that holds the dialog's content
     */
    protected boolean fitScrollViewToContent(ScrollView scrollView) {
        // Returns false when the content, the view or the activity is not ready, so callers can
        // retry on a later pass. Returns true once measured, even when no height was set.
        View content = scrollView.getChildAt(0);
        if (content != null && getView() != null && getActivity() != null) {
            // Figure out how much height the scroll view content needs.
            int contentHeight = content.getHeight();

            // Figure out how much height the scroll view has.
            int scrollViewHeight = scrollView.getHeight();

            // Figure out how much of a height the dialog is using excluding the scroll view. We'll assume that the
            // difference between the dialog height and the scroll view height is only used by the dialog excluding
            // the scroll view.
            int dialogHeightExcludingScrollView = getView().getHeight() - scrollViewHeight;

            // Figure out what the max height is that the dialog should be.
            double dialogHeightAsPercentageOfScreenHeight = 0.8;
            View decorView = getActivity().getWindow().getDecorView();
            // Worked example: a decor height of 2000 gives a maximum dialog height of 1600. A
            // 1000-high dialog with a 600-high scroll view leaves 400 for the rest, so the scroll
            // view may grow to 1200.
            int maxDialogHeight = (int) (decorView.getHeight() * dialogHeightAsPercentageOfScreenHeight);

            // Figure out how much of the max height is available for the dialog when you subtract the dialog height
            // that is excluding the scroll view.
            int maxScrollViewHeight = maxDialogHeight - dialogHeightExcludingScrollView;

            // Calculate and set the scroll view's layout parameters. We're going to
            // fix the height of the scroll view if we know that the scroll view content
            // will not fill up the maximum space available to the scroll view. If the
            // scroll view content will fill up the maximum space available to the scroll
            // view, then we're going to make the height undefined so that it fills the
            // "weighted" space created by not fixing the height of the other dialog elements.
            if (contentHeight > scrollViewHeight && maxScrollViewHeight > contentHeight) {
                // Only content that is clipped but would still fit gets a fixed height. With the
                // numbers above, content of 900 gets height 900, while content of 1300 keeps the
                // layout height and scrolls.
                ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                params.height = contentHeight;
            }
            return true;
        }
        return false;
    }

    /**
     * Checks if the content of the scroll view overflows its bounds
     *
     * @param scrollView the scroll view that holds the dialog's content
     */
    protected boolean isContentOverflowing(final ScrollView scrollView) {
        if (getView() != null && scrollView != null) {
            View content = scrollView.getChildAt(0);
            if (content != null) {
                int contentHeight = content.getHeight();
                int scrollViewHeight = scrollView.getHeight();
                // Padding counts as used space. Content of 500 with 16 padding on each side needs
                // 532, so a 520-high scroll view overflows.
                int adjustedContentHeight = contentHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
                return scrollViewHeight < adjustedContentHeight;
            }
        }
        return false;
    }

    /**
     * Add a divider between the button row and the dialog content and have it be visible only when the content overflows
     *
     * @param scrollView the scroll view that holds the dialog's content
     */
    protected void setupDividerVisibility(View rootView, final View divider, final ScrollView scrollView) {

        // Runs before every draw for the life of the view tree. Returning false cancels the
        // current frame after a visibility change so it is redrawn with the new layout; unchanged
        // frames return true and draw.
        ViewTreeObserver.OnPreDrawListener dividerPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                fitScrollViewToContent(scrollView);

                if (!divider.isShown() && isContentOverflowing(scrollView)) {
                    divider.setVisibility(View.VISIBLE);
                } else if (divider.isShown() && !isContentOverflowing(scrollView)) {
                    divider.setVisibility(View.GONE);
                } else {
                    return true;
                }
                return false;
            }
        };

        rootView.getViewTreeObserver().addOnPreDrawListener(dividerPreDrawListener);

        // Add a listener temporarily so we can get the proper height of the content after it's been laid out
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Once we're able to resize the scroll view, and we've done
                // so, then remove this view tree observer.
                if (fitScrollViewToContent(scrollView) && getView() != null) {
                    // Removed only once fitting has succeeded and the view still exists. Until
                    // then it retries on every pre-draw.
                    getView().getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }
}
