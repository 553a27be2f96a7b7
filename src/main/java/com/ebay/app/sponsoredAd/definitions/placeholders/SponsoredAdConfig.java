package com.ebay.app.sponsoredAd.definitions.placeholders;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.sponsoredAd.definitions.adInsertion.RowBasedAdPositionDefinition;

/**
 * Base of the sponsored ad placeholders that are woven into ad lists. Each names the placeholder
 * ad it inserts, whether it is on, its interval (getLimit) and its maximum per list (getMaxLimit).
 * The first one comes after the same number of rows as the interval.
 */
public abstract class SponsoredAdConfig extends RowBasedAdPositionDefinition {

    protected abstract Ad createPlaceholder();

    @Override
    public int getPosition() {
        return getLimit();
    }

    @Override
    public Ad createAd() {
        return createPlaceholder();
    }

    /**
     * Whether the placeholder belongs to the home feed. Off unless a placeholder says so.
     */
    public boolean isFeedEnabled() {
        return false;
    }
}
