/*
 * Shows a dialog for entering a new credit card and hands all of its logic to the dialog-specific
 * AddCreditCardPresenter. onCreate inflates the layout and wires the focus listeners, one shared
 * text watcher and the Save and Cancel buttons to the presenter. It then creates the presenter and
 * lets it set up the view. The presenter calls back into setSaveEnabled, publishPaymentMethod,
 * postRefreshEvent and dismiss, so the dialog holds no validation logic itself, and its results
 * leave it as EventBus events.
 */
package com.ebay.app.featurePurchase.fragments.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.featurePurchase.events.PaymentMethodSelectedEvent;
import com.ebay.app.featurePurchase.events.PurchaseResetEvent;
import com.ebay.app.featurePurchase.models.PaymentMethod;
import com.ebay.app.featurePurchase.views.AddCreditCardView;

import java.util.ArrayList;

public class AddCreditCardDialog extends Dialog {

    private TextView saveButton;
    private TextView cancelButton;

    private AddCreditCardView creditCardView;
    private AddCreditCardPresenter presenter;
    /**
     * Existing methods passed on unchanged to the presenter; the dialog itself never reads them.
     */
    private ArrayList<PaymentMethod> paymentMethods;

    public AddCreditCardDialog(Context context, ArrayList<PaymentMethod> paymentMethods, int themeResId) {
        // The theme resource id goes straight to the platform Dialog, which applies it to the
        // window.
        super(context, themeResId);
        this.paymentMethods = paymentMethods;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_credit_card_dialog);
        if (getWindow() != null) {
            // A transparent window background lets the layout's own background show in place of
            // the default dialog background.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        creditCardView = (AddCreditCardView) findViewById(R.id.local_add_credit_card_layout);
        // These listeners dereference presenter without a null check, so none of them may fire
        // before presenter is assigned below.
        creditCardView.setCardNumberFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                presenter.onCardNumberFocusChanged(hasFocus);
            }
        });

        creditCardView.setSecurityCodeFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                presenter.onSecurityCodeFocusChanged(hasFocus);
            }
        });

        creditCardView.setExpirationDateFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                presenter.onExpirationDateFocusChanged(hasFocus);
            }
        });

        // The buttons must exist before the presenter is built, because presenter.initView
        // immediately calls setSaveEnabled, which uses saveButton.
        initTextWatchers();
        initButtons();

        presenter = new AddCreditCardPresenter(this, creditCardView, paymentMethods);
        presenter.initView();
    }

    private void initButtons() {
        saveButton = (TextView) findViewById(R.id.newCreditCardSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.validate();
            }
        });

        cancelButton = (TextView) findViewById(R.id.newCreditCardCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.cancel();
            }
        });
    }

    private void initTextWatchers() {
        // One watcher instance is shared by every input field, and any edit re-runs validation so
        // Save follows the current entries.
        final TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Nothing to do here.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Nothing to do here.
            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.refreshValidation();
            }
        };
        creditCardView.setInputFieldsTextWatchers(textWatcher);
    }

    public void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    public void publishPaymentMethod(PaymentMethod paymentMethod) {
        // Posted as a normal event, so only subscribers registered at this moment receive the new
        // card.
        org.greenrobot.eventbus.EventBus.getDefault().post(new PaymentMethodSelectedEvent(paymentMethod));
    }

    public void postRefreshEvent() {
        // Posted as sticky, so EventBus keeps the reset event and also delivers it to subscribers
        // that register later.
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(new PurchaseResetEvent());
    }
}
