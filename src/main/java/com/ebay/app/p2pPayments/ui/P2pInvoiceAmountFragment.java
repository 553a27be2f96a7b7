/*
 * Shows the amount-entry step of a payment request and acts as a passive view, leaving every
 * decision to AmountInputPresenter. In onCreate the fragment reads the invoice and conversation id
 * from the host activity's intent and builds the presenter. onCreateView then wires the views and
 * asks the presenter to fill them. Each text edit and each tap on next goes to the presenter. The
 * presenter answers through the view methods: it sets the symbol, shows errors, toggles the
 * button, or opens the invoice activity with the request code given to newInstance.
 */
package com.ebay.app.p2pPayments.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.p2pPayments.activities.P2pInvoiceActivity;
import com.ebay.app.p2pPayments.invoice.AmountInputPresenter;
import com.ebay.app.p2pPayments.models.P2pInvoice;

public class P2pInvoiceAmountFragment extends BaseFragment implements P2pInvoiceAmountView {

    private AmountInputPresenter presenter;
    private TextView amountErrorView;
    private TextView currencySymbolView;
    private EditText amountField;
    private FrameLayout nextButton;
    /**
     * The request code used to start the invoice activity; it comes from the arguments, or is 1000
     * when they are absent.
     */
    private int requestCode;

    /**
     * Keeps the request code in the fragment arguments, which Android restores when the fragment
     * is recreated, so onCreate can always read it back.
     */
    public static P2pInvoiceAmountFragment newInstance(int requestCode) {
        P2pInvoiceAmountFragment fragment = new P2pInvoiceAmountFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("invoiceRequestCode", requestCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        final P2pInvoice request = intent.getParcelableExtra("invoice");
        final String conversationId = intent.getStringExtra("conversation_id");
        Bundle bundle = getArguments();
        // Falls back to 1000 both when there are no arguments and when the key is missing. For
        // example, a fragment built with the default constructor opens the invoice activity with
        // code 1000.
        requestCode = bundle == null ? 1000 : bundle.getInt("invoiceRequestCode", 1000);
        // The presenter must exist before onCreateView, whose listeners and updateView call use it
        // straight away.
        presenter = new AmountInputPresenter(this, request, conversationId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p2p_payments_invoice_amount, container, false);
        currencySymbolView = view.findViewById(R.id.currency_symbol);
        amountField = (EditText) view.findViewById(R.id.request_amount);
        amountErrorView = (TextView) view.findViewById(R.id.request_amount_error);
        // Every edit goes to the presenter, including text written back through setAmount, because
        // setText also fires this watcher.
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { presenter.onAmountChanged(s); }
        });
        nextButton = (FrameLayout) view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.submit();
            }
        });
        // Pushes the presenter's current state into the newly inflated views; this runs on every
        // view creation, including after a configuration change.
        presenter.updateView();
        // savedInstanceState is null only on first creation, so a recreated screen does not count
        // the screen view a second time.
        if (savedInstanceState == null) {
            trackScreenView();
        }
        return view;
    }

    @Override
    public void setCurrencySymbol(String symbol) {
        currencySymbolView.setText(symbol);
    }

    @Override
    public void placeCurrencyAfterAmount() {
        // Adds the rule to the symbol's current params rather than replacing them; the cast needs
        // the symbol's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currencySymbolView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.request_amount);
        currencySymbolView.setLayoutParams(layoutParams);
    }

    @Override
    public void placeCurrencyBeforeAmount() {
        // Same approach as placeCurrencyAfterAmount, but with LEFT_OF, so the symbol sits before
        // the field.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) currencySymbolView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.request_amount);
        currencySymbolView.setLayoutParams(layoutParams);
    }

    @Override
    public String getAmount() {
        return amountField.getText().toString();
    }

    @Override
    public void setAmount(String amount) {
        amountField.setText(amount);
        // Puts the cursor after the new text so that further typing appends; the amount must not
        // be null.
        amountField.setSelection(amount.length());
    }

    @Override
    public void showAmountError(String errorMessage) {
        amountErrorView.setText(errorMessage);
        // An empty message makes the view INVISIBLE rather than GONE, so it keeps its space and
        // the layout does not shift when errors come and go.
        amountErrorView.setVisibility(errorMessage.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void disableNextButton() {
        nextButton.setEnabled(false);
        // An alpha of 0.38 dims the disabled button; enableNextButton sets it back to full
        // opacity.
        nextButton.setAlpha(0.38F);
    }

    @Override
    public void enableNextButton() {
        nextButton.setEnabled(true);
        nextButton.setAlpha(1.0F);
    }

    @Override
    public void openInvoiceActivity(P2pInvoice request, String conversationId) {
        // Passes on the request code from newInstance so the calling activity can match the result
        // it gets back.
        P2pInvoiceActivity.start(getActivity(), requestCode, request, conversationId);
    }

    private void trackScreenView() {
        new AnalyticsBuilder().track("P2PPaymentRequestAmount");
    }
}
