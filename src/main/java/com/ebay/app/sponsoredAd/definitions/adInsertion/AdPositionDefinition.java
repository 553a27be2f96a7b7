package com.ebay.app.sponsoredAd.definitions.adInsertion;

import com.ebay.app.common.models.ad.Ad;

/**
 * An ad that takes a fixed place in a list: it is shown at the position getPosition() while it is
 * enabled.
 */
public abstract class AdPositionDefinition {

    public abstract boolean isEnabled();

    public abstract int getPosition();

    public abstract Ad createAd();
}
