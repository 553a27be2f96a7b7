/*
 * Builds a horizontal row of an icon followed by a label, both filled from the android:src and
 * android:text attributes in the constructor. Callers show or hide just the label through its
 * visibility, so the button can shrink to the icon alone.
 */
package com.ebay.app.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A floating action button whose label can be shown beside its icon or hidden, leaving the
 * round icon alone. The label is the view's android:text, the icon its android:src.
 */
public class ExpandableFab extends LinearLayout {

    private final ImageView icon;
    private final TextView label;

    public ExpandableFab(Context context) {
        // A null attrs skips the attribute reading, so both children start empty.
        this(context, null);
    }

    public ExpandableFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        icon = new ImageView(context);
        label = new TextView(context);
        if (attrs != null) {
            // Zero is the default returned when android:src is absent or not a resource reference,
            // and it leaves the icon without an image.
            int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            if (src != 0) {
                icon.setImageResource(src);
            }
            // android:text may be a string resource or literal text; for literal text this lookup
            // returns the default 0, so the raw attribute value is read instead.
            int text = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "text", 0);
            if (text != 0) {
                label.setText(text);
            } else {
                label.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text"));
            }
        }
        // Adding the icon first places it to the left of the label in the horizontal row.
        addView(icon);
        addView(label);
    }

    public int getFabTextVisibility() {
        return label.getVisibility();
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; GONE also gives up the label's space, while INVISIBLE
     * keeps it.
     */
    public void setFabTextVisibility(int visibility) {
        label.setVisibility(visibility);
    }
}
