/*
 * Support presenter variant that sends the user to the PayPal wallet.
 */
package com.ebay.app.p2pPayments.views.payment;

import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.config.PayPalUrlProvider;

public class PayPalSupportPresenter extends PaymentSupportPresenter {

    public PayPalSupportPresenter(View view, PayPalConfig config, PayPalUrlProvider urlProvider) {
        super(view, config, urlProvider);
    }

    /**
     * Hides the message and opens the wallet url.
     */
    @Override
    public void load() {
        // Replaces the base load entirely, so linking state and the help desk and support URLs are
        // not consulted.
        view.hideMessage();
        view.openUrl(urlProvider.getWalletUrl());
    }

    @Override
    public void clear() {
        // Shows the account URL as the description, where the base clears it to an empty string.
        view.setDescription(urlProvider.getAccountUrl());
    }
}
