/*
 * Shows the seller a message with the sent request's amount, built from the currency code and
 * formatted reference passed in the intent. The OK button finishes, and finish posts a sticky
 * completion event on the bus, so a subscriber that registers later still receives it.
 */
package com.ebay.app.p2pPayments.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.p2pPayments.events.P2pCompletion;
import com.ebay.app.p2pPayments.models.P2pPayment;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the seller that the payment request went out, with its amount. Closing it completes the
 * request flow, as the invoice review does when no confirmation is shown.
 */
public class P2pSellerRequestConfirmationActivity extends BaseActivity {

    private View rootView;

    public static void start(Context context, P2pPayment payment) {
        Intent intent = new Intent(context, P2pSellerRequestConfirmationActivity.class);
        // The formatted reference travels as "amount" and the subject as "currency"; onCreate
        // reads both back under these keys.
        intent.putExtra("amount", payment.getFormattedReference());
        intent.putExtra("currency", payment.getSubject());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p2p_seller_request_confirmation_activity);
        rootView = findViewById(R.id.p2p_seller_confirmation_container);

        // The symbol goes in front of the amount, e.g. a symbol S and "12.50" read "S12.50".
        String amount = SupportedCurrency.convertCurrencyCodeToSymbol(getIntent().getStringExtra("currency"))
                + getIntent().getStringExtra("amount");
        ((TextView) findViewById(R.id.p2p_seller_confirmation_message))
                .setText(getString(R.string.P2pSellerRequestConfirmationMessage, amount));

        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Posted before super.finish, so any path through finish, not just the OK button,
        // completes the flow.
        EventBus.getDefault().postSticky(new P2pCompletion());
        super.finish();
    }

    @Override
    public View getRootView() {
        return rootView;
    }
}
