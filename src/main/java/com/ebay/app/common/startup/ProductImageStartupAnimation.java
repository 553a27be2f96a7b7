/*
 * Moves the logo onto the home layout's product image during startup: it translates the logo by
 * the gap between the two centres and scales it to the product image's size, while the inflated
 * home view fades in. All four animations share one 500 ms set, and the listener gets the end
 * event either from the set or at once.
 */
package com.ebay.app.common.startup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.ebay.app.R;

public class ProductImageStartupAnimation extends StartupAnimationBase {
  private final ImageView productImage;

  public ProductImageStartupAnimation(View tabContainerView) {
    super(tabContainerView);
    // The target view lives in the layout inflated by the base constructor, so it is looked up
    // once here and reused on every animate call.
    productImage = (ImageView) view.findViewById(R.id.home_product_image);
  }

  @Override
  public void animate(ImageView sourceView, Animator.AnimatorListener listener, int animationType) {
    // Any type other than 1 skips the animation and reports the end at once with a null animator.
    if (animationType == 1) {
      Rect logoRect = new Rect();
      // fromY and toY below both come from window coordinates.
      sourceView.getGlobalVisibleRect(logoRect);
      int fromY = logoRect.centerY();

      Rect finalRect = new Rect();
      productImage.getGlobalVisibleRect(finalRect);
      int toY = finalRect.centerY();

      float endX = computeScaleX(finalRect, sourceView.getDrawable());
      float endY = computeScaleY(finalRect, sourceView.getDrawable());
      // Window-space difference of the centres: a logo centred at 800 and a product image at 300
      // gives -500, moving the logo up.
      int distY = (int) Math.ceil(toY - fromY);

      view.setVisibility(View.VISIBLE);

      ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);
      ObjectAnimator verticalAnimation = ObjectAnimator.ofFloat(sourceView, View.TRANSLATION_Y, distY);
      ObjectAnimator horizontalAnimation = ObjectAnimator.ofFloat(sourceView, View.SCALE_X, endX);
      ObjectAnimator verticalScaleAnimation = ObjectAnimator.ofFloat(sourceView, View.SCALE_Y, endY);
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.setDuration(500);
      animatorSet.addListener(listener);
      animatorSet.playTogether(verticalAnimation, horizontalAnimation, verticalScaleAnimation, alphaAnimation);
      animatorSet.start();
    } else {
      listener.onAnimationEnd(null);
    }
  }

  /**
   * Scale factor from the drawable's intrinsic width to the target width: a 300 px wide target and
   * a 600 px wide drawable give 0.5.
   */
  private float computeScaleX(Rect scaleTo, Drawable drawable) {
    return (float) scaleTo.width() / (float) drawable.getIntrinsicWidth();
  }

  private float computeScaleY(Rect scaleTo, Drawable drawable) {
    float targetHeight;
    // Square target with a non-square drawable: keep the drawable's aspect ratio
    if (drawable.getIntrinsicHeight() != drawable.getIntrinsicWidth() && scaleTo.height() == scaleTo.width()) {
      // Example: a 300x300 target and a 600x200 drawable give 300*200/600 = 100, so the Y scale is
      // 100/200 = 0.5, the same as X.
      targetHeight = (float) scaleTo.height() * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
    } else {
      targetHeight = scaleTo.height();
    }

    // Otherwise the height is stretched on its own: a 300x150 target and a 600x200 drawable give
    // 150/200 = 0.75.
    return targetHeight / (float) drawable.getIntrinsicHeight();
  }
}
