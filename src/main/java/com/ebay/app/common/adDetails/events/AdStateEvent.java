/*
 * Event carrying an enabled flag and an ad, where only the flag is exposed through a getter.
 */
package com.ebay.app.common.adDetails.events;

import com.ebay.app.common.models.ad.Ad;

public class AdStateEvent {

    private boolean enabled;
    private Ad ad;

    public AdStateEvent(boolean enabled, Ad ad) {
        this.enabled = enabled;
        this.ad = ad;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
