/*
 * Inflates the home layout once, hides it and sets its collapsing content height, so subclasses
 * have a ready view to add to a parent and animate in. Callers add the view with addTo, then call
 * animate with the logo and a listener.
 */
package com.ebay.app.common.startup;

import android.animation.Animator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ebay.app.R;
import com.ebay.app.abTesting.HomeFeedAbTest;
import com.ebay.app.common.utils.ViewUtils;

public abstract class StartupAnimationBase {
  /**
   * Inflated layout shared with subclasses; it stays invisible until a subclass's animate shows
   * it.
   */
  final View view;

  StartupAnimationBase(View tabContainerView) {
    // Inflated with a null root and not attached, so the XML root's layout attributes are not
    // applied until addTo places it.
    this.view = LayoutInflater.from(tabContainerView.getContext()).inflate(chooseLayoutId(), null, false);
    this.view.setVisibility(View.INVISIBLE);
    this.view.findViewById(R.id.collapsing_content_container).getLayoutParams().height = computeContentHeight(tabContainerView);
  }

  /**
   * The A/B test decides the layout on each construction: variant one uses the feed layout.
   */
  private int chooseLayoutId() {
    HomeFeedAbTest abTest = new HomeFeedAbTest();
    if (abTest.isVariantOne()) {
      return R.layout.home_feed_activity;
    }
    return R.layout.home_activity;
  }

  private int computeContentHeight(View tabContainerView) {
    return ViewUtils.getProgressBarHeight(tabContainerView.getContext(), false);
  }

  /**
   * A negative index appends the view after the parent's existing children.
   */
  public void addTo(ViewGroup parent, int index) {
    if (index >= 0) {
      parent.addView(view, index);
    } else {
      parent.addView(view);
    }
  }

  public abstract void animate(
      ImageView sourceView,
      Animator.AnimatorListener listener,
      int animationType);
}
