/*
 * Price presenter that uses font sizes 24, 18 and 12 for the numeric, text and sub-text price
 * parts. Its shipping-note step adds the localized plus-shipping string to the secondary price
 * text only when the config requires attachments.
 */
package com.ebay.app.common.views.ad.presenters;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.views.ad.AdPriceView;
import com.ebay.app.common.views.ad.AdPricePresenter;
import com.ebay.app.externalPartner.config.TreebayConfig;

/**
 * This presenter appends a shipping note to the secondary price text when the config asks for it.
 */
public class ShippingAdPresenter extends AdPricePresenter {
    public ShippingAdPresenter(AdPriceView priceView) {
        this(AppConfig.instanceOf(), new TreebayConfig(), CategoryManager.getInstance(), priceView);
    }

    private ShippingAdPresenter(AppConfig config, TreebayConfig treebayConfig, CategoryManager categoryManager, AdPriceView priceView) {
        super(config, treebayConfig, categoryManager, priceView);

        // Font sizes are different in this view
        numericFontSize = 24;
        textFontSize = 18;
        subTextFontSize = 12;
    }

    @Override
    protected void showShippingNote() {
        // Attachment-required is the only condition checked for adding the note.
        if (config.isAttachmentRequired()) {
            String plusShipping = getString(R.string.PlusShipping);
            // The leading space keeps the note apart from the secondary text already shown.
            view.appendPriceSecondaryText(" " + plusShipping);
            // Set after appending, so the size covers the secondary text including the note.
            view.setPriceSecondaryTextFontSize(subTextFontSize);
        }
        // The tertiary price is hidden whether or not the note was added.
        view.hidePriceTertiary();
    }
}
