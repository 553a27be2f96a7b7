/*
 * Shows an enumerated post-ad attribute either as a pair of radio buttons or as a titled choice
 * row that opens a dialog. bindData first lets a TwoRadiosAttributePresenter react to a changed
 * parent attribute and apply the parent value, then picks the layout with hasTwoOptions. In the
 * radio layout, the two option labels and values come from the attribute's entry in attributeList,
 * and clicks reach the presenter through RadioClickListener. In the row layout the whole view is
 * clickable, and the presenter opens the option or filter dialog through selectChoice or
 * setChoiceVisible. linkParentValue reports a dependent-attribute conflict in an alert dialog.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.AttributeSelectOptionsDialog;
import com.ebay.app.common.fragments.dialogs.FilterDialog;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.postAd.views.attribute.TwoRadiosAttributePresenter;

import java.util.List;

/**
 * TwoRadiosAttributeView is the views for Attribute Types having two options
 * Views supported - TwoRadiosPropertyView
 */
public class TwoRadiosAttributeView extends EnumAttributeView {

    public TwoRadiosAttributeView(Context context, int position, AttributeData attributeData, List<AttributeData> attributeDataList, boolean required, boolean dependentAttribute, int mode) {
        super(context, position, attributeData, attributeDataList, required, dependentAttribute, mode);
    }

    /**
     * TwoRadiosAttributePresenter() instance is used as presenter for this view
     */
    @Override
    protected TwoRadiosAttributePresenter getPresenterInstance() {
        return new TwoRadiosAttributePresenter(this, attributeList);
    }

    @Override
    protected void bindData() {

        ((TwoRadiosAttributePresenter) getPresenter()).onDependentParentChanged(attributeData, attributeList);
        getPresenter().applyParentValue(attributeData);

        if (hasTwoOptions()) {

            twoRadiosView.setVisibility(VISIBLE);
            attributeContainer.setVisibility(GONE); //dynamic view not used. So hiding container

            // Options come from the entry at this view's position in attributeList, which
            // hasTwoOptions has already checked to hold exactly two.
            final List<SupportedValue> options = attributeList.get(position).getOptionsList();
            twoRadiosView.setPropertyLabel(displayValue);
            twoRadiosView.setTag(attributeData);

            twoRadiosView.setFirstLabel(options.get(0).localizedLabel);
            twoRadiosView.setSecondLabel(options.get(1).localizedLabel);

            // The option values, not their labels, are captured for the listener, so the presenter
            // receives the values that belong to the first and second radio.
            twoRadiosView.setRadioClickedListener(new RadioClickListener(twoRadiosView, options.get(0).value, options.get(1).value));
            getPresenter().showRequiredState(attributeData, required, twoRadiosView);

            ((TwoRadiosAttributePresenter) getPresenter()).restoreSelection(attributeData, editable, twoRadiosView, options);

        } else {

            twoRadiosView.setVisibility(GONE);
            titleView.setText(displayValue);
            // Making the whole view focusable and setting it as its own click listener lets a tap
            // anywhere on the row reach onClick and the presenter.
            setFocusable(true);
            setOnClickListener(this);

            ((TwoRadiosAttributePresenter) getPresenter()).updateState(
                    attributeData,
                    attributeList,
                    editable,
                    requiredText,
                    optionalText,
                    required);


            // After updateState, an empty choice shows only the title at 16sp; otherwise the
            // choice is shown and the hidden title is sized to 12sp.
            if (TextUtils.isEmpty(choiceView.getText())) {
                titleView.setVisibility(VISIBLE);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                choiceView.setVisibility(GONE);
            } else {
                titleView.setVisibility(GONE);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                choiceView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Radios are used only when the list exists, the entry's options are non-null and number
     * exactly two, and the entry has no child; two options with a dependent child, for example,
     * fall back to the row layout.
     */
    boolean hasTwoOptions() {
        return attributeList != null &&
                attributeList.get(position).getOptionsList() != null &&
                attributeList.get(position).getOptionsList().size() == 2 &&
                !attributeList.get(position).hasChild();
    }

    @Override
    public void linkParentValue(AttributeData parentAttributeValue, AttributeData attributeName) {
        // The message is filled with the display strings of the parent and of this attribute; the
        // context must be a FragmentActivity for the dialog to be shown.
        String message = context.getString(R.string.DependentAttributeError, parentAttributeValue.getDisplayString(), attributeName.getDisplayString());
        AlertDialogFragment dialog = new AlertDialogFragment.Builder("dependentAttributeErrorDialog")
                .setTitle(context.getString(R.string.Error))
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.OK))
                .build();
        dialog.showDialog(((FragmentActivity) context), ((FragmentActivity) context).getSupportFragmentManager());
    }

    @Override
    public void selectChoice(int dialogPosition) {
        if (context != null) {
            // The section is notified before the dialog opens; the dialog gets this view's
            // position, the tapped dialogPosition and the whole attribute list, and its class name
            // serves as the fragment tag.
            if (context instanceof AttributeContracts.SectionContract) {
                ((AttributeContracts.SectionContract) context).onChanged();
            }

            AttributeSelectOptionsDialog dialog = AttributeSelectOptionsDialog.newInstance(position, dialogPosition, false, null, attributeList, null);
            dialog.show(((FragmentActivity) context),
                    ((FragmentActivity) context).getSupportFragmentManager(),
                    dialog.getClass().getName());
        }
    }

    @Override
    public void setChoiceVisible(int dialogPosition) {
        if (context != null) {
            if (context instanceof AttributeContracts.SectionContract) {
                ((AttributeContracts.SectionContract) context).onChanged();
            }

            // Follows the same flow as selectChoice, but opens a FilterDialog built from the
            // position, dialogPosition and attribute list.
            FilterDialog dialog = FilterDialog.newInstance(position, dialogPosition, attributeList);
            dialog.showDialog(((FragmentActivity) context),
                    ((FragmentActivity) context).getSupportFragmentManager(),
                    dialog.getClass().getName());
        }
    }


    /**
     * Holds the two option values captured at bind time and forwards each checked id, together
     * with both values, to the presenter's onRadioChecked.
     */
    private class RadioClickListener implements TwoRadiosPropertyView.RadioSelectionListener {
        private TwoRadiosPropertyView sourceView;
        private String firstChoice;
        private String secondChoice;

        RadioClickListener(TwoRadiosPropertyView sourceView, String firstChoice, String secondChoice) {
            super();
            this.sourceView = sourceView;
            this.firstChoice = firstChoice;
            this.secondChoice = secondChoice;

        }

        @Override
        public void onOptionSelected(int checkedId) {
            getPresenter().onRadioChecked(checkedId, firstChoice, secondChoice, sourceView);
        }

    }

    /**
     * In the row layout, bindData registers this view as its own click listener, so row taps
     * arrive here and go to the presenter with the attribute and list.
     */
    @Override
    public void onClick(View v) {
        ((TwoRadiosAttributePresenter) getPresenter()).onOptionClick(v, attributeData, attributeList);
    }

    public TwoRadiosPropertyView getTwoRadiosPropertyView() {
        return twoRadiosView;
    }
}
