/*
 * Adapts the shared credit-card presenter to this dialog. It keeps the Save button's enabled state
 * in step with validation, and on Save or Cancel it has the dialog post an event and then closes
 * it.
 */
package com.ebay.app.featurePurchase.fragments.dialogs;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.views.AddCreditCardView;

import java.util.List;

public class AddCreditCardPresenter extends com.ebay.app.featurePurchase.fragments.AddCreditCardPresenter {

    private final AddCreditCardDialog dialog;

    public AddCreditCardPresenter(AddCreditCardDialog dialog, AddCreditCardView creditCardView, List<PaymentMethod> existingPaymentMethods) {
        this(dialog, creditCardView, existingPaymentMethods, AppInstance.getInstance(), AppConfig.instanceOf());
    }

    /**
     * Takes the session and config explicitly so a caller can pass its own instead of the global
     * instances.
     */
    public AddCreditCardPresenter(AddCreditCardDialog dialog, AddCreditCardView creditCardView, List<PaymentMethod> existingPaymentMethods, AppInstance session, AppConfig appConfig) {
        super(creditCardView, existingPaymentMethods, session, appConfig);
        this.dialog = dialog;
    }

    @Override
    public void initView() {
        super.initView();
        // Save starts disabled and stays so until the first text change triggers
        // refreshValidation.
        dialog.setSaveEnabled(false);
    }

    //region Validation
    @Override
    public void refreshValidation() {
        // Runs on every text change in the dialog, so Save is enabled exactly while
        // validateAll(false) returns true.
        dialog.setSaveEnabled(super.validateAll(false));
    }

    @Override
    public boolean validate() {
        boolean isValid = super.validate();
        // The dialog publishes and dismisses only when validation passed. On failure it stays
        // open so the entries can be corrected.
        if (isValid) {
            dialog.publishPaymentMethod(selectedPaymentMethod);
            dialog.dismiss();
        }
        return isValid;
    }

    public void cancel() {
        // Cancel posts a reset in place of a payment method, then closes the dialog.
        dialog.postRefreshEvent();
        dialog.dismiss();
    }
    //endregion
}
