package com.ebay.app.common.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * The splash screen: the app logo near the bottom and a progress spinner. startAnimation fades
 * the logo out and then tells the listener, which moves on to the home screen; devices of an old
 * year class skip the fade.
 */
public class SplashScreenViewSimpleAnimation extends FrameLayout {

    private static final long FADE_MILLIS = 400;
    private static final int OLDEST_ANIMATED_YEAR_CLASS = 2013;

    private final ImageView logo;
    private final ProgressBar progress;
    private int yearClass = -1;

    public SplashScreenViewSimpleAnimation(Context context) {
        this(context, null);
    }

    public SplashScreenViewSimpleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        logo = new ImageView(context);
        logo.setImageResource(context.getApplicationInfo().icon);
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        progress.setVisibility(VISIBLE);
    }

    public void hide() {
        progress.setVisibility(GONE);
    }

    /**
     * The logo's distance from the bottom, in pixels.
     */
    public void setLogoBottomMargin(int margin) {
        LayoutParams params = (LayoutParams) logo.getLayoutParams();
        params.bottomMargin = margin;
        logo.setLayoutParams(params);
    }

    public void setYearClass(int yearClass) {
        this.yearClass = yearClass;
    }

    public void startAnimation(Animator.AnimatorListener listener) {
        ObjectAnimator fade = ObjectAnimator.ofFloat(logo, "alpha", 1f, 0f);
        boolean oldDevice = yearClass >= 0 && yearClass < OLDEST_ANIMATED_YEAR_CLASS;
        fade.setDuration(oldDevice ? 0 : FADE_MILLIS);
        fade.addListener(listener);
        fade.start();
    }
}
