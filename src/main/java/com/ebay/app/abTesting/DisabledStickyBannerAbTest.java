/*
 * Sticky-banner check that is fixed to off: isStickyBannerEnabled returns false without any config
 * lookup.
 */
package com.ebay.app.abTesting;

public class DisabledStickyBannerAbTest {
    public boolean isStickyBannerEnabled() {
        return false;
    }
}
