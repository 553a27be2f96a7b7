/*
 * Describes what the app asks of an external partner: whether it is available, whether it applies
 * to a given ad, and its label. The nested no-op class reports unavailable and ineligible for
 * every ad.
 */
package com.ebay.app.externalPartner;

import com.ebay.app.common.models.ad.Ad;

/**
 * Interface for external partners
 */
public interface ExternalPartner {

    boolean isAvailable();

    boolean isEligible(Ad ad);

    String getLabel();

    class NoOpExternalPartner implements ExternalPartner {

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        public boolean isEligible(Ad ad) {
            return false;
        }

        @Override
        public String getLabel() {
            return "";
        }
    }
}
