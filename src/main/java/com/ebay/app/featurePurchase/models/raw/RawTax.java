/*
 * Simple XML model of one tax line. It has type and localized-name attributes, a required amount
 * string, and an optional currency element whose text holds the ISO code. The four-argument
 * constructor always wraps the code in a CurrencyIsoCode, and TaxConverter reads it back out as a
 * plain string.
 */
package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "tax", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/order/v1", prefix = "order")
public class RawTax {

    public static class CurrencyIsoCode {
        @Text(required = false)
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1")
        public String value = "";  // Defaults to an empty string rather than null

        public CurrencyIsoCode() {

        }

        public CurrencyIsoCode(String value) {
            this.value = value;
        }
    }

    @Attribute(name = "tax-type", required = false)
    public String taxType;

    @Attribute(name = "localized-name",required = false)
    public String localizedName;

    @Element(name = "amount")
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1")
    public String amount;

    @Element(name = "currency-iso-code", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/order/v1")
    public CurrencyIsoCode currencyIsoCode;

    public RawTax() {

    }

    public RawTax(String type, String name, String amount, String isoCode) {
        this.taxType = type;
        this.localizedName = name;
        this.amount = amount;
        // Even a null isoCode creates a wrapper, replacing its empty-string default with null. As
        // a result, currencyIsoCode itself is never null after this constructor.
        this.currencyIsoCode = new CurrencyIsoCode(isoCode);
    }
}
