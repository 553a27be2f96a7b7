package com.ebay.app.common.adDetails.views;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;

/**
 * How the ad page is laid out: its layout, and whether the attributes come above the
 * description. By default every ad uses the ad page layout with the description first.
 */
public class AdDetailsLayoutConfig {

    public int getLayoutResId(Ad ad) {
        return R.layout.ad_details_activity;
    }

    public boolean showAttributesAboveDescription(Ad ad) {
        return false;
    }
}
