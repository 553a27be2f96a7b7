package com.ebay.app.sponsoredAd.definitions.placeholders;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.externalPartner.TreebayPlaceholderManager;
import com.ebay.app.externalPartner.config.TreebayConfig;

/**
 * Weaves partner listings into search results: each slot takes the next numbered placeholder from
 * the placeholder manager, which fills it when the partner search answers. Where the first one
 * goes and the rows between them come from the partner config.
 */
public class TreebayAdPlaceholder extends SponsoredAdConfig {
    private final boolean enabled;
    private final TreebayPlaceholderManager placeholderManager;
    private final TreebayConfig treebayConfig;

    public TreebayAdPlaceholder(boolean enabled, TreebayPlaceholderManager placeholderManager, TreebayConfig treebayConfig) {
        this.enabled = enabled;
        this.placeholderManager = placeholderManager;
        this.treebayConfig = treebayConfig;
    }

    @Override
    protected Ad createPlaceholder() {
        return placeholderManager.nextPlaceholder(false);
    }

    @Override
    public boolean isEnabled() {
        return enabled && treebayConfig.isEnabled();
    }

    @Override
    public int getPosition() {
        return treebayConfig.getStartPosition();
    }

    @Override
    public int getLimit() {
        return treebayConfig.getOffset();
    }

    @Override
    public int getMaxLimit() {
        return -1;
    }
}
