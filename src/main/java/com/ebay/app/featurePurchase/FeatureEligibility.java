/*
 * Decides which purchasable features the app will offer by matching them against the supported
 * features in the app config. findSupportedFeature is the core check; isPurchaseAllowed and
 * needsPhoneNumber both depend on it. isFeatureAvailable and findFirstAvailable use a different
 * test: the feature's required flag or the listing fee code from FeatureConstants. Every other
 * config read goes through the AppConfig passed to the constructor.
 */
package com.ebay.app.featurePurchase;

import android.text.TextUtils;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.models.PurchasableFeature;
import com.ebay.app.featurePurchase.models.PurchasableFeatureGroup;
import com.ebay.app.featurePurchase.models.SupportedFeature;
import com.ebay.app.featurePurchase.models.SupportedFeatureBuilder;

import java.util.List;

public class FeatureEligibility {

    private AppConfig config;

    public FeatureEligibility() {
        this(AppConfig.instanceOf());
    }

    public FeatureEligibility(AppConfig appConfig) {
        this.config = appConfig;
    }

    /**
     * Returns the config entry whose name equals the feature's name. It returns null for a null
     * feature, a null name, a null config list or no match. With privacy accepted, an entry whose
     * two descriptions are both set must match the feature's texts or it is skipped. Without it, a
     * copy of the entry is built that carries the feature's own texts. The loop never breaks, so
     * if several entries share the name, the last one taken wins.
     */
    public SupportedFeature findSupportedFeature(PurchasableFeature feature) {
        List<SupportedFeature> supportedFeatures = config.getSupportedFeatures();
        SupportedFeature supportedFeature = null;

        if (feature != null && feature.getName() != null && supportedFeatures != null) {
            for (SupportedFeature aSupportedFeature : supportedFeatures) {
                if (aSupportedFeature.name.equals(feature.getName())) {
                    if (config.isPrivacyAccepted()) {

                        // if the strings aren't there, they can't be verified, and the feature is accepted as it is
                        if (aSupportedFeature.description != null && aSupportedFeature.longDescription != null
                                && (!aSupportedFeature.description.equals(feature.getDescription())
                                || !aSupportedFeature.longDescription.equals(feature.getLongDescription()))) {
                            continue;
                        }

                        supportedFeature = aSupportedFeature;
                    } else {
                        supportedFeature = new SupportedFeatureBuilder()
                                .setName(aSupportedFeature.name)
                                .setId(aSupportedFeature.id)
                                .setDuration(aSupportedFeature.duration)
                                .setPrice(aSupportedFeature.price)
                                .setDays(aSupportedFeature.days)
                                .setDescription(feature.getDescription())
                                .setLongDescription(feature.getLongDescription())
                                .setAvailable(aSupportedFeature.available)
                                .setFee(aSupportedFeature.fee)
                                .setSortOrder(aSupportedFeature.sortOrder)
                                .setType(aSupportedFeature.type)
                                .setMandatory(aSupportedFeature.mandatory)
                                .build();
                    }
                }
            }

            // Copies the purchasable feature's key onto whichever object is returned, but only
            // when both exist.
            if (supportedFeature != null && feature.getFeatureKey() != null) {
                supportedFeature.setFeatureKey(feature.getFeatureKey());
            }
        }
        return supportedFeature;
    }

    /**
     * Counts the list entries whose name equals the feature's name and passes when there is at
     * most one. For example, a list holding the name twice gives a count of 2 and returns false. A
     * null feature or list counts as unique.
     */
    public boolean isUniqueInList(PurchasableFeature feature, List<PurchasableFeature> list) {
        if (feature == null || list == null) {
            return true;
        }

        int count = 0;

        for (PurchasableFeature currentFeature : list) {
            if (currentFeature.getName().equals(feature.getName())) {
                count++;
            }
        }

        return count <= 1;
    }

    public boolean isConfiguredFeature(PurchasableFeature feature) {
        return FeatureConstants.FEATURE_CODE.equals(feature.getName());
    }

    /**
     * Only the group's first feature decides. The group must be non-empty, that feature needs a
     * supported config entry, and it must not be AD_BUMP_UP when forOsDraft is set.
     */
    public boolean isPurchaseAllowed(PurchasableFeatureGroup group, boolean forOsDraft) {
        return !group.isEmpty() && isEligible(group.getFeature(0), forOsDraft);
    }

    private boolean isEligible(PurchasableFeature feature, boolean forOsDraft) {
        boolean isAutoBumpUp = isAutoBumpUp(feature, forOsDraft);
        boolean isSupportedFeature = isSupported(feature);
        return !isAutoBumpUp && isSupportedFeature;
    }

    private boolean isAutoBumpUp(PurchasableFeature feature, boolean forOsDraft) {
        return forOsDraft && feature.getName().equals("AD_BUMP_UP");
    }

    private boolean isSupported(PurchasableFeature feature) {
        SupportedFeature supportedFeature = findSupportedFeature(feature);
        return supportedFeature != null;
    }

    /**
     * Returns true when the config entry's sort order is not -1, the ad has no phone number, and
     * the ad has not already bought this feature.
     */
    public boolean needsPhoneNumber(PurchasableFeature feature, Ad ad) {
        SupportedFeature supportedFeature = findSupportedFeature(feature);
        return supportedFeature.sortOrder != -1 && TextUtils.isEmpty(ad.getPhoneNumber())
                && !isAlreadyPurchased(feature, ad);
    }

    public boolean isAlreadyPurchased(PurchasableFeature feature, Ad ad) {
        return  feature != null && ad != null && ad.getPurchasedFeatures().contains(feature.getName());
    }

    public boolean isFeatureAvailable(PurchasableFeature feature) {
        return feature != null && (feature.isRequired() || isConfiguredFeature(feature));
    }

    /**
     * Returns the first feature, in list order, that is required or carries the listing fee code;
     * returns null if none does.
     */
    public PurchasableFeature findFirstAvailable(List<PurchasableFeature> list) {
        for (PurchasableFeature feature : list) {
            if (isFeatureAvailable(feature)) {
                return feature;
            }
        }
        return null;
    }
}
