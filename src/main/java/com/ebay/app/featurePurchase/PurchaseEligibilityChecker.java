package com.ebay.app.featurePurchase;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.featurePurchase.models.PurchasableFeature;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This is the helper class for checking if an ad is eligible for purchase.
 * It is also capable of helping retrieve purchasable features.
 */
public class PurchaseEligibilityChecker {

    private final AppConfig config;
    private final CategoryManager categories;


    /**
     * Default constructor specifies default config and default category manager.
     */
    public PurchaseEligibilityChecker() {
        this(AppConfig.instanceOf(), CategoryManager.getInstance());
    }

    protected PurchaseEligibilityChecker(AppConfig config, CategoryManager categories) {
        this.config = config;
        this.categories = categories;
    }

    /**
     * @param ad to check for purchase eligibility
     * @return true if a purchase may be made for the ad
     */
    public boolean isEligibleForPurchase(Ad ad) {
        return config.isAdFilterAllowed() && isEligibleCategory(ad) && !hasExcludedAttribute(ad) && !hasActiveBumpUp(ad);
    }

    /**
     * @param ad to check for purchase eligibility
     * @return true if neither the ad's category nor its L1 category is excluded and the ad has expired
     */
    private boolean isEligibleCategory(Ad ad) {
        return !config.getPostAdConfig().getExcludedCategoryIds().contains(ad.getCategoryId()) &&
               !config.getPostAdConfig().getExcludedCategoryIds().contains(((Category) categories.getCategory(ad.getCategoryId())).getL1().getId()) &&
                ad.getStatus() == Ad.AdStatus.EXPIRED;
    }

    /**
     * Checks if the user has already purchased a bump up
     * @param ad to check for active features
     * @return true there is an active bump up feature on the ad
     */
    private boolean hasActiveBumpUp(Ad ad) {
        Set<String> activeFeatures = ad.getActiveFeatures();
        return activeFeatures.contains("AD_BUMP_UP") || activeFeatures.contains("AD_BUMP_UP_MULTI");
    }

    /**
     * @return true if any of the ad's attribute match the excluded attributes in the config
     */
    private boolean hasExcludedAttribute(Ad ad) {
        Map<String,String> blacklistedAttrsMap = config.getPageUrls();
        boolean hasBlacklistedAttr = false;
        for (String attrName : blacklistedAttrsMap.keySet()) {
            AttributeData attributeData = ad.getAttributeData(attrName);
            String blacklistedValue = blacklistedAttrsMap.get(attrName);
            if (attributeData != null && blacklistedValue.equals(attributeData.getSelectedOption())) {
                hasBlacklistedAttr = true;
                break;
            }
        }
        return hasBlacklistedAttr;
    }

    /**
     * Given a list of purchaseable features - return the bump up feature.
     *
     * @return the PurchasableFeature if one is found, otherwise null.
     */
    public PurchasableFeature findBumpUpFeature(List<PurchasableFeature> availableFeatures) {
        if (availableFeatures == null) {
            return null;
        }

        for (PurchasableFeature feature : availableFeatures) {
            if ("AD_BUMP_UP".equals(feature.getName())) {
                return feature;
            }
        }

        return null;
    }

}
