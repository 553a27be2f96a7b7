package com.ebay.app.postAd;

import android.text.TextUtils;

import com.ebay.app.common.categories.models.CategoryPostMetadata;

public class AdTypeValidator {
    private final String value;
    private final boolean adTypeRequired;

    public AdTypeValidator(String value, CategoryPostMetadata metadata) {
        this.value = value;
        // Metadata must be non-null. The required flag is read once here, so later changes to it
        // are not seen.
        this.adTypeRequired = metadata.isAdTypeRequired();
    }

    // valid when an ad type is given or the category does not need one
    public boolean isValid() {
        return !TextUtils.isEmpty(value) || !adTypeRequired;
    }
}
