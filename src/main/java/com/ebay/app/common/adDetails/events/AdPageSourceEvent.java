package com.ebay.app.common.adDetails.events;

import com.ebay.app.common.adDetails.PageType;
import com.ebay.app.common.models.ad.Ad;

/**
 * Ad page event that also carries the source the page was opened from.
 */
public class AdPageSourceEvent extends AdPageEvent{

    /**
     * Stays empty with the two-argument constructor. The three-argument one stores whatever it is
     * given, including null.
     */
    private String source = "";

    public AdPageSourceEvent(Ad ad, PageType type) {
        super(ad, type);
    }

    public AdPageSourceEvent(Ad ad, String source, PageType type) {
        super(ad, type);
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
