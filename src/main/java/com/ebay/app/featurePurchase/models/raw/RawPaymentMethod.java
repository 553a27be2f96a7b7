package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The method of payment for a particular order
 */
@Root(name = "payment-method", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/payment/v1")
public class RawPaymentMethod {

    /**
     * The only constructor takes both URLs. Both elements are required, so neither may be null
     * when writing.
     */
    @Root(name = "set-paypal-express-checkout")
    @Namespace(reference = "http://www.marketplace.example/schema/payment/v1", prefix = "payment")
    public static class RawPayPalExpressCheckout {
        @Element(name = "cancel-url")
        @Namespace(reference = "http://www.marketplace.example/schema/payment/v1", prefix = "payment")
        public String cancelUrl;

        @Element(name = "confirm-url")
        @Namespace(reference = "http://www.marketplace.example/schema/payment/v1", prefix = "payment")
        public String confirmUrl;

        public RawPayPalExpressCheckout(String cancel, String confirm) {
            this.cancelUrl = cancel;
            this.confirmUrl = confirm;
        }
    }

    /**
     * Represents the id of the payment method to be used
     */
    @Attribute(name = "id")
    public int id;

    /**
     * Represents the type of the payment method to be used
     */
    @Attribute(name = "type")
    public String type;

    /**
     * Represents the name of the payment method to be used
     */
    @Attribute(name = "name")
    public String name;

    /**
     * If this the payment method was to be used with a credit card then this would be present else its blank
     */
    @Element(name = "credit-card", required = false)
    public RawCreditCard creditCard;

    /**
     * The response data from credit card payment transaction
     */
    @Element(name = "payflow-response", required = false)
    public RawPayFlowResponse payFlowResponse;

    /**
     * The set PayPal redirect information
     */
    @Element(name = "set-paypal-express-checkout", required = false)
    public RawPayPalExpressCheckout setPayPalExpressCheckout;

    /**
     * The url to reroutue the user to when information is successfully collected form the payment method
     */
    @Element(name = "redirect-url", required = false)
    @Namespace(reference = "http://www.marketplace.example/schema/payment/v1", prefix = "payment")
    public String redirectUrl;

    /**
     * Required for serialization
     */
    public RawPaymentMethod() {

    }

    /**
     * Create a new payment method
     */
    public RawPaymentMethod(int id, String type, String name) {
        // id is a primitive int, so it is always written and is 0 after the no-argument
        // constructor. type and name are required attributes and must be non-null.
        this.id = id;
        this.type = type;
        this.name = name;
    }

    /**
     * This is not marked strict=false, so an unexpected element inside a payflow response makes
     * parsing fail.
     */
    @Root(name = "payflow-response")
    public static class RawPayFlowResponse {
        @Element(name = "ponum", required = false)
        public String poNum;
        @Element(name = "pnref", required = false)
        public String pnRef;
        @Element(name = "ppref", required = false)
        public String ppRef;
        @Element(name = "last-four-card-digits", required = false)
        public String lastFourCardDigits;
        /**
         * This is a Boolean object, so an absent element stays null rather than false.
         */
        @Element(name = "save-credit-card", required = false)
        public Boolean saveCreditCard;
        @Element(name = "redirect-url", required = false)
        public String redirectUrl;
        /**
         * result is required and primitive, so a response without it fails to parse.
         */
        @Element(name = "result")
        public int result;
    }
}
