/*
 * Names the carousel item layouts and maps each one to the display type used by the ad list
 * adapter.
 */
package com.ebay.app.carousel.config;

import com.ebay.app.common.adapters.AdListRecyclerViewAdapter;

public enum CarouselType {
    PASSENGER_VEHICLES,
    NON_PASSENGER_VEHICLES,
    ADMARKT,
    DEFAULT;

    /**
     * Both vehicle types share the seller layout, and DEFAULT falls through to EMPTY. A null
     * argument throws NullPointerException in the switch.
     */
    public static AdListRecyclerViewAdapter.DisplayType getDisplayType(CarouselType carouselType) {
        switch (carouselType) {
            case PASSENGER_VEHICLES:
            case NON_PASSENGER_VEHICLES:
                return AdListRecyclerViewAdapter.DisplayType.SELLER_CAROUSEL_AD;
            case ADMARKT:
                return AdListRecyclerViewAdapter.DisplayType.ADMARKT_CAROUSEL_AD;
        }
        return AdListRecyclerViewAdapter.DisplayType.EMPTY;
    }
}
