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
     * The rows of one interval. By default a placeholder takes a slot every getAdCount() rows, with
     * no maximum per list.
     */
    public int getLimit() {
        return getAdCount();
    }

    public int getMaxLimit() {
        return -1;
    }

    public int getAdCount() {
        return 1;
    }

    /**
     * The list view type that shows the placeholder.
     */
    public int getViewType() {
        return 0;
    }

    /**
     * The least number of rows between two marked ads: the placeholder's interval.
     */
    public int getDistance() {
        return getLimit();
    }

    /**
     * Whether the placeholder belongs to the home feed. Off unless a placeholder says so.
     */
    public boolean isFeedEnabled() {
        return false;
    }
}
