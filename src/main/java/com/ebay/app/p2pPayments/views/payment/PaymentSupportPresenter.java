package com.ebay.app.p2pPayments.views.payment;

import android.content.Context;
import android.text.TextUtils;

import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.config.PayPalUrlProvider;
import com.ebay.core.logging.StringUtils;

/**
 * A base presenter for showing
 * a given login/unlink state/message to the user, if the user is a PayPal (helpdesk) or non-PayPal
 * (customer support) user. It depends on the config file to provide the urls/messages.
 */
public class PaymentSupportPresenter {

    protected final View view;
    protected final PayPalConfig config;
    protected final PayPalUrlProvider urlProvider;

    public PaymentSupportPresenter(View view, PayPalConfig config, PayPalUrlProvider urlProvider) {
        this.view = view;
        this.config = config;
        this.urlProvider = urlProvider;
    }

    /**
     * A simple interface used to show messages or URLs
     */
    public interface View {
        void showSecondaryMessage(String message);
        void showHelpDeskDialog(String secondaryMessage, String helpDeskUrl);
        void openUrl(String url);
        boolean isLinked();
        void hideMessage();
        void setDescription(String description);
        void unlink();
        String getSecondaryMessage();
        boolean isPayPalUser();
        void refresh();
        Context getApplicationContext();
    }


    /**
     * Determines what actions are taken based on the user state:
     * - show the linking state or the secondary message
     * - show the help desk dialog or open the customer support url
     */
    public void load() {

        // init local vars
        boolean isAccountLinked = view.isLinked();
        String secondaryMessage = view.getSecondaryMessage();
        boolean isPayPalUser = view.isPayPalUser();

        // show message for linking
        if (isAccountLinked) {
            // Linking state takes priority over the secondary message. A blank or null message
            // hides the message area.
            view.unlink();
        } else if (!StringUtils.isBlank(secondaryMessage)) {
            view.showSecondaryMessage(secondaryMessage);
        } else {
            view.hideMessage();
        }

        // This value is used only to check that a link is configured. The view is given a fresh
        // value from the provider.
        String customerSupportUrl = null;
        // show dialog or open the website for more details
        if (isPayPalUser) {
            // dialog for PayPal helpdesk
            customerSupportUrl = urlProvider.getHelpDeskUrl();
        } else {
            // open website for customer support
            customerSupportUrl = urlProvider.getCustomerSupportUrl();
        }

        // either open the website or show dialog
        if (isPayPalUser) {

            // A missing help desk link is treated as a configuration error and throws
            // IllegalArgumentException instead of showing a dialog without a link. Both null and
            // "" count as missing.
            if (TextUtils.isEmpty(customerSupportUrl)) {
                throw new IllegalArgumentException("Hey dev you need to provide a Help Desk link in the config file!");
            }
            // dialog for PayPal helpdesk
            String message = config.getSecondaryFailureMessage(view.getApplicationContext());
            view.showHelpDeskDialog(message, urlProvider.getHelpDeskUrl());

        } else {

            // Same rule for the customer support link: null or "" throws before any URL is opened.
            if (TextUtils.isEmpty(customerSupportUrl)) {
                throw new IllegalArgumentException("Hey dev you need to provide a PayPal Support link in the config file!");
            }
            // open website for customer support
            view.openUrl(urlProvider.getCustomerSupportUrl());
        }
    }

    /**
     * Asks the view to refresh its data.
     */
    public void refresh() {
        view.refresh();
    }

    /**
     * Blanks the description. Subclasses may show something else here instead.
     */
    public void clear() {
        view.setDescription("");
    }
}
