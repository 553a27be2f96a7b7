/*
 * Shows a four-smiley satisfaction prompt; tapping a smiley saves the current time in default
 * shared preferences, sends an analytics event with the chosen label and the tracking values set
 * earlier, and swaps the smileys for a thank-you message. ShowRule reads that same time key, plus
 * an opt-out flag, to decide whether the prompt may appear again. When collapseOnSelect is true,
 * the tap flags a pending animation and requests layout, and the next onLayout animates this
 * view's own height. The thank-you state is carried across recreation by SavedState.
 */
package com.ebay.app.contactPoster.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;

import java.util.Calendar;

public class FeedbackLoopView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = FeedbackLoopView.class.getSimpleName();

    /**
     * Stateless check meant to be called before the view is shown; it reads the preference keys
     * that onClick writes.
     */
    public static class ShowRule {

        public static boolean shouldShow(Context context) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            boolean permanentlyHidden = preferences.getBoolean("FeedbackLoopOptOut", false);
            // A missing key gives 0, so a prompt that was never answered counts as long ago and
            // passes the time test.
            long lastSurveyShownAt = preferences.getLong("FeedbackLoopLastShown", 0);
            // Strictly more than 20 days must have passed: an answer saved 19 days ago gives
            // false, and one saved 21 days ago gives true.
            boolean longSinceLastShown =
                    Calendar.getInstance().getTimeInMillis() - lastSurveyShownAt > DateUtils.DAY_IN_MILLIS * 20;
            return !permanentlyHidden && longSinceLastShown;
        }
    }

    private ViewGroup smileysView;
    private View thankYouView;
    /**
     * Set once a smiley is tapped; it is the only value written to the saved state.
     */
    private boolean thankYouShown;
    /**
     * Consumed by the next onLayout, which runs the height animation once and then clears this
     * flag.
     */
    private boolean animatePending;
    private boolean collapseOnSelect;
    private String pageType;
    private String pageId;
    private String siteId;
    private String itemId;
    private String source;
    Context context;

    public FeedbackLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        thankYouShown = false;
        animatePending = false;
        collapseOnSelect = true;

        // Index 0 is the first attribute of the FeedbackLoopView styleable and defaults to true,
        // matching the value assigned just above.
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.FeedbackLoopView);
        collapseOnSelect = typedArray.getBoolean(0, true);
        typedArray.recycle();

        init(context);
    }

    /**
     * These values go straight into the analytics event in onClick, so they must be set before the
     * user taps; otherwise the event carries nulls.
     */
    public void setTrackingParams(String pageType, String pageId, String siteId, String itemId, String source) {
        this.pageType = pageType;
        this.pageId = pageId;
        this.siteId = siteId;
        this.itemId = itemId;
        this.source = source;
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        // Inflates the layout into this view, so the smiley and thank-you views must exist in that
        // layout for the lookups below.
        inflate(context, R.layout.feedback_loop_view, this);

        smileysView = (ViewGroup) findViewById(R.id.feedback_smileys);
        thankYouView = findViewById(R.id.feedback_thank_you);

        int tintColor = getResources().getColor(R.color.controlActivated);

        // Each smiley present in the layout routes its clicks to onClick, and ImageViews get the
        // activated control tint.
        int[] ids = {R.id.very_dissatisfied, R.id.somewhat_dissatisfied, R.id.somewhat_satisfied, R.id.very_satisfied};
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        boolean shouldSendEvent = false;
        String label = null;

        // Only these four ids produce a label; any other id skips the preference write and the
        // event but still shows the thank-you.
        if (id == R.id.very_dissatisfied) {
            label = "VeryDissatisfied";
            shouldSendEvent = true;
        } else if (id == R.id.somewhat_dissatisfied) {
            label = "SomewhatDissatisfied";
            shouldSendEvent = true;
        } else if (id == R.id.somewhat_satisfied) {
            label = "SomewhatSatisfied";
            shouldSendEvent = true;
        } else if (id == R.id.very_satisfied) {
            label = "VerySatisfied";
            shouldSendEvent = true;
        }

        if (shouldSendEvent) {
            SharedPreferences.Editor prefsEditor =
                    PreferenceManager.getDefaultSharedPreferences(context).edit();
            // Writes the key that ShowRule reads, which restarts the 20-day wait.
            prefsEditor.putLong("FeedbackLoopLastShown", Calendar.getInstance().getTimeInMillis());
            prefsEditor.apply();
        }

        if (shouldSendEvent) {
            new AnalyticsBuilder()
                    .setCategoryName(pageId)
                    .setCategory(siteId)
                    .setLocation(itemId)
                    .setTrackingId(source)
                    .appendLabel("response=" + label)
                    .trackSecondaryAction(pageType);
        }

        showThankYou();
        thankYouShown = true;

        // The thank-you state is restored after recreation whether or not the view collapses.
        if (this.collapseOnSelect) {
            markForAnimation();
        }
    }

    public void showThankYou() {
        smileysView.setVisibility(GONE);
        thankYouView.setVisibility(VISIBLE);
    }

    private void markForAnimation() {
        animatePending = true;
        thankYouShown = true;
        // Forces a layout pass so onLayout can measure both child views and start the animation.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The flag is cleared before animating so later layout passes, including those the
        // animator itself triggers, do not restart it.
        if (animatePending) {
            animatePending = false;

            int startHeight = smileysView.getHeight();
            int endHeight = thankYouView.getHeight();

            ValueAnimator animator = createHeightAnimator(startHeight, endHeight);
            animator.start();
        }
    }

    private ValueAnimator createHeightAnimator(int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setInterpolator(new AccelerateInterpolator());
        // Runs for 1000 ms and speeds up toward the end.
        animator.setDuration(1000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // On every frame the animated value becomes this view's fixed layout height, which
                // triggers a new layout.
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = value;
                setLayoutParams(params);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hides the smileys once the collapse finishes.
                smileysView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return animator;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        state.thankYouShown = thankYouShown;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state not created by this class goes straight to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState viewState = (SavedState) state;
        super.onRestoreInstanceState(viewState.getSuperState());

        thankYouShown = viewState.thankYouShown;

        // Applies the thank-you visibility directly without animating, since the collapse already
        // ran before recreation.
        if (thankYouShown) {
            smileysView.setVisibility(GONE);
            thankYouView.setVisibility(VISIBLE);
        }
    }

    static class SavedState extends BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        boolean thankYouShown;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel source) {
            super(source);
            // Reads back the boxed Boolean that writeToParcel writes, in the same order after the
            // superclass data.
            thankYouShown = (Boolean) source.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeValue(thankYouShown);
        }
    }
}
