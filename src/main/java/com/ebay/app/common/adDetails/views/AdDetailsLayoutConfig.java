package com.ebay.app.common.adDetails.views;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.Ad;

/**
 * How the ad page is laid out: its layout, and whether the attributes come above the
 * description. By default every ad uses the ad page layout with the description first; the
 * signed-in user's own ad adds its performance sheet.
 */
public class AdDetailsLayoutConfig {

    public int getLayoutResId(Ad ad) {
        return ad != null && ad.belongsToSignedInUser() ? R.layout.my_ads_ad_details_activity : R.layout.ad_details_activity;
    }

    public boolean showAttributesAboveDescription(Ad ad) {
        return false;
    }
}
