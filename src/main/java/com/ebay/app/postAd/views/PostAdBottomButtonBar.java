/*
 * A bottom bar holding preview and post buttons that slides vertically. It starts translated down
 * by barHeight. show() animates from barHeight to 0 and hide() from 0 to barHeight, and the
 * animating flag lets either call force a new animation mid-transition. disableButtonsTemporarily
 * blocks both buttons for half a second.
 */
package com.ebay.app.postAd.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ebay.app.R;

/**
 * Button bar for Post ad
 */
public class PostAdBottomButtonBar extends LinearLayout {
    private Button previewAdButton;
    private Button postAdButton;
    /**
     * Set to true on animation start and to false on animation end by the listener in
     * animateTranslation.
     */
    private boolean animating = false;
    /**
     * Pixel height from a dimension resource, used as the off-screen translation offset.
     */
    private int barHeight;

    public PostAdBottomButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.post_ad_bottom_bar, this, true);

        previewAdButton = (Button) findViewById(R.id.preview_ad_button);
        postAdButton = (Button) findViewById(R.id.post_ad_button);

        barHeight = getResources().getDimensionPixelSize(R.dimen.promote_bottom_bar_height);

        // Start off hidden below the screen
        setTranslationY(barHeight);
    }

    public void showButtons() {
        previewAdButton.setVisibility(VISIBLE);
        postAdButton.setVisibility(VISIBLE);
    }

    public void showPostButtonOnly() {
        previewAdButton.setVisibility(GONE);
        postAdButton.setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
        // Animates only from the fully shown position or while another animation runs; a bar
        // already off-screen is left alone.
        if (getTranslationY() == 0 || animating) {
            animateTranslation(0, barHeight);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // Only show if it's already hidden (use the translation as an indication of this) or we're in
        // the process of switching visibility states, so we can force a transition and ensure correctness.
        if (getTranslationY() != 0 || animating) {
            // Always starts from barHeight, so a call in mid-transition restarts the slide from
            // fully hidden.
            animateTranslation(barHeight, 0);
        }
    }

    public void disableButtonsTemporarily() {
        postAdButton.setEnabled(false);
        previewAdButton.setEnabled(false);
        // The runnable goes through the view's message queue and re-enables both buttons 500 ms
        // later, whatever their state was before.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                postAdButton.setEnabled(true);
                previewAdButton.setEnabled(true);
            }
        }, 500l);
    }

    public void setPreviewAdButtonClickListener(OnClickListener listener) {
        previewAdButton.setOnClickListener(listener);
    }

    public void setPostAdButtonClickListener(OnClickListener listener) {
        postAdButton.setOnClickListener(listener);
    }

    /**
     * Animate the button bar's vertical translation from start to end
     */
    private void animateTranslation(int start, int end) {

        // Each call creates and starts a new animator on TRANSLATION_Y; the duration comes from an
        // integer resource.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, start, end);
        translationAnimator.setDuration(getResources().getInteger(R.integer.feature_selector_duration));
        translationAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        translationAnimator.start();
    }
}
