/*
 * Creates every view that AdPropertyViewBuilder uses from the one Context it holds; each call
 * returns a new view.
 */
package com.ebay.app.common.adDetails.views.extendedinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ebay.app.R;

public class PropertyViewFactory {
    private Context context;

    public PropertyViewFactory(Context context) {
        this.context = context;
    }

    public ExtendedInfoLabelView createExtendedInfoLabel() {
        return new ExtendedInfoLabelView(context);
    }

    public View createDivider(LinearLayout parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the parent for layout parameters but not attached, so the caller must add
        // the divider itself, as both addDivider methods do.
        return inflater.inflate(R.layout.basic_divider, parent, false);
    }

    public PropertyGroupView createPropertyGroup() {
        return new PropertyGroupView(context);
    }

    public SinglePropertyView createSinglePropertyView() {
        return new SinglePropertyView(context);
    }

    public PropertyValueView createValueView() {
        return new PropertyValueView(context);
    }
}
