/*
 * Maps an ad's promotion level to one of three visibility indicator states. The indicator is
 * hidden for a missing or inactive ad, when promotion is disabled, or at level 4. The
 * AdPromotionLevel helper must be given the ad through setAd before its level is read.
 */
package com.ebay.app.myAds.views.adPerformance;

import android.view.View;

import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.myAds.AdPromotionLevel;
import com.ebay.app.myAds.views.AdPerformanceVisibilityIndicator;

public class AdPerformanceVisibilityPresenter {
    private AdPerformanceVisibilityIndicator indicator;
    private AdPromotionLevel visibilityHelper;

    public AdPerformanceVisibilityPresenter(AdPerformanceVisibilityIndicator indicator) {
        this(indicator, new AdPromotionLevel());
    }

    protected AdPerformanceVisibilityPresenter(AdPerformanceVisibilityIndicator indicator, AdPromotionLevel promotionLevel) {
        this.indicator = indicator;
        this.visibilityHelper = promotionLevel;
    }

    public void updateVisibility(Ad ad) {
        // The check short-circuits before setAd, so a null ad is never passed to the helper.
        if(ad == null || !ad.isActive() || !visibilityHelper.isPromotionEnabled()) {
            indicator.setVisibility(View.GONE);
        }
        else {
            visibilityHelper.setAd(ad);
            // Levels 2 and 3 share the high state. A level outside 0 to 4 matches no case and
            // leaves the indicator as it was.
            switch (visibilityHelper.getPromotionLevel()) {
                case 0: // low
                    indicator.showLowVisibility();
                    break;
                case 1: // medium
                    indicator.showMediumVisibility();
                    break;
                case 2: // high
                case 3: // top
                    indicator.showHighVisibility();
                    break;
                case 4: // disabled
                    indicator.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
