/*
 * Price presenter for the payments screens that reuses the base price logic but sets smaller font
 * sizes.
 */
package com.ebay.app.p2pPayments.views.payment;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.views.ad.AdPricePresenter;
import com.ebay.app.common.views.ad.AdPriceView;
import com.ebay.app.externalPartner.config.TreebayConfig;

/**
 * An extension of the AdPricePresenter that uses smaller font sizes
 */
public class P2pAdPricePresenter extends AdPricePresenter {

    public P2pAdPricePresenter(AdPriceView view) {
        // Wires in the shared AppConfig, a new TreebayConfig and the CategoryManager singleton.
        this(AppConfig.instanceOf(), new TreebayConfig(), CategoryManager.getInstance(), view);
    }

    private P2pAdPricePresenter(AppConfig appConfig, TreebayConfig config, CategoryManager catgoryManager, AdPriceView view) {
        super(appConfig, config, catgoryManager, view);
        // Set after super, so these values replace whatever the base constructor assigned.
        numericFontSize = 14;
        textFontSize = 14;
        subTextFontSize = 12;

    }

}
