package com.ebay.app.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A radio button capable of being deselected/toggled off.
 */
public class DeselectableRadioButton extends AppCompatRadioButton {

    public DeselectableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is overridden to support the ability to be deselected. If this radio button is selected when toggled it asks
     * its parent radio group to clear all selections, essentially deselecting it, otherwise it behaves as normal.
     */
    @Override
    public void toggle() {
        // Outside a RadioGroup a checked button stays checked. clearCheck also resets the group's
        // checked id to -1.
        if (isChecked() && (getParent() instanceof RadioGroup)) {
            ((RadioGroup) getParent()).clearCheck();
        } else {
            setChecked(true);
        }

    }
}
