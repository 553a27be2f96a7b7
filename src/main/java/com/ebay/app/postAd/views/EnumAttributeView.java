/*
 * Shared base for enum attribute rows: it inflates the enum layout, finds the two-radio view,
 * attribute container, title and choice text, and forwards clicks to the
 * TwoRadiosAttributePresenter with this row's attribute and the full list. Subclasses supply the
 * presenter and bindData; the presenter works through the EnumAttributeContract methods to tag the
 * row, color the title and reach the choice text.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.postAd.views.attribute.TwoRadiosAttributePresenter;

import java.util.List;

public abstract class EnumAttributeView extends BaseAttributeView<TwoRadiosAttributePresenter> implements View.OnClickListener, AttributeContracts.EnumAttributeContract {

    //fields
    protected TwoRadiosPropertyView twoRadiosView;
    protected ViewGroup attributeContainer;
    protected TextView titleView;
    protected TextView choiceView;

    public EnumAttributeView(Context context, int position, AttributeData attrData, List<AttributeData> attrDataList, boolean required, boolean editable, int index) {
        super(context, position, attrData, attrDataList, required, editable, index);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.postad_enum_attribute_item;
    }
    @Override
    protected void initViews() {
        twoRadiosView = (TwoRadiosPropertyView) findViewById(R.id.two_radios_view);
        attributeContainer = (ViewGroup) findViewById(R.id.post_attrs);
        titleView = (TextView) findViewById(R.id.titleText);
        choiceView = (TextView) findViewById(R.id.choiceText);
    }

    @Override
    public void setItemTag(int index, Object attr) {
        // Uses the keyed View.setTag, so index must be an id declared in the app's resources,
        // otherwise the platform throws IllegalArgumentException.
        setTag(index, attr);
    }

    @Override
    public void setTitleColor(int color) {
        // Unlike DateAttributeView, the argument is a color resource id that is resolved here, not
        // a color value.
        titleView.setTextColor(getResources().getColor(color));
    }

    @Override
    public TextView getChoiceText() {
        return choiceView;
    }

    @Override
    public void onClick(View v) {
        getPresenter().onOptionClick(v, attributeData, attributeList);
    }

    public TextView getTitleText() {
        return titleView;
    }
}
