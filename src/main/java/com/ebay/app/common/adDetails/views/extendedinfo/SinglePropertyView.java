/*
 * Switches a property between an inline title and value and a stacked list of added value views by
 * toggling which of the two areas is visible.
 */
package com.ebay.app.common.adDetails.views.extendedinfo;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;

/**
 * A single property, which may have a single or multiple values, which are displayed in a PropertyValueView
 */
public class SinglePropertyView extends FrameLayout {

    private TextView titleView;
    private TextView valueView;
    private LinearLayout valuesArea;
    private LinearLayout singleValueArea;

    public SinglePropertyView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.ad_property, this);
        titleView = (TextView)findViewById(R.id.single_value_property_title);
        valueView = (TextView)findViewById(R.id.single_value_property_value);
        valuesArea = (LinearLayout) findViewById(R.id.values_area);
        singleValueArea = (LinearLayout) findViewById(R.id.single_value_area);
    }

    public void showSingleValue(String title, String value) {
        // Hides the multi-value area but keeps its children; only clearValues removes them.
        valuesArea.setVisibility(View.GONE);
        singleValueArea.setVisibility(View.VISIBLE);
        titleView.setText(title);
        valueView.setText(value);
    }

    public void showMultipleValues() {
        valuesArea.setVisibility(View.VISIBLE);
        singleValueArea.setVisibility(View.GONE);
        // Clears the inline texts, so switching from single to multiple mode leaves no stale title
        // or value behind.
        titleView.setText("");
        valueView.setText("");
    }

    public void clearValues() {
        // Removes only the multi-value children; the inline title and value stay until the next
        // show call.
        valuesArea.removeAllViews();
    }

    public void addValueView(View valueView) {
        valuesArea.addView(valueView);
    }
}
