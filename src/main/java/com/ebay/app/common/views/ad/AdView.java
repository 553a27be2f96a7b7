package com.ebay.app.common.views.ad;

import android.content.Context;

import com.ebay.app.common.models.AdPrice;
import com.ebay.app.common.models.ad.Ad;

/**
 * The AdView displays minimal details for a single ad, including:
 *  - Title
 *  - Thumbnail
 *  - Price
 */
public interface AdView {
    void setTitle(String title);
    void setThumbnail(String thumbnailUrl);
    void setAdPrice(AdPrice adPrice);
    void setClickHandling(Ad ad);
    void hide();
    /**
     * Every android View already has getContext, so a View subclass meets this without extra code.
     */
    Context getContext();
}
