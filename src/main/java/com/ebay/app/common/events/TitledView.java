package com.ebay.app.common.events;

import android.view.View;

/**
 * Event that allows the sender to share their view along with a name.
 */
public class TitledView {
    private String title;
    private View anchor;

    /**
     * Neither value is checked, so title and anchor may be null.
     */
    public TitledView (String title, View anchor) {
        this.title = title;
        this.anchor = anchor;
    }

    public String getTitle() {
        return title;
    }

    public View getAnchor() {
        return anchor;
    }
}
