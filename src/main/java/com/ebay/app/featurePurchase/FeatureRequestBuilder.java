/*
 * Turns a PurchasableItemOrder into the raw request body that applies purchased features. The body
 * holds one RawFeatureBooked per item and a payment authorization built from the given amount and
 * currency strings. Nested helpers fill each booked entry's option, duration and price from the
 * same item.
 */
package com.ebay.app.featurePurchase;

import com.ebay.app.featurePurchase.models.PurchasableItem;
import com.ebay.app.featurePurchase.models.PurchasableItemOrder;
import com.ebay.app.featurePurchase.models.raw.RawApplyPurchasedFeaturesRequestBody;
import com.ebay.app.featurePurchase.models.raw.RawFeatureBooked;
import com.ebay.app.featurePurchase.models.raw.RawFeatureDuration;
import com.ebay.app.featurePurchase.models.raw.RawFeatureOption;
import com.ebay.app.featurePurchase.models.raw.RawFeaturePrice;

import java.util.ArrayList;

public class FeatureRequestBuilder {

    public RawApplyPurchasedFeaturesRequestBody buildRequestBody(PurchasableItemOrder order, String amount, String currency) {
        RawApplyPurchasedFeaturesRequestBody applyPurchaseRequest = new RawApplyPurchasedFeaturesRequestBody();

        applyPurchaseRequest.featuresBooked = buildFeaturesBooked(order);
        applyPurchaseRequest.paymentAuthorization = new RawApplyPurchasedFeaturesRequestBody.PaymentAuthorization(amount, currency);

        return applyPurchaseRequest;
    }

    private ArrayList<RawFeatureBooked> buildFeaturesBooked(PurchasableItemOrder order) {
        ArrayList<RawFeatureBooked> featuresBooked = new ArrayList<>();
        // The loop walks a new ArrayList copied from getAllItems, so booked entries follow the
        // order in which the items are returned.
        for (PurchasableItem i : new ArrayList<>(order.getAllItems())) {
            RawFeatureBooked booked = new RawFeatureBooked();
            booked.group = i.getSubtitle();
            booked.name = i.getTitle();
            booked.featureOption = buildFeatureOption(i);
            featuresBooked.add(booked);
        }
        return featuresBooked;
    }

    private RawFeatureOption buildFeatureOption(PurchasableItem item) {
        RawFeatureOption featureOption = new RawFeatureOption();
        featureOption.featureDuration = buildFeatureDuration(item);
        featureOption.featurePrice = buildFeaturePrice(item);
        // Item fields are mapped across roles: the group id becomes the option id, the sku becomes
        // the description and the url becomes the caption.
        featureOption.id = item.getGroupId();
        featureOption.description = item.getSku();
        featureOption.caption = item.getUrl();
        return featureOption;
    }

    private RawFeatureDuration buildFeatureDuration(PurchasableItem item) {
        RawFeatureDuration featureDuration = new RawFeatureDuration();
        // The duration value comes from the item's code, and its period wraps the item's period
        // string.
        featureDuration.value = item.getCode();
        String period = item.getPeriod();
        featureDuration.period = new RawFeatureDuration.Period(period);
        return featureDuration;
    }

    private RawFeaturePrice buildFeaturePrice(PurchasableItem item) {
        RawFeaturePrice featurePrice = new RawFeaturePrice();
        // The amount string is the price object's toString, and the item's type is sent as the
        // currency ISO code.
        featurePrice.amount = item.getPrice().toString();
        String currencyIsoCode = item.getType();
        featurePrice.currencyIsoCode = new RawFeaturePrice.CurrencyIsoCode(currencyIsoCode);
        return featurePrice;
    }
}
