package com.ebay.app.common.utils;

import android.widget.LinearLayout;

/**
 * A view of a form together with its position in the form.
 */
public class LinearLayoutEntry {

    public final LinearLayout layout;
    public final int index;

    public LinearLayoutEntry(LinearLayout layout, int index) {
        this.layout = layout;
        this.index = index;
    }
}
