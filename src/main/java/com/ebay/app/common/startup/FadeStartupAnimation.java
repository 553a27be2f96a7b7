/*
 * Builds a startup transition that fades the inflated home layout in while the logo fades out and
 * slides upward, all in one 500 ms accelerating set. The shared layout view comes from
 * StartupAnimationBase, which keeps it invisible until animate runs.
 */
package com.ebay.app.common.startup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

public class FadeStartupAnimation extends StartupAnimationBase {

  public FadeStartupAnimation(View tabContainerView) {
    super(tabContainerView);
  }

  @Override
  public void animate(ImageView sourceView, Animator.AnimatorListener listener, int animationType) {
    // Only type 1 animates; any other value calls onAnimationEnd(null) straight away, so the
    // caller's end handling still runs with no animation.
    if (animationType == 1) {
      Rect logoRect = new Rect();
      // Local coordinates, so a fully visible 200 px tall logo gives centerY 100.
      sourceView.getLocalVisibleRect(logoRect);
      int fromY = logoRect.centerY();

      view.setVisibility(View.VISIBLE);

      ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
      ObjectAnimator logoAlphaAnimation = ObjectAnimator.ofFloat(sourceView, View.ALPHA, 1, 0);
      // With one value the translation runs from its current value to -fromY, so the 200 px logo
      // rises by 100 px.
      ObjectAnimator verticalAnimation = ObjectAnimator.ofFloat(sourceView, View.TRANSLATION_Y, fromY * -1);

      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.setDuration(500);
      animatorSet.addListener(listener);
      animatorSet.playTogether(verticalAnimation, logoAlphaAnimation, alphaAnimation);
      animatorSet.setInterpolator(new AccelerateInterpolator());
      animatorSet.start();
    } else {
      listener.onAnimationEnd(null);
    }
  }
}
