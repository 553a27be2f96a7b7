/*
 * Infers soft-keyboard changes from the height of the window's visible frame. startListening adds
 * one global-layout listener to the listener's decor view, and stopListening removes that same
 * instance. On each layout pass the listener compares the new height with the last one and calls
 * onKeyboardShown or onKeyboardHidden. The listener is held only weakly, so once it is collected
 * every method does nothing.
 */
package com.ebay.app.common.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ebay.core.logging.Logger;

import java.lang.ref.WeakReference;

public class KeyboardVisibilityDetector {
    private static final String TAG = Logger.tagFor(KeyboardVisibilityDetector.class);
    /**
     * Height of the visible frame from the last layout pass; 0 means nothing has been measured
     * yet.
     */
    private int previousHeight = 0;
    private Rect visibleFrame = new Rect();
    /**
     * Weak, so the detector does not keep the host alive; every use must check for null.
     */
    private WeakReference<KeyboardListener> viewRef;

    public KeyboardVisibilityDetector(KeyboardListener keyboardListener) {
        viewRef = new WeakReference<>(keyboardListener);
    }

    public void startListening() {
        KeyboardListener keyboardListener = viewRef.get();
        if (keyboardListener != null) {
            final View activityRootView = keyboardListener.getDecorView();
            ViewTreeObserver observer = activityRootView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    public void stopListening() {
        KeyboardListener keyboardListener = viewRef.get();
        if (keyboardListener != null) {
            final View activityRootView = keyboardListener.getDecorView();
            ViewTreeObserver observer = activityRootView.getViewTreeObserver();
            observer.removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Example with root height 2000: going from 1200 to 1900 grows the frame and 1900 >= 1600, so
     * onKeyboardShown fires. Going from 1900 to 1200 falls to the else branch and fires
     * onKeyboardHidden. An equal height fires nothing.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            KeyboardListener keyboardListener = viewRef.get();
            if (keyboardListener != null) {
                View decorView = keyboardListener.getDecorView();
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int currentHeight = visibleFrame.bottom - visibleFrame.top;
                // On the first pass, the current height is taken as the baseline, so neither
                // callback fires.
                if (previousHeight == 0) {
                    previousHeight = currentHeight;
                }

                if ((previousHeight < currentHeight) && (currentHeight >= (decorView.getRootView().getHeight() * 0.8))) {
                    keyboardListener.onKeyboardShown();
                } else if (previousHeight != currentHeight) {
                    keyboardListener.onKeyboardHidden();
                }

                previousHeight = currentHeight;
            }
        }
    };
}
