package com.ebay.app.sponsoredAd.definitions.adInsertion;

import com.ebay.app.common.models.ad.Ad;

import java.util.List;

/**
 * An ad woven in between organic rows: first after getPosition() rows, then every getLimit() rows
 * (a limit of -1 means only once), at most getMaxLimit() times in one list (-1: no maximum).
 */
public abstract class RowBasedAdPositionDefinition extends AdPositionDefinition {

    public abstract int getLimit();

    public abstract int getMaxLimit();

    /**
     * Whether an inserted ad of this definition takes a row of its own. Sponsored ads don't.
     */
    public boolean countsTowardPosition() {
        return false;
    }

    /**
     * True while the list holds fewer ads of this definition's provider than its maximum.
     */
    public boolean isApplicable(List<Ad> adList) {
        int maxLimit = getMaxLimit();
        if (maxLimit < 0) {
            return true;
        }
        Ad ad = createAd();
        if (ad == null) {
            return false;
        }
        int count = 0;
        for (Ad listed : adList) {
            if (listed.getAdProvider() == ad.getAdProvider()) {
                count++;
            }
        }
        return count < maxLimit;
    }
}
