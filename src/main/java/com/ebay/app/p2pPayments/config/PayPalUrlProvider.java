/*
 * Resolves payment-related URLs and texts by passing the app instance to the current config's
 * resource getters. The wallet and account links use production or QA variants, chosen from the
 * server key.
 */
package com.ebay.app.p2pPayments.config;

import android.net.Uri;

import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;

public class PayPalUrlProvider {
    protected final PayPalConfig payPalConfig;
    protected final AppInstance context;
    protected final AppSettingsManager environmentInfo;

    public PayPalUrlProvider() {
        // Uses the shared config, app instance and settings singletons.
        this(PayPalConfig.getInstance(), AppInstance.getInstance(), AppSettingsManager.getInstance());
    }

    public PayPalUrlProvider(PayPalConfig payPalConfig, AppInstance context, AppSettingsManager environmentInfo) {
        this.payPalConfig = payPalConfig;
        this.context = context;
        this.environmentInfo = environmentInfo;
    }

    public String getHelpDeskUrl() {
        return payPalConfig.getHelpDeskUrl(context);
    }

    public String getCustomerSupportUrl() {
        return payPalConfig.getCustomerSupportUrl(context);
    }

    public String getWalletUrl() {
        // Example: server key "Production" gives the production wallet URL, while any other value,
        // such as a QA key, gives the QA one. The match is exact and case-sensitive.
        return environmentInfo.getServerKey().equals("Production") ?
                payPalConfig.getWalletUrl(context) : payPalConfig.getWalletUrlQa(context);
    }

    public String getAccountUrl() {
        return environmentInfo.getServerKey().equals("Production") ?
                payPalConfig.getAccountUrl(context) : payPalConfig.getAccountUrlQa(context);
    }

    public String getTermsUrl() {
        return payPalConfig.getTermsUrl(context);
    }

    public String getTransactionFeesText() {
        return payPalConfig.getTransactionFeesText(context);
    }

    public String getProtectionUrl() {
        return payPalConfig.getProtectionUrl(context);
    }

    public String getUnlinkUrl() {
        return payPalConfig.getUnlinkUrl(context);
    }

    public Uri parseUri(String string) {
        // Uri.parse does not validate, so a malformed string still yields a Uri object.
        return Uri.parse(string);
    }

}
