package com.ebay.app.myAds;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;

/**
 * Represents the position of the ad in the ad page.
 */
public class AdPagePosition {
    private final AppConfig config;
    private Ad ad;

    public AdPagePosition(AppConfig config, Ad ad) {
        this.config = config;
        this.ad = ad;
    }

    /**
     * The page number which the ad appears, or 0 if not on any page yet.
     */
    public int getPageNumber() {
        if(config.isLocationVisible()){
            if(ad.getAdRankAsInt() > 0) {
                // Twenty ranks per page, rounded up, so ranks 1 to 20 give page 1 and rank 45
                // gives page 3.
                return (int) Math.ceil(ad.getAdRankAsInt() / 20.0);
            }
            else {
                return 0;
            }
        }else {
            return ad.getAdPageNumberAsInt();
        }
    }

}
