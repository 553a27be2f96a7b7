/*
 * Defines the settings a CAS ad feature reads: whether it is switched on, whether a given ad
 * qualifies, tracking page name and label, a category, a source id, and merchant logo and website
 * URLs.
 */
package com.ebay.app.cas;

import com.ebay.app.common.models.ad.Ad;

public interface CasAdConfig {
    boolean isEnabled();

    boolean isEligible(Ad ad);

    String getPageName();

    String getTrackingLabel();

    String getCategory();

    String getSourceId();

    String getLogoUrl();

    String getWebsiteUrl();

    /**
     * Fallback that reports the feature disabled and every ad ineligible, with blank tracking
     * strings and null URLs.
     */
    class DefaultCasAdConfig implements CasAdConfig {
        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean isEligible(Ad ad) {
            return false;
        }

        @Override
        public String getPageName() {
            return "";
        }

        @Override
        public String getTrackingLabel() {
            return "";
        }

        @Override
        public String getCategory() {
            return "";
        }

        @Override
        public String getSourceId() {
            // The only value here that is set, so callers still get a source id when the feature
            // is off.
            return "CAS";
        }

        @Override
        public String getLogoUrl() {
            return null;
        }

        @Override
        public String getWebsiteUrl() {
            return null;
        }
    }
}
