package com.ebay.app.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The shade behind the status bar and the toolbar of the ad page; the activity sets its height.
 */
public class ContentScrimView extends View {

    public ContentScrimView(Context context) {
        super(context);
    }

    public ContentScrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentScrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
