package com.ebay.app.search.map.activities;

import com.ebay.app.common.activities.SingleAdDetailsActivity;

/**
 * The ad page of the ad selected on the search map (given in the "ad" argument).
 */
public class MapSingleAdDetailsActivity extends SingleAdDetailsActivity {

    @Override
    protected String getGaEventCategoryForZoomImage() {
        return "MapVIPGallery";
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected String getPageName() {
        return "MapVIP";
    }
}
