/*
 * Wraps an Adjust attribution so it can be posted on the EventBus and passed on to the attribution
 * handler.
 */
package com.ebay.app.common.analytics.adjust;

import com.adjust.sdk.AdjustAttribution;

public class AdjustAttributionHolder {
    private AdjustAttribution attribution;

    public AdjustAttributionHolder(AdjustAttribution attribution) {
        this.attribution = attribution;
    }

    public AdjustAttribution getAttribution() {
        return attribution;
    }
}
