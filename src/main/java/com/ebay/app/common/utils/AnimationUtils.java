/*
 * Each helper builds an ObjectAnimator, AnimatorSet or ValueAnimator on the given view and starts
 * it at once. The enter helpers set the view's start values and visibility before starting, so the
 * view does not flash in its final state during a delay. Most helpers run for DEFAULT_DURATION,
 * while fadeIn, collapse and expand take a duration from the caller. collapse and expand animate
 * the layout height through setHeight and restore WRAP_CONTENT at the end, and resetView undoes
 * the property changes the others make.
 */
package com.ebay.app.common.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Shared interpolators and the small view animations of the app.
 */
public final class AnimationUtils {

    /**
     * A single 300 ms length is shared by translateYTo, slideUpIn, fadeScaleIn, bounce and pulse,
     * so they move in step.
     */
    private static final long DEFAULT_DURATION = 300L;

    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public static final TimeInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    public static final TimeInterpolator fastOutSlowInInterpolator = new FastOutSlowInInterpolator();
    public static final TimeInterpolator FADE_INTERPOLATOR = new AccelerateInterpolator();
    /**
     * Factor 2f makes the slowdown steeper than decelerateInterpolator, which uses the default
     * factor of 1.
     */
    public static final TimeInterpolator IMAGE_FADE_INTERPOLATOR = new DecelerateInterpolator(2f);
    /**
     * Both collapse and expand use this curve, so opening and closing mirror each other.
     */
    public static final TimeInterpolator COLLAPSE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    public static final TimeInterpolator SCRIM_INTERPOLATOR = new LinearInterpolator();

    private AnimationUtils() {
    }

    /**
     * An animator listener that does nothing; subclasses override the callbacks they need.
     */
    public static class EmptyAnimatorListener implements Animator.AnimatorListener {
        /**
         * collapse and expand subclass this listener to override only onAnimationEnd.
         */
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /** Slides the view down by distance, out of sight. */
    public static void translateYTo(View view, float distance, Animator.AnimatorListener listener) {
        // The animation starts from the current translation and ends at distance as an absolute
        // translationY, not an offset. For example, from 50 with distance 200 the view ends at
        // 200, not 250.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, view.getTranslationY(), distance);
        animator.setDuration(DEFAULT_DURATION);
        animator.setInterpolator(accelerateDecelerateInterpolator);
        if (listener != null) animator.addListener(listener);
        animator.start();
    }

    /** Slides the view up from distance below into its place, after delay ms. */
    public static void slideUpIn(View view, float distance, long delay, Animator.AnimatorListener listener) {
        // The offset and visibility are set before the delay, so the view waits off place rather
        // than showing in its final spot. For example, distance 200 and delay 100 hold the view at
        // 200 for 100 ms, then move it to 0 over 300 ms.
        view.setTranslationY(distance);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, distance, 0f);
        animator.setStartDelay(delay);
        animator.setDuration(DEFAULT_DURATION);
        animator.setInterpolator(decelerateInterpolator);
        if (listener != null) animator.addListener(listener);
        animator.start();
    }

    /** Fades the view in while it grows from fromScale to full size, after delay ms. */
    public static void fadeScaleIn(float fromScale, long delay, View view, Animator.AnimatorListener listener) {
        view.setAlpha(0f);
        view.setScaleX(fromScale);
        view.setScaleY(fromScale);
        view.setVisibility(View.VISIBLE);
        // Duration, delay and interpolator are set on the set, so all three child animators share
        // them.
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_X, fromScale, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, fromScale, 1f));
        set.setStartDelay(delay);
        set.setDuration(DEFAULT_DURATION);
        set.setInterpolator(decelerateInterpolator);
        if (listener != null) set.addListener(listener);
        set.start();
    }

    public static void fadeIn(float fromAlpha, float toAlpha, View view, Animator.AnimatorListener listener, long duration) {
        // The view is made visible first, because an alpha change on a GONE view would not be
        // seen. toAlpha may also be below fromAlpha, which fades the view out.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha);
        animator.setDuration(duration);
        animator.setInterpolator(FADE_INTERPOLATOR);
        if (listener != null) animator.addListener(listener);
        animator.start();
    }

    /** A short jump of the view, to draw the eye to it. */
    public static void bounce(View view) {
        // The view rises by a quarter of its height and returns. A height of 80 px peaks at -20;
        // an unmeasured view with height 0 does not move.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, -view.getHeight() / 4f, 0f);
        animator.setDuration(DEFAULT_DURATION);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();
    }

    /** Grows the view a little and back. */
    public static void pulse(View view) {
        AnimatorSet set = new AnimatorSet();
        // No interpolator is set, so each animator keeps its default curve.
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.2f, 1f));
        set.setDuration(DEFAULT_DURATION);
        set.start();
    }

    /** Puts back what the animations above change. */
    public static void resetView(View view) {
        // The cancel comes first, so a running view.animate() does not overwrite the values set
        // below. Visibility and layout height are left unchanged.
        view.animate().cancel();
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setAlpha(1f);
        view.setTranslationY(0f);
    }

    /** Shrinks the view's height to nothing in duration ms, then hides it. */
    public static void collapse(final View view, long duration) {
        // The collapse starts from the last measured height. An unmeasured view gives 0, so
        // nothing visible happens before the view is hidden.
        final int start = view.getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(start, 0);
        animator.setDuration(duration);
        animator.setInterpolator(COLLAPSE_INTERPOLATOR);
        animator.addUpdateListener(a -> setHeight(view, (Integer) a.getAnimatedValue()));
        animator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden before its height goes back to WRAP_CONTENT, so it does not
                // flash at full height. The reset lets a later expand or show lay it out
                // naturally.
                view.setVisibility(View.GONE);
                setHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        animator.start();
    }

    /** Shows the view and grows its height from nothing to its natural height in duration ms. */
    public static void expand(final View view, long duration) {
        // Measuring with the parent's exact width and an unbounded height gives the natural height
        // even while the view is GONE. This needs a parent View that is already laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int target = view.getMeasuredHeight();
        // The height is set to 0 before the view turns visible, so the first frame does not draw
        // it at full size.
        setHeight(view, 0);
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, target);
        animator.setDuration(duration);
        animator.setInterpolator(COLLAPSE_INTERPOLATOR);
        animator.addUpdateListener(a -> setHeight(view, (Integer) a.getAnimatedValue()));
        animator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Returning to WRAP_CONTENT lets the view follow later content changes instead of
                // staying fixed at target.
                setHeight(view, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        animator.start();
    }

    private static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params is skipped, so the height animation then has no visible
        // effect.
        if (params != null) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }
}
