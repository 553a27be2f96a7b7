package com.ebay.app.common.utils;

import android.graphics.drawable.Drawable;

/**
 * Resource lookups behind an interface, usable without holding a Context.
 */
public interface ResourceProvider {
    String getString(int resourceID);

    String getString(int resourceID, Object... formatArgs);

    String getQuantityString(int resourceID, int quantity, Object... formatArgs);

    int getColor(int resId);

    Drawable getDrawable(int resId);

    String getPackageName();
}
