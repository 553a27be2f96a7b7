/*
 * Maps each AdProvider ordinal to a small case number: CAS_AD to 1, EBAY_AD to 2, and every other
 * provider to 0.
 */
package com.ebay.app.common.adapters.cards;

import com.ebay.app.common.models.AdInterface;

final public class AdProviderSwitchMap {
    /**
     * Sized by the enum's value count, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$ebay$app$common$models$AdInterface$AdProvider = new int[AdInterface.AdProvider.values().length];

    static {
        $SwitchMap$com$ebay$app$common$models$AdInterface$AdProvider[AdInterface.AdProvider.CAS_AD.ordinal()] = 1;
        $SwitchMap$com$ebay$app$common$models$AdInterface$AdProvider[AdInterface.AdProvider.EBAY_AD.ordinal()] = 2;
    }
}
