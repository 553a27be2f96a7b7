/*
 * Shows a reminder header in search results that reappears when a sticky SavedSearchChangedEvent
 * arrives and collapses away when the user taps save or decline, or when a hide or collapse event
 * is posted. The layout is inflated once, and its full height is captured after the first layout
 * pass. That height drives both the collapse animation and the restore in showHeader. Button taps
 * call SaveSearchReminder to increment a counter, post accept or decline events, and drop the
 * sticky change event. The fragment receives bus events only between onStart and onStop.
 */
package com.ebay.app.search.savedSearch.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import com.ebay.app.R;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.search.SaveSearchReminder;
import com.ebay.app.search.savedSearch.events.ReminderCollapseEvent;
import com.ebay.app.search.savedSearch.events.ReminderHideEvent;
import com.ebay.app.search.savedSearch.events.SaveAcceptedEvent;
import com.ebay.app.search.savedSearch.events.SaveDeclinedEvent;
import com.ebay.app.search.savedSearch.events.SaveRequestEvent;
import com.ebay.app.search.savedSearch.events.SavedSearchChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This class represents the save search reminder header that end users will see in their search results.
 */
public class SaveSearchReminderHeader extends BaseFragment {

    /**
     * Full measured height of the root view, set once after the first layout and 0 until then;
     * while it is 0, showHeader skips restoring the size.
     */
    private int headerHeight;
    private View rootView;
    private View messageContainer;
    private View buttonContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.save_search_reminder, container, false);

        messageContainer = rootView.findViewById(R.id.save_search_message_container);
        buttonContainer = rootView.findViewById(R.id.save_search_button_container);

        Button saveButton = (Button) rootView.findViewById(R.id.save_search_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new SaveSearchReminder()).incrementStartCount();
                EventBus.getDefault().post(new SaveRequestEvent());
                EventBus.getDefault().post(new SaveAcceptedEvent());
                // Removing the sticky change event stops it from being delivered again, which
                // would re-show the header when this fragment registers in onStart.
                EventBus.getDefault().removeStickyEvent(SavedSearchChangedEvent.class);
                animateOut();
            }
        });

        Button noThanksBtn = (Button) rootView.findViewById(R.id.save_search_no_thanks_btn);
        noThanksBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new SaveSearchReminder()).incrementDismissCount();
                animateOut();
                EventBus.getDefault().post(new SaveDeclinedEvent());
                EventBus.getDefault().removeStickyEvent(SavedSearchChangedEvent.class);
            }
        });

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first means the height comes from the first layout only;
                // later layouts during a collapse would otherwise record the shrunken height.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                headerHeight = rootView.getMeasuredHeight();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The guard avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    private void animateOut() {
        EventBus.getDefault().removeStickyEvent(SavedSearchChangedEvent.class);
        final int interpolatorDuration = 250;

        // Animate the message content so that it slides off-screen upward
        ObjectAnimator animator = ObjectAnimator.ofFloat(messageContainer, "translationY", headerHeight * -1).setDuration(interpolatorDuration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float animatedValue;
            private ViewGroup.LayoutParams layoutParams;
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedValue = (float) animation.getAnimatedValue();

                // Adjust the buttons to follow so that they stay in place as the container slides off
                buttonContainer.setTranslationY(animatedValue);

                // decrease the layout height
                if(layoutParams == null)
                    layoutParams = rootView.getLayoutParams();
                // Height follows the same animated value, so it shrinks in step with the slide:
                // 120 + (-60) = 60 halfway, reaching 0 at the end. The buttons get the same
                // translation, so both containers move together.
                layoutParams.height = (int) (headerHeight + animatedValue);
                rootView.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The isAdded check skips hiding if the fragment was detached during the 250 ms
                // run; otherwise hide sets GONE on the now zero-height view.
                if(isAdded()) {
                    hide();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Shows the header.
     */
    private void showHeader() {
        rootView.setVisibility(View.VISIBLE);
        // Restoring the height and zeroing both translations undo a previous collapse; a header
        // never laid out keeps its layout-defined size instead of getting height 0.
        if(headerHeight > 0) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = headerHeight;
            rootView.setLayoutParams(layoutParams);
            messageContainer.setTranslationY(0);
            buttonContainer.setTranslationY(0);
            rootView.requestLayout();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(SavedSearchChangedEvent event) {
        // Because the subscription is sticky, a change posted before this fragment registered is
        // still delivered on registration and shows the header.
        showHeader();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReminderHideEvent event) {
        if(rootView != null) {
            animateOut();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReminderCollapseEvent event) {
        animateOut();
    }
}
