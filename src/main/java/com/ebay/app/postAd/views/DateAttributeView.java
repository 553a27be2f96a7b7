/*
 * Shows a date attribute as a title and a choice line; a tap opens a single-date picker or, when
 * the subtype is "RANGE", a range picker through the DateAttributePresenter. bindData reads the
 * subtype, registers this view as its own click listener and lets the presenter update the state
 * before it sizes the title from whether any choice text is set. The presenter calls back into
 * showDatePicker or showNumberPicker, which show the dialogs on the hosting FragmentActivity.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.common.fragments.dialogs.DateRangeDialog;
import com.ebay.app.common.fragments.dialogs.SingleDatePickerDialog;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.postAd.views.attribute.DateAttributePresenter;

import java.util.List;

public class DateAttributeView extends BaseAttributeView<DateAttributePresenter> implements View.OnClickListener, AttributeContracts.DateRangeContract{

    // fields
    private TextView titleView;
    private TextView choiceView;
    /**
     * Attribute subtype read in bindData; onClick uses it to pick the range or the single-date
     * flow.
     */
    private String subType;

    public DateAttributeView(Context context, int position, AttributeData attrData, List<AttributeData> attrDataList, boolean required, boolean editable, int index) {
        super(context, position, attrData, attrDataList, required, editable, index);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.postad_date_attribute_item;
    }
    @Override
    protected DateAttributePresenter getPresenterInstance() {
        return new DateAttributePresenter(this);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.titleText);
        choiceView = (TextView) findViewById(R.id.choiceText);
    }

    @Override
    protected void bindData() {
        subType = attributeData.getSubType();
        titleView.setText(displayValue);
        setFocusable(true);
        setOnClickListener(this);
        // The empty-text check follows updateState so it sees any choice text set during it; since
        // the layout is re-inflated on each refresh, the choice text starts from the layout again.
        getPresenter().updateState(attributeData, subType, editable, requiredText, optionalText, required);
        // Enlarge the title and hide the choice text when no date is selected
        if (TextUtils.isEmpty(choiceView.getText())) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            choiceView.setVisibility(GONE);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            choiceView.setVisibility(VISIBLE);
        }
    }

    /**
     * Converts a color resource id into a color value, for callers that then pass the result to
     * setTitleColor.
     */
    @Override
    public int resolveColor(int colorId) {
       return context.getResources().getColor(colorId);
    }

    @Override
    public void setTitleColor(int color) {
        titleView.setTextColor(color);
    }

    @Override
    public TextView getChoiceText() {
        return choiceView;
    }

    @Override
    public void showDatePicker(int index, int minYear, int maxYear, int minMonth, int maxMonth) {
        SingleDatePickerDialog dialog = SingleDatePickerDialog.newInstance(index, minYear, maxYear, minMonth,
                maxMonth);
        // The context must be a FragmentActivity for the dialog to get a fragment manager.
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(),
                dialog.getClass().getName());
    }

    @Override
    public void showNumberPicker(int index, String attrdata, int minYear, int maxYear, int minMonth, int maxMonth, int minDay,
                                 int maxDay, int rangeMonth) {
        // minMonth and maxDay are each raised by one before they reach the dialog; for example
        // minMonth 0 and maxDay 27 arrive as 1 and 28.
        DateRangeDialog dialog = DateRangeDialog.newInstance(index, attrdata, minYear, maxYear, minMonth + 1,
                maxMonth, minDay, maxDay + 1, rangeMonth);
        dialog.show((FragmentActivity) context, ((FragmentActivity) context).getSupportFragmentManager(),
                dialog.getClass().getName());
    }

    @Override
    public void onClick(View view) {
        // Only the exact subtype "RANGE" selects the range flow; any other value, including null,
        // gives the single-date flow.
        if ("RANGE".equals(subType)) {
            getPresenter().onDateRangeSelected(view, attributeList, index);
        } else {
            getPresenter().onDateSelected(view, attributeList, index);
        }
    }

    public TextView getTitleText() {
        return titleView;
    }
}
