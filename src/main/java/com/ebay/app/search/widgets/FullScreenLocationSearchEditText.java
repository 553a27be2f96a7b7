/*
 * Specializes the quick-filter search box for full-screen location search: it inflates its own
 * layout, shows a larger search icon with wider padding, and puts a caller-chosen default text
 * back whenever the field loses focus.
 */
package com.ebay.app.search.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.ebay.app.R;
import com.ebay.app.common.utils.ViewUtils;

/**
 * Extension of the QuickFilterEditText class to provide a search text box with a larger search icon
 */
public class FullScreenLocationSearchEditText extends QuickFilterEditText {
    private String defaultText = "";

    public FullScreenLocationSearchEditText(Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        // Runs after super.init() so this 22 dp padding replaces the 5 dp the parent sets.
        editText.setCompoundDrawablePadding(ViewUtils.dpToPx(getContext(), 22));
    }

    public void setDefaultText(String value) {
        this.defaultText = value;
    }

    @Override
    protected void onFocusChanged(boolean isFocused) {
        if (!isFocused) {
            // The text is reset with forwarding off so added text watchers don't see it as an
            // edit. It happens before super posts the focus event.
            setTextWithoutTriggeringChangeListeners(defaultText);
        }
        super.onFocusChanged(isFocused);
    }

    @Override
    protected int getSearchIconResId() {
        return R.drawable.ic_edittext_search_large;
    }

    @Override
    protected int getViewId() {
        return R.layout.full_screen_location_search_edit_text;
    }

}
