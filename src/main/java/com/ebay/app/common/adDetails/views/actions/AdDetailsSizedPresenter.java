/*
 * Reuses AdPricePresenter's price display for the ad details screen, changing only its font sizes:
 * 34 for numeric prices, 18 for text and 16 for sub-text.
 */
package com.ebay.app.common.adDetails.views.actions;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.views.ad.AdPricePresenter;
import com.ebay.app.common.views.ad.AdPriceView;
import com.ebay.app.externalPartner.config.TreebayConfig;

public class AdDetailsSizedPresenter extends AdPricePresenter{

    public AdDetailsSizedPresenter(AdPriceView priceView) {
        this(AppConfig.instanceOf(), new TreebayConfig(), CategoryManager.getInstance(), priceView);
    }

    AdDetailsSizedPresenter(AppConfig appConfig, TreebayConfig treebayConfig, CategoryManager categoryManager, AdPriceView priceView) {
        super(appConfig, treebayConfig, categoryManager, priceView);
        // Assigned after super returns, so these replace whatever values the parent constructor
        // stored in the fields.
        this.numericFontSize = 34;
        this.textFontSize = 18;
        this.subTextFontSize = 16;
    }
}
