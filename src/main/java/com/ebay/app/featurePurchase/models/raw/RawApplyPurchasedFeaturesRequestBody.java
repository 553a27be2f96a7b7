/*
 * Simple XML model for a feature-confirmation body. It holds a payment authorization, given as
 * payment id and provider attributes, plus a list of booked features. The class-level namespace
 * puts the root under the feat prefix. The namespace list declares both feat and types on the root
 * so nested elements can use them.
 */
package com.ebay.app.featurePurchase.models.raw;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
@NamespaceList({
        @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat"),
        @Namespace(reference = "http://www.marketplace.example/schema/types/v1", prefix = "types")
})
@Root(name = "feature-confirmation", strict = false)
public class RawApplyPurchasedFeaturesRequestBody {

    @Root(name = "payment-authorization")
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public static class PaymentAuthorization {
        @Attribute(name = "payment-id")
        public String paymentId;

        @Attribute(name = "payment-provider")
        public String paymentProvider;

        public PaymentAuthorization(String paymentId, String paymentProvider) {
            this.paymentId = paymentId;
            this.paymentProvider = paymentProvider;
        }
    }

    // This element and the features-booked list below are required by default, since neither sets
    // required = false. Both must be set before the body is written.
    @Element(name = "payment-authorization")
    public PaymentAuthorization paymentAuthorization;

    @ElementList(name = "features-booked")
    @Namespace(reference = "http://www.marketplace.example/schema/feature/v1", prefix = "feat")
    public ArrayList<RawFeatureBooked> featuresBooked;
}
