/*
 * Stacks a value text above a label text in a vertical column centred horizontally. The label
 * comes from android:text at inflation, and the value is set later through setValueText.
 */
package com.ebay.app.common.views.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One figure of an ad's statistics: its value above its label. The label is the view's
 * android:text.
 */
public class AdStat extends LinearLayout {

    private final TextView value;
    private final TextView label;

    /**
     * There is no context-only constructor, so creating this view in code means passing an
     * AttributeSet argument, which may be null.
     */
    public AdStat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        value = new TextView(context);
        label = new TextView(context);
        if (attrs != null) {
            // A string resource id is used when present; literal text falls back to the raw
            // attribute value below.
            int text = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            if (text != 0) {
                label.setText(text);
            } else {
                label.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
            }
        }
        // Adding the value first puts it above the label in the column.
        addView(value);
        addView(label);
    }

    public void setValueText(String text) {
        value.setText(text);
    }
}
