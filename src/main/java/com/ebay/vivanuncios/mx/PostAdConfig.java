package com.ebay.vivanuncios.mx;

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
    }
}
