/*
 * Turns attribute value codes into Drawables through a map of resource ids supplied by AppConfig.
 */
package com.ebay.app.common.utils;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.ebay.app.common.config.AppConfig;

import java.util.HashMap;

/**
 * A mapping between a search attribute value id to an image resource
 */
public class DefaultSearchAttributeValueIconProvider extends HashMap<String, Integer> {
    public static DefaultSearchAttributeValueIconProvider get() {
        return AppConfig.instanceOf().getAttributeIconProvider();
    }

    public  Drawable getImage(String attributeValueCode) {
        // A code that is not in the map gives null rather than a placeholder image.
        return containsKey(attributeValueCode) ? ContextCompat.getDrawable(AppInstance.getInstance(), get(attributeValueCode)) : null;
    }

}
