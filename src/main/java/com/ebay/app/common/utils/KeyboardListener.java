/*
 * Callbacks that KeyboardVisibilityDetector fires, plus the root view it measures.
 */
package com.ebay.app.common.utils;

import android.view.View;

public interface KeyboardListener {
    void onKeyboardShown();
    void onKeyboardHidden();
    View getDecorView();
}
