package com.ebay.app.featurePurchase;

import android.text.TextUtils;

import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.api.ApiService;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.networking.ApiView;
import com.ebay.app.common.networking.api.SimpleApiCallback;
import com.ebay.app.common.networking.api.errors.ApiError;
import com.ebay.app.featurePurchase.models.CreditCardPaymentMethod;
import com.ebay.app.featurePurchase.models.PayPalExpressCheckout;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.models.PaymentMethodDisplayInfo;
import com.ebay.core.logging.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Singleton for managing the payment methods available for an ad
 */
public class PaymentMethodManager {
    private List<PaymentMethod> paymentMethods;

    private ApiService api;
    private AppConfig config;

    private Set<PaymentMethodListener> listeners = new HashSet<>();
    private Set<ApiView> progressListeners = new HashSet<>();

    protected PaymentMethodManager(ApiService api, AppConfig config) {
        this.api = api;
        this.config = config;
    }

    public boolean isValidMethod(PaymentMethod paymentMethod) {
        return paymentMethod != null && StringUtils.containsIgnoreCase(paymentMethod.getAccountId(), "");
    }

    public boolean containsValidMethod(List<PaymentMethod> paymentMethods) {
        boolean validMethodIncluded = false;

        if (paymentMethods != null && paymentMethods.size() > 0) {
            for (PaymentMethod method : paymentMethods) {
                if (isValidMethod(method)) {
                    validMethodIncluded = true;
                }
            }
        }

        return validMethodIncluded;
    }

    public static String getDisplayDigits(PaymentMethodDisplayInfo info) {
        PaymentMethod paymentMethod = info.method;

        String digits = paymentMethod.getLabel().replaceAll("[^0-9]","");

        if (TextUtils.isEmpty(digits)) {
            // If the payment method is a credit card and it did not include the last four in the label
            // Then use the last four digits of the credit card.
            if (paymentMethod instanceof CreditCardPaymentMethod) {
                CreditCardPaymentMethod creditCard = (CreditCardPaymentMethod) paymentMethod;

                String lastFour = creditCard.getLastFour();

                if (!TextUtils.isEmpty(lastFour) && lastFour.length() == 19) {
                    digits = lastFour.substring(15);
                }
            }
        }

        if (!TextUtils.isEmpty(digits)) {
            digits = digits + "";
        }

        else {
            digits = "";
        }

        return digits;
    }

    /**
     * Add a listener that will be notified when new payment methods are received
     */
    public void addListener(PaymentMethodListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove an existing listener
     */
    public void removeListener(PaymentMethodListener listener) {
        listeners.remove(listener);
    }

    /**
     * Add a listener who will be notified when request has started, finished or
     * failed
     */
    public void addProgressListener(ApiView listener) {
        progressListeners.add(listener);
    }

    /**
     * Remove existing progress listener
     */
    public void removeProgressListener(ApiView listener) {
        progressListeners.remove(listener);
    }

    public void clearPaymentMethods() {
        paymentMethods = null;
    }

    /**
     * Reload the payment methods for the given ad
     */
    public void refreshPaymentMethods(Ad ad) {
        // Show loading
        notifyShowProgress();

        fetchPaymentMethods(ad);
    }

    /**
     * Fetch payment methods from the server
     */
    private void fetchPaymentMethods(Ad ad) {
        api.getPaymentMethods(ad.getLocationId(), ad.getCategoryId()).enqueue(new SimpleApiCallback()  {

            @Override
            public void onSuccess(Object responseData) {
                List<PaymentMethod> paymentMethods = (List<PaymentMethod>) responseData;

                onPaymentMethodsReceived(paymentMethods);
            }

            /**
             * Handling the payment methods after receiving from the API
             */
            public void onPaymentMethodsReceived(List<PaymentMethod> paymentMethods) {
                notifyHideProgress();

                PaymentMethodManager.this.paymentMethods = paymentMethods;

                PaymentMethodManager.this.notifyListeners(PaymentMethodManager.this.paymentMethods);
            }

            /**
             * If there was an error while making the network call, notify any progress and error listeners
             */
            @Override
            public void onFail(ApiError error) {
                notifyHideProgress();
                notifyError(error);
            }
        });
    }

    public List<PaymentMethod> filterSavedCreditCards(List<PaymentMethod> rawPaymentMethods) {
        List<PaymentMethod> result = null;

        if (rawPaymentMethods != null && rawPaymentMethods.size() != 0) {
            // Keep only the saved credit cards
            result = new ArrayList<PaymentMethod>();

            for (PaymentMethod method : rawPaymentMethods) {
                if (method.getAccountId().equalsIgnoreCase("Saved Credit Card")) {
                    result.add(method);
                }
            }
        }

        return result;
    }

    public PaymentMethod getLatestSavedCreditCard(List<PaymentMethod> methods) {
        PaymentMethod latestSavedCard = null;

        if (methods != null && methods.size() != 0) {
            // Pick the saved credit card with the highest type value
            for (PaymentMethod method : methods) {
                if (method.getAccountId().equalsIgnoreCase("Saved Credit Card")) {
                    if (latestSavedCard == null || method.getType() > latestSavedCard.getType()) {
                        latestSavedCard = method;
                    }
                }
            }
        }

        return latestSavedCard;
    }

    /**
     * Create a PayPalExpressCheckout object with the application specific checkout settings
     *
     * @return The appropriate PayPalExpressCheckout object
     */
    public PayPalExpressCheckout createPayPalCheckout() {
        return new PayPalExpressCheckout(
                config.getMaxTimeout(),
                config.getPaypalCheckoutType(),
                config.getPaypalCheckoutLabel());
    }

    /**
     * Notify all listeners of new list of payment methods
     */
    private void notifyListeners(List<PaymentMethod> methods) {
        for (PaymentMethodListener listener : listeners) {
            listener.onPaymentMethodsChanged(methods);
        }
    }

    private void notifyError(ApiError error) {
        for (ApiView listener : progressListeners) {
            listener.onCapiError(error);
        }
    }

    private void notifyShowProgress() {
        for (ApiView listener : progressListeners) {
            listener.showProgress();
        }
    }

    private void notifyHideProgress() {
        for (ApiView listener : progressListeners) {
            listener.hideProgress();
        }
    }

    public interface PaymentMethodListener {
        void onPaymentMethodsChanged(List<PaymentMethod> methods);
    }

    /**
     * A class providing lazy instantiation of the PaymentMethodManager singleton
     */
    private static class InstanceHolder {
        private final static PaymentMethodManager INSTANCE = new PaymentMethodManager();
    }

    /**
     * @return Returns the Payment Method Manager singleton
     */
    public static PaymentMethodManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    private PaymentMethodManager() {
        this(ApiRepositoryImpl.getDefault(), AppConfig.instanceOf());
    }
}
