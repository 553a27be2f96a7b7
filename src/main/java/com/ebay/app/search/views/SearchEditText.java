package com.ebay.app.search.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field of the search box.
 */
public class SearchEditText extends AppCompatEditText {

    private boolean mapMode;

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Marks the box as the one of the map screen. Nothing in the code reads the mode yet.
     */
    public void setMapMode(boolean mapMode) {
        this.mapMode = mapMode;
    }
}
