/*
 * Text label for one extended-info entry; it inflates its layout into itself on construction and
 * passes setText on to the inner TextView.
 */
package com.ebay.app.common.adDetails.views.extendedinfo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;

public class ExtendedInfoLabelView extends LinearLayout {
    private TextView labelView;

    public ExtendedInfoLabelView(Context context) {
        this(context, null);
    }

    public ExtendedInfoLabelView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Both constructors reach this inflation, so labelView is set before setText can be
        // called.
        inflateViews(context);
    }

    public void setText(String text) {
        labelView.setText(text);
    }

    private void inflateViews(Context context) {
        inflate(context, R.layout.extended_info_label_view, this);
        labelView = (TextView) findViewById(R.id.extended_info_label);
    }

}
