/*
 * Shows a labelled pair of radio buttons with a divider and an error line. Selections use 0 for
 * none, 1 for the first option and 2 for the second; the initial value and all texts can come from
 * XML attributes read once during init. Clicks on either button report 1 or 2 to the registered
 * RadioSelectionListener, while setSelection changes the check marks without calling the listener.
 * The error helpers switch the label, divider and error line between the errorRed and secondary
 * text colors.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ebay.app.R;

public class TwoRadiosPropertyView extends LinearLayout {

    /**
     * Callback to respond to radio button selections.
     */
    public interface RadioSelectionListener {

        /**
         * Receives 1 for the first option and 2 for the second; never 0.
         */
        public void onOptionSelected(int index);
    }

    private RadioGroup radioGroup;
    private TextView errorText;
    private TextView propertyLabel;
    private RadioButton firstOption;
    private RadioButton secondOption;
    private View divider;
    /**
     * Optional; clicks are ignored while it is null.
     */
    private RadioSelectionListener radioClickedListener;

    public TwoRadiosPropertyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attrSet) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.post_ad_two_option_radio_property, this);
        radioGroup = (RadioGroup) findViewById(R.id.two_radios_radio_group);
        propertyLabel = (TextView) findViewById(R.id.two_radios_property_label);
        firstOption = (RadioButton) findViewById(R.id.two_radios_first_option);
        secondOption = (RadioButton) findViewById(R.id.two_radios_second_option);
        divider = findViewById(R.id.two_radios_divider);
        errorText = (TextView) findViewById(R.id.two_radios_error_text);

        // XML attributes are read only when the view is inflated with an attribute set.
        if (attrSet != null) {

            TypedArray a = context.obtainStyledAttributes(attrSet,
                    R.styleable.TwoRadiosPropertyView);

            // Styleable indexes: 0 first option text, 3 second option text, 2 label, 1
            // hide-divider flag, 4 initial selection.
            String firstOptionText = a.getString(0);
            if (firstOptionText != null) {
                firstOption.setText(firstOptionText);
            }

            String secondOptionText = a.getString(3);
            if (secondOptionText != null) {
                secondOption.setText(secondOptionText);
            }

            String propertyLabelText = a.getString(2);
            if (propertyLabelText != null) {
                propertyLabel.setText(propertyLabelText);
            }

            boolean hideDivider = a.getBoolean(1, false);
            if (hideDivider) {
                divider.setVisibility(View.GONE);
            }

            // The initial selection defaults to 0, meaning none; a value outside 0 to 2 makes
            // setSelection throw while the view is being built.
            setSelection(a.getInt(4, 0));
            a.recycle();
        }

        // Both listeners are attached after the initial selection is set, and the listener is read
        // at click time, so one set later still receives clicks.
        firstOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (radioClickedListener != null) {
                    radioClickedListener.onOptionSelected(1);
                }
            }

        });

        secondOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (radioClickedListener != null) {
                    radioClickedListener.onOptionSelected(2);
                }
            }

        });
    }

    /**
     * Update the property label color with passed value.
     */
    public void setLabelErrorColor(boolean isError) {
        Resources resources = getResources();
        propertyLabel.setTextColor(isError ? resources.getColor(R.color.errorRed) : resources
                .getColor(R.color.textSecondaryLightBackground));
    }

    /**
     * Update the selection divider and error label state with passed value.
     */
    public void setErrorState(boolean isError) {

        if (isError) {
            int errorColor = getResources().getColor(R.color.errorRed);
            divider.setBackgroundColor(errorColor);
            errorText.setTextColor(errorColor);
            // Error state shows the Required text in red; clearing it sets the text to null and
            // returns the divider and text to the secondary color.
            errorText.setText(R.string.Required);
        } else {
            int normalColor = getResources().getColor(R.color.textSecondaryLightBackground);
            divider.setBackgroundColor(normalColor);
            errorText.setTextColor(normalColor);
            errorText.setText(null);
        }
    }

    /**
     * Update the current selection with passed value.
     * @exception IllegalArgumentException If index not correct
     */
    public void setSelection(int selectionIndex) {

        switch (selectionIndex) {
            case 0:
                // Every case clears the group first, so at most one option stays checked; for
                // example setSelection(2) after 1 leaves only the second checked.
                radioGroup.clearCheck();
                break;
            case 1:
                radioGroup.clearCheck();
                firstOption.setChecked(true);
                break;
            case 2:
                radioGroup.clearCheck();
                secondOption.setChecked(true);
                break;
            default:
                // Any value other than 0, 1 or 2 throws IllegalArgumentException.
                throw new IllegalArgumentException("Unexpected selection value.");
        }
    }

    /**
     * Update the current radio clicked listener with passed value.
     */
    public void setRadioClickedListener(RadioSelectionListener radioClickedListener) {
        this.radioClickedListener = radioClickedListener;
    }

    /**
     * @return The current radio clicked listener
     */
    public RadioSelectionListener getRadioClickedListener() {
        return radioClickedListener;
    }

    /**
     * Update the current property label with passed value.
     */
    public void setPropertyLabel(String label) {
        propertyLabel.setText(label);
    }

    /**
     * Update the current first option label with passed value.
     */
    public void setFirstLabel(String label) {
        firstOption.setText(label);
    }

    /**
     * Update the current second option label with passed value.
     */
    public void setSecondLabel(String label) {
        secondOption.setText(label);
    }

}
