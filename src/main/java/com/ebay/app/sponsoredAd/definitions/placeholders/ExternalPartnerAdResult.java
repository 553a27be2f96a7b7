/*
 * Adapts an external partner's placeholder manager and its config to the sponsored-ad placeholder
 * contract. Loading state and each served ad come from the manager, and the reported size comes
 * from two config values.
 */
package com.ebay.app.sponsoredAd.definitions.placeholders;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.externalPartner.TreebayPlaceholderManager;
import com.ebay.app.externalPartner.config.TreebayConfig;

/**
 * Used to represent ads supplied by an external partner.
 */
public class ExternalPartnerAdResult extends SponsoredAdPlaceholder {

  private boolean sticky;
  private TreebayConfig stats;
  private TreebayPlaceholderManager provider;

  public ExternalPartnerAdResult(boolean sticky, TreebayPlaceholderManager provider, TreebayConfig stats) {
    this.stats = stats;
    this.sticky = sticky;
    this.provider = provider;
  }

  @Override
  public boolean isLoaded() {
    return provider.isReady();
  }

  @Override
  public int getAdWidth() {
    // Width is reported as the config's start position, and height below as its offset.
    return stats.getStartPosition();
  }

  @Override
  public int getAdHeight() {
    return stats.getOffset();
  }

  @Override
  public Ad getAd() {
    // Each call asks the manager for its next placeholder, passing the sticky flag fixed at
    // construction.
    return provider.nextPlaceholder(sticky);
  }

}
