/*
 * Price presenter for a compact ad layout that keeps AdPricePresenter's behaviour and only sets
 * all three font sizes to 12.
 */
package com.ebay.app.common.views.ad.presenters;

import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.views.ad.AdPriceView;
import com.ebay.app.common.views.ad.AdPricePresenter;
import com.ebay.app.externalPartner.config.TreebayConfig;

public class CompactAdPresenter extends AdPricePresenter {
    public CompactAdPresenter(AdPriceView view) {
        // Wires the shared singletons and a new TreebayConfig, while the protected constructor
        // lets callers supply their own.
        this(AppConfig.instanceOf(), new TreebayConfig(), CategoryManager.getInstance(), view);
    }

    protected CompactAdPresenter(AppConfig config, TreebayConfig treebayConfig, CategoryManager categoryManager, AdPriceView view) {
        super(config, treebayConfig, categoryManager, view);

        // Assigned after super(...), so these replace any sizes the superclass constructor set.
        numericFontSize = 12;
        textFontSize = 12;
        subTextFontSize = 12;
    }
}
