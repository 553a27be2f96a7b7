/*
 * Hosts the amount-entry fragment where a seller starts a payment request to a buyer. start()
 * bundles a new P2pInvoice and the conversation id as extras. The activity closes itself when the
 * child flow it started with request code 1000 comes back with RESULT_OK. Back presses are tracked
 * as a cancel.
 */
package com.ebay.app.p2pPayments.activities;

import android.content.Context;
import android.content.Intent;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.p2pPayments.ui.P2pInvoiceAmountFragment;
import com.ebay.app.p2pPayments.models.P2pInvoice;

/**
 * Activity to create a p2p invoice where the seller requests money from the buyer
 */
public class P2pEnterAmountActivity extends NavigationDrawerActivity {

    public static void start(Context context, String conversationId, String currencySymbol, String currenyCode, AdSimpleViewModel ad) {
        // The invoice is built here from the currency symbol, the currency code and the ad, so
        // callers never build it themselves.
        P2pInvoice invoice = new P2pInvoice(currencySymbol, currenyCode, ad);
        Intent intent = new Intent(context, P2pEnterAmountActivity.class);
        intent.putExtra("invoice", invoice);
        intent.putExtra("conversation_id", conversationId);

        context.startActivity(intent);
    }

    @Override
    protected BaseFragment getInitialFragment() {
        // 1000 is the request code passed to the fragment. onActivityResult compares against the
        // same literal, so the two must change together.
        return P2pInvoiceAmountFragment.newInstance(1000);
    }

    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.EnterAmount);
    }

    @Override
    protected boolean atTopLevelScreen() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for code 1000 closes this screen. Every other result, including a cancel
        // for 1000, goes to super.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super runs first and the cancel is tracked afterwards, on every back press.
        trackCancel();
    }

    private void trackCancel() {
        new AnalyticsBuilder().setPageName("P2PPaymentRequestAmount").trackSecondaryAction("P2PPaymentRequestCancel");
    }
}
