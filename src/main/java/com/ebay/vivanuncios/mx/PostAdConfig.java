package com.ebay.vivanuncios.mx;

import com.ebay.app.common.models.PriceType;
import com.ebay.app.postAd.config.PostAdConfig2;

public class PostAdConfig extends PostAdConfig2 {
    private static PostAdConfig instance = new PostAdConfig();
    public static PostAdConfig getInstance() {return instance;}

    public PostAdConfig() {
        draftSaved = true;
        photoUploadEnabled = true;
        featureFlag = true;
        maxAttributesEnabled = true;
        debugMode = true;
        maxDepth = 2;
        // This copies the current value of maxDepth, so it must stay after that assignment; both
        // are 2.
        maxGroups = maxDepth;
        maxPhotos = 10;
        photoRequiredFlag = false;
        // Wanted ads take no price type here: the form hides their price (extraEnabled is off),
        // and the price check and the type picker read this mask for them.
        imageHeight = PriceType.Masks.PRICE_TYPE_NONE;
    }
}
