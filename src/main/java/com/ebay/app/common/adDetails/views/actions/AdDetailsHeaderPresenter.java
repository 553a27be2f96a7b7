/*
 * Fills the ad-details header with the wanted label, the title and the partner tag or label, then
 * makes the header visible. bindHeader runs these steps in a fixed order. The onBindAdditional
 * hook, for subclasses, runs just before the header is made visible. Which partner marking appears
 * depends on the config's feature display map and on the kind of ad.
 */
package com.ebay.app.common.adDetails.views.actions;

import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.PageType;
import com.ebay.app.common.adDetails.views.AdDetailsHeader;
import com.ebay.app.common.analytics.AnalyticsUtils;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.externalPartner.models.TreebayAd;
import com.ebay.app.featurePurchase.FeatureConstants.FeatureDisplay;
import com.ebay.core.logging.StringUtils;

import java.util.List;
import java.util.Map;

public class AdDetailsHeaderPresenter {

    AdDetailsHeader header;
    protected AppConfig appConfig;
    private String trackingId;

    public AdDetailsHeaderPresenter(AdDetailsHeader header) {
        this(AppConfig.instanceOf(), header, AnalyticsUtils.getLastPageViewName());
    }

    protected AdDetailsHeaderPresenter(AppConfig appConfig, AdDetailsHeader header, String trackingId) {
        this.appConfig = appConfig;
        this.header = header;
        this.trackingId = trackingId;
    }

    /**
     * Subclasses override this to bind extra header content. It runs after the standard fields and
     * before the header is shown.
     */
    protected void onBindAdditional(Ad ad) {
        // nothing by default
    }

    public void bindHeader(Ad ad, PageType pageType) {
        updateWantedLabel(ad);
        updateTitle(ad);
        updatePartnerLabel(ad);
        onBindAdditional(ad);
        header.setVisibility(View.VISIBLE);
    }

    private void updateWantedLabel(Ad ad) {
        header.setWantedLabelVisibility(ad.isWantedAd());
    }

    private void updateTitle(Ad ad) {
        header.setTitle(ad.getUnicodeTitle());
    }

    public void updatePartnerLabel(Ad ad) {
        Map<FeatureDisplay, List<String>> featureDisplayMap = appConfig.getFeatureDisplayMap();
        // If the map has no partner-tag entry, the tag is always hidden. With an entry, a CAS ad
        // gets the CAS label only when "CAS" is listed. A Treebay ad gets its logo and tag
        // whatever the list holds.
        List<String> partnerLabelMap = featureDisplayMap.get(FeatureDisplay.FEATURE_PARTNER_TAG);
        if (partnerLabelMap != null) {
            if (partnerLabelMap.contains("CAS") && ad.isCASAd()) {
                header.setPartnerLabel(R.string.casBusinessLabel);

            } else if (ad.isTreebayAd()) {
                // The casts depend on isTreebayAd being true only for TreebayAd instances.
                header.showPartnerTag(((TreebayAd)ad).getLogoResId(),((TreebayAd)ad).getTagResId());
                String url = ((TreebayAd)ad).getTagUrl();
                // A blank tag URL leaves the tag without a link rather than setting an empty one.
                if (!StringUtils.isBlank(url)) {
                    header.setPartnerTagUrl(url);
                }
            } else {
                header.hidePartnerTag();
            }
        } else {
            header.hidePartnerTag();
        }
    }

}
