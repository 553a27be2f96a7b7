/*
 * Pairs a view with the layout params to use when adding it, so breadcrumb rows can be built first
 * and added to their container later.
 */
package com.ebay.app.common.fragments.dialogs;

import android.view.View;
import android.view.ViewGroup;

public class ViewWithLayoutParams {

    private View view;
    private ViewGroup.LayoutParams layoutParams;

    public ViewWithLayoutParams(View view, ViewGroup.LayoutParams layoutParams) {
        this.view = view;
        this.layoutParams = layoutParams;
    }

    public View getView() {
        return view;
    }

    public ViewGroup.LayoutParams getLayoutParams() {
        return layoutParams;
    }
}
