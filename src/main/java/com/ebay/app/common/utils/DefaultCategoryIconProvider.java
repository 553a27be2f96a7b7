/*
 * Turns category ids into Drawables by looking up stored resource ids and loading them with the
 * app instance as context; the shared map comes from AppConfig.
 */
package com.ebay.app.common.utils;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.ebay.app.common.config.AppConfig;

import java.util.HashMap;

/**
 * Maps category ids to drawable resource ids.
 */
public class DefaultCategoryIconProvider extends HashMap<String, Integer> {
  /**
   * -1 marks that no default icon is set, so getDefaultIcon returns null until it is changed.
   */
  protected int mDefaultBrowseIconId = -1;

  public static DefaultCategoryIconProvider get() {
    return AppConfig.instanceOf().getCategoryIconProvider();
  }

  public Drawable getDefaultIcon() {
    if (mDefaultBrowseIconId != -1) {
      return ContextCompat.getDrawable(AppInstance.getInstance(), mDefaultBrowseIconId);
    }
    return null;
  }

  public Drawable getIcon(String categoryId) {
    // An unknown id returns null here, with no fallback to the default icon.
    return containsKey(categoryId) ? ContextCompat.getDrawable(AppInstance.getInstance(),
                                             get(categoryId).intValue()) : null;
  }
}
