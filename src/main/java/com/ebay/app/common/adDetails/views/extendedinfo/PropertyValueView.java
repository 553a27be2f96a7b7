package com.ebay.app.common.adDetails.views.extendedinfo;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One value of a property of an ad's extended information.
 */
public class PropertyValueView extends AppCompatTextView {

    public PropertyValueView(Context context) {
        super(context);
    }
}
