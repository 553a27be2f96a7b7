package com.ebay.app.sponsoredAd.definitions.placeholders;

import com.ebay.app.common.models.ad.Ad;

import java.util.List;

/**
 * Base class for all types of object that can be used to represent a third party ad or a placeholder
 * object
 */
public abstract class SponsoredAdPlaceholder {

  /**
   * Returns true if the associated ad is loaded.
   */
  public abstract boolean isLoaded();

  public abstract int getAdWidth();

  public abstract int getAdHeight();

  public abstract Ad getAd();

  /**
   * Defaults to false; subclasses that hold ads override this to report whether any of them appear
   * in the list.
   */
  public boolean hasAdsIn(List<Ad> ads) {
    return false;
  }

  /**
   * Defaults to false; only subclasses that stand in as a fallback override it.
   */
  public boolean isFallback(){
    return false;
  }
}
