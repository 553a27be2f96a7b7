/*
 * Writes checkbox changes into the AttributeData stored on the button and posts a change event.
 */
package com.ebay.app.postAd.views.attribute;

import android.widget.CompoundButton;

import com.ebay.app.common.models.AttributeData;
import com.ebay.app.postAd.views.AttributeContracts;

public class CheckboxAttributePresenter extends BaseAttributePresenter<AttributeContracts.BooleanAttributeContract> {

    public CheckboxAttributePresenter(AttributeContracts.BooleanAttributeContract view) {
        super(view);
    }

    /**
     * Only a checked toggle rebinds the checkbox; unchecking does nothing here.
     */
    public void onToggled(boolean isChecked){
        if(isChecked){
            getView().bindCheckBox();
        }
    }

    public void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // The button's tag must be an AttributeData, or this cast throws.
        AttributeData data = (AttributeData)buttonView.getTag();

        data.setBooleanOption(isChecked);

        postAdChangedEvent();
    }
}
