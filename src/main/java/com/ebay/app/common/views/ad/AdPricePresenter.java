/*
 * Decides what an AdPriceView shows for an ad and pushes each decision into the view through its
 * setters. It hides the view for a null ad, a ZipRecruiter ad or a home-category ad. Otherwise it
 * binds the price text and the side the currency symbol sits on, a struck-through highest price
 * when the config lists price drops, and the approximate and shipping notes. The view also calls
 * bindPrice directly when it is given only a price. The font-size fields are never assigned here
 * and stay zero unless a subclass sets them.
 */
package com.ebay.app.common.views.ad;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.ebay.app.R;
import com.ebay.app.common.categories.CategoryManager;
import com.ebay.app.common.categories.models.Category;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AdPrice;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.PriceFormatter;
import com.ebay.app.externalPartner.config.TreebayConfig;
import com.ebay.app.featurePurchase.FeatureConstants;
import com.ebay.core.logging.StringUtils;

import java.util.List;

public abstract class AdPricePresenter {

    private CategoryManager categories;
    private TreebayConfig partnerInfo;
    protected AdPriceView view;
    protected AppConfig config;
    protected int numericFontSize;
    protected int textFontSize;
    protected int subTextFontSize;

    public AdPricePresenter(AppConfig config, TreebayConfig partnerInfo, CategoryManager categories, AdPriceView view) {
        this.config = config;
        this.partnerInfo = partnerInfo;
        this.categories = categories;
        this.view = view;
    }

    public void bindAd(Ad ad) {
        // The null check comes first so isHomeCategoryAd never dereferences a null ad.
        if (ad == null || ad.isZipRecruiterAd() || isHomeCategoryAd(ad)) {
            view.setVisibility(View.GONE);
        } else {
            bindPrice(ad.getVipPrice());
            // The strike-through currency is placed on the same side as the VIP price's currency
            // symbol.
            bindPriceDrop(ad, ad.getVipPrice().isCurrencySymbolOnLeft());
            // Runs after bindPrice: for a non-Treebay ad it hides the secondary line even if
            // bindPriceNotes just showed an approx note, and for a Treebay ad it shows both notes
            // whether or not the price is approximate.
            bindAdNotes(ad);
        }
    }

    void bindPrice(AdPrice price) {
        // Made visible first so a view hidden by an earlier bind with a blank price reappears when
        // it is rebound.
        view.setVisibility(View.VISIBLE);
        // A blank value hides the view and skips the notes, but the font-size step below still
        // runs.
        if (StringUtils.isBlank(price.getPriceValue())) {
            view.setVisibility(View.GONE);
        } else if (StringUtils.isBlank(price.getCurrencySymbol())) {
            view.clearCurrencySymbols();
            view.setPriceValueText(price.getPriceValue());
            bindPriceNotes(price);
        } else {
            view.setCurrencySymbolText(price.getCurrencySymbol());
            if (price.isCurrencySymbolOnLeft()) {
                view.showLeftCurrencySymbol();
            } else {
                view.showRightCurrencySymbol();
            }
            String value = price.getPriceValue();
            // The frequency suffix is only added in the branch that has a currency symbol. A
            // monthly "1200" becomes "1200" followed by the PerMonth string; a price with no
            // symbol never gets a suffix.
            switch (price.getFrequency()) {
                case MONTHLY:
                    value = value + getString(R.string.PerMonth);
                    break;
                case WEEKLY:
                    value = value + getString(R.string.PerWeek);
                    break;
                default:
                    break;
            }
            view.setPriceValueText(value);
            bindPriceNotes(price);
        }

        // The size is chosen from the raw price value, not the suffixed text, so the frequency
        // suffix does not affect which size is used.
        if (PriceFormatter.isNumeric(price.getPriceValue())) {
            view.setPriceValueFontSize(numericFontSize);
        } else {
            view.setPriceValueFontSize(textFontSize);
        }
    }

    private void bindPriceDrop(Ad ad, boolean currencySymbolOnLeft) {
        // When the map has no strike-through entry, the strike-through is hidden and the price
        // colour is left as it was.
        List<String> featureDisplayList = config.getFeatureDisplayMap().get(FeatureConstants.FeatureDisplay.FEATURE_STRIKE_THROUGH);
        if (featureDisplayList != null) {
            // Both conditions are needed: the config must list AD_PRICE_DROP and the ad must
            // report a drop. The current price is then coloured error red next to the highest
            // price.
            if (featureDisplayList.contains("AD_PRICE_DROP") && ad.hasPriceDropped()) {
                view.setStrikeThroughPriceText(ad.getHighestPriceValue());
                view.setPriceAndCurrencySymbolTextColor(getColor(R.color.errorRed));
                if (currencySymbolOnLeft) {
                    view.showStrikeThroughLeft();
                } else {
                    view.showStrikeThroughRight();
                }
                view.onBindComplete();
            } else {
                view.hideStrikeThrough();
                // Resets the colour to primary so a price shown red by an earlier bind does not
                // stay red.
                view.setPriceAndCurrencySymbolTextColor(getColor(R.color.textPrimaryLightBackground));
            }
        } else {
            view.hideStrikeThrough();
        }

    }

    private boolean isHomeCategoryAd(Ad ad) {
        Category currentCategory = categories.getCategory(ad.getCategoryId());
        return isHomeCategory(currentCategory);
    }

    private boolean isHomeCategory(Category category) {
        // An ad counts as home-category when its category id equals the config's current-language
        // value, or when the category matches or has that value as a parent according to
        // equalsOrHasParent.
        return this.config.getCurrentLanguage().equals(category.getId()) ||
                category.equalsOrHasParent(this.config.getCurrentLanguage());
    }


    /**
     * Protected so subclasses can reuse it. The note appears only when
     * config.isAttachmentRequired(); otherwise the tertiary line is hidden.
     */
    protected void showShippingNote() {
        if (config.isAttachmentRequired()) {
            String shippingNote = getString(R.string.ShippingChargesMayApply);
            view.setPriceTertiaryText(shippingNote);
            view.setPriceTertiaryTextFontSize(subTextFontSize);
        } else {
            view.hidePriceTertiary();
        }
    }

    private void showApproxNote(){
        // There is no else branch, so when the label is off the secondary line keeps whatever
        // state it already had.
        if (partnerInfo.showApproxLabel()) {
            String approxNote = getString(R.string.Approx);
            view.setPriceSecondaryText(approxNote);
            view.setPriceSecondaryTextFontSize(subTextFontSize);
        }
    }

    private void bindPriceNotes(AdPrice price) {
        // Approx and shipping notes appear only for approximate prices. Otherwise both the
        // secondary and tertiary lines are hidden.
        if(price != null && price.isApproxString()) {
            showApproxNote();
            showShippingNote();
        } else {
            view.hidePriceSecondary();
            view.hidePriceTertiary();
        }
    }

    protected void bindAdNotes(Ad ad) {
        if (ad.isTreebayAd()) {
            showApproxNote();
            showShippingNote();
        } else {
            view.hidePriceSecondary();
        }
    }

    /**
     * Strings and colours resolve through the view's context, so the view must be set before
     * either helper is called.
     */
    protected String getString(int stringResId) {
        return view.getContext().getString(stringResId);
    }

    public int getColor(int colorResId){
        return ContextCompat.getColor(view.getContext(), colorResId);
    }
}
