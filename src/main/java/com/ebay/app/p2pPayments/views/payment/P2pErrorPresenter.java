package com.ebay.app.p2pPayments.views.payment;

import android.text.TextUtils;
import android.view.View;

import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.config.PayPalUrlProvider;

/**
 * Fills the payment error screen: a primary message (timeout, the error's own message or the
 * default one) and a secondary message that points either at PayPal's customer support (an error
 * of PayPal's) or at the help desk (an error of the platform's).
 */
public class P2pErrorPresenter {

    public interface ErrorView {
        View getRootView();

        boolean hasRequestTimedOut();

        void showDefaultFailure();

        void showTimeoutFailure();

        void setPrimaryMessage(String message);

        void showPaypalFailure(String url);

        void setSecondaryMessage(String message, String link);

        String getErrorMessage();

        boolean isRetryable();

        void onCloseClicked();

        void onLinkClicked(String link);
    }

    private final ErrorView view;
    private final PayPalConfig config;
    private final PayPalUrlProvider urlProvider;

    public P2pErrorPresenter(ErrorView view, PayPalConfig config, PayPalUrlProvider urlProvider) {
        this.view = view;
        this.config = config;
        this.urlProvider = urlProvider;
    }

    public void start() {
        if (view.hasRequestTimedOut()) {
            view.showTimeoutFailure();
        } else if (TextUtils.isEmpty(view.getErrorMessage())) {
            view.showDefaultFailure();
        } else {
            view.setPrimaryMessage(view.getErrorMessage());
        }

        if (view.isRetryable()) {
            view.setSecondaryMessage(config.getSecondaryFailureMessage(view.getRootView().getContext()),
                    urlProvider.getHelpDeskUrl());
        } else {
            view.showPaypalFailure(urlProvider.getCustomerSupportUrl());
        }
    }

    public void handleCloseClick() {
        view.onCloseClicked();
    }

    public void handleOkClick() {
        view.onCloseClicked();
    }
}
