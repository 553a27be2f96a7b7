/*
 * Holds the listing fee code, read from the app config when the class loads, plus enums naming
 * where a feature purchase starts and how a bought feature is displayed.
 */
package com.ebay.app.featurePurchase;

import com.ebay.app.common.config.AppConfig;

public class FeatureConstants {

    public static final String FEATURE_CODE = AppConfig.instanceOf().getListingFeeCode();

    public enum SellingPoint {
        POST_AD,
        EDIT_AD,
        MY_ADS,
        BANNER,
        UNKNOWN,
        SELLER_VIP,
        UPSELL,
        EXPIRED,
        REMINDER,
        REGISTER,
        SRP_EMBED
    }

    public enum FeatureDisplay {
        FEATURE_FLAG,
        FEATURE_STRIKE_THROUGH,
        FEATURE_PARTNER_TAG,
        FEATURE_BACKGROUND_COLOR,
        FEATURE_BULLET_POINTS,
        FEATURE_IN_LOCATION
    }
}
