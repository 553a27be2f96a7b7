package com.ebay.app.common.models;

import com.ebay.app.common.models.ad.Ad;

/**
 * A line of text shown as an item of an ad list.
 */
public class AdInfo extends Ad {

    private final String info;

    public AdInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public AdProvider getAdProvider() {
        return AdProvider.INFO;
    }
}
