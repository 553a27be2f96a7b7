/*
 * Chooses whether seller carousels are shown, for which ads, with what page size and which item
 * layout type. The nested default turns carousels off.
 */
package com.ebay.app.carousel.config;

import com.ebay.app.common.models.ad.Ad;

public interface CarouselConfig {
    boolean isEnabled();
    boolean isEnabledFor(Ad ad);
    int getPageSize();
    CarouselType getTypeFor(Ad ad);

    /**
     * Disabled for every ad, with page size 0 and the DEFAULT type, which CarouselType maps to the
     * EMPTY display type.
     */
    class DefaultCarouselConfig implements CarouselConfig{


        @Override
        public CarouselType getTypeFor(Ad ad) {
            return CarouselType.DEFAULT;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean isEnabledFor(Ad ad) {
            return false;
        }

        @Override
        public int getPageSize() {
            return 0;
        }
    }
}
