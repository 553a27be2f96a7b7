/*
 * Ties the shared card-entry presenter to AddCreditCardFragment. A passing full validation hands
 * the built payment method to the fragment to post and then closes the screen. Each text edit
 * instead runs the non-strict validation, which only shows or hides the save item.
 */
package com.ebay.app.featurePurchase.fragments;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.views.AddCreditCardView;

import java.util.List;

public class AddCreditCardFragmentPresenter extends AddCreditCardPresenter {
    
    private final AddCreditCardFragment fragment;

    public AddCreditCardFragmentPresenter(AddCreditCardFragment fragment, AddCreditCardView view, List<PaymentMethod> paymentMethods) {
        // Fills in the app-wide AppInstance and AppConfig singletons; the longer constructor lets
        // callers supply their own instead.
        this(fragment, view, paymentMethods, AppInstance.getInstance(), AppConfig.instanceOf());
    }

    public AddCreditCardFragmentPresenter(AddCreditCardFragment fragment, AddCreditCardView view, List<PaymentMethod> paymentMethods, AppInstance resources, AppConfig config) {
        super(view, paymentMethods, resources, config);
        this.fragment = fragment;
    }

    @Override
    public boolean validate() {
        boolean isValid = super.validate();
        if (isValid) {
            // selectedPaymentMethod was set by the parent's validate just before this call. It is
            // null when no offered method's label matched the selected card's title.
            fragment.postPaymentMethod(selectedPaymentMethod);
            fragment.goBack();
        }
        return isValid;
    }

    @Override
    public void refreshValidation() {
        // Passing false means empty fields are not flagged as Required while the user types, yet
        // the result still covers every field.
        boolean isValid = super.validateAll(false);
        fragment.setSaveButtonVisible(isValid);
    }
}
