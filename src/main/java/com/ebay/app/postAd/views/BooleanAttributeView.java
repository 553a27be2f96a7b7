/*
 * Shows a yes/no attribute as a labelled checkbox whose changes go to a
 * CheckboxAttributePresenter. bindData sets the label and passes the editable flag to the
 * presenter through onToggled; bindCheckBox sets the checked state from the attribute's selected
 * option before it attaches this view as the change listener, and each later toggle is forwarded
 * to the presenter.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.postAd.views.attribute.CheckboxAttributePresenter;

import java.util.List;

public class BooleanAttributeView extends BaseAttributeView<CheckboxAttributePresenter> implements CompoundButton.OnCheckedChangeListener, AttributeContracts.BooleanAttributeContract {
    // fields
    private CheckBox checkBox;
    private TextView checkBoxText;

    public BooleanAttributeView(Context context, int position, AttributeData attrData, List<AttributeData> attrDataList, boolean required, boolean editable, int index) {
        super(context, position, attrData, attrDataList, required, editable, index);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.postad_bool_attribute_item;
    }

    @Override
    protected CheckboxAttributePresenter getPresenterInstance() {
        return new CheckboxAttributePresenter(this);
    }

    @Override
    protected void initViews() {
        checkBoxText = (TextView) findViewById(R.id.booleanCheckBoxText);
        checkBox = (CheckBox) findViewById(R.id.booleanCheckBox);
    }

    @Override
    protected void bindData() {
        setFocusable(false);
        checkBoxText.setText(attributeData.getDisplayString());
        getPresenter().onToggled(editable);
    }

    @Override
    public void bindCheckBox() {
        // The listener is attached after setChecked, so setting the stored state does not report a
        // change to the presenter.
        checkBox.setChecked(attributeData.getBooleanOption(attributeData.getSelectedOption()));
        // The checkbox carries its AttributeData as its tag.
        checkBox.setTag(attributeData);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        getPresenter().onCheckChanged(buttonView, isChecked);
    }

    public TextView getCheckBoxText() {
        return checkBoxText;
    }
}
