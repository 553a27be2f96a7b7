/*
 * Carries a saved billing address; the billing form presenter posts it as a sticky event when the
 * user saves.
 */
package com.ebay.app.featurePurchase.events;

import com.ebay.app.userAccount.models.BillingAddress;

public class BillingAddressSavedEvent {

    public final BillingAddress billingAddress;

    public BillingAddressSavedEvent(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }
}
