package com.ebay.app.featurePurchase.models.raw;

import com.ebay.app.common.models.ad.SupportedValue;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * The raw model object representing pricing for a given set of options
 */
@Root(name = "feature-price", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
@NamespaceList({
        // Amounts, discounts and percentages stay as strings exactly as received. Every member is
        // optional, so any of them may be null after parsing and callers must check before
        // converting.
        @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat"),
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
})
public class RawFeaturePrice {

    /**
     * The raw model object representing a currency iso code
     */
    @Root
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public static class CurrencyIsoCode {

        /**
         * The curreny code typically USD
         */
        @Element(name = "value", required = false)
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
        public SupportedValue currencyCode;

        /**
         * Create an empty CurrencyIsoCode (Required by serialization)
         */
        public CurrencyIsoCode() {

        }

        /**
         * Create a new CurrencyIsoCode using a string
         *
         * @param currencyCode The currency code to be used (eg "USD")
         */
        public CurrencyIsoCode(String currencyCode) {
            // The code is wrapped in a new SupportedValue, so it is written as a "types" value
            // child inside currency-iso-code rather than as plain text. For example, "USD" ends up
            // in currencyCode.value. The no-argument constructor leaves currencyCode null,
            // matching the optional element.
            this.currencyCode = new SupportedValue();
            this.currencyCode.value = currencyCode;
        }

    }

    /**
     * The total discount amount applied for the given price limit
     */
    @Element(name = "discount", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public String discount;

    /**
     * The price amount
     */
    @Element(name = "amount", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public String amount;

    /**
     * The amount after discount applied
     */
    @Element(name = "amount-after-discount", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public String amountAfterDiscount;

    /**
     * The discount percentage applied
     */
    @Element(name = "discount-percentage", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public String discountPercentage;

    /**
     * The currency used for this price
     */
    @Element(name = "currency-iso-code", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public CurrencyIsoCode currencyIsoCode;

    /**
     * The representation of promo codes for this item
     */
    @ElementList(name = "promotion-codes", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
    public ArrayList<RawPromotionCode> promotionCodes;
}
