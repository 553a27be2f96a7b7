package com.ebay.app.featurePurchase.models.raw;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.Root;

/**
 * The object that represents a credit card
 */
@Root(name = "credit-card", strict = false)
@Namespace(reference = "http://www.marketplace.example/schema/payment/v1")
public class RawCreditCard {

    /**
     * The Credit Card Number
     */
    @Element(name = "number")
    public String number;

    /**
     * The date the card expires
     */
    @Element(name = "expired")
    public String expired;

    /**
     * The Name on the Credit Card
     */
    @Element(name = "name")
    public String name;

    /**
     * The security code on the card.
     */
    @Element(name = "verification-number")
    public String verificationNumber;

    /**
     * Should we keep the credit card info stored for future use?
     */
    @Attribute(name = "save-for-future")
    public boolean saveForFuture;
}
