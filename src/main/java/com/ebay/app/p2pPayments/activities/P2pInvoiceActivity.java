/*
 * Hosts the invoice review fragment under the "Review and request" title. It is launched for a
 * result with the invoice and conversation id as extras.
 */
package com.ebay.app.p2pPayments.activities;

import android.app.Activity;
import android.content.Intent;

import com.ebay.app.R;
import com.ebay.app.common.activities.NavigationDrawerActivity;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.p2pPayments.ui.P2pInvoiceReviewFragment;
import com.ebay.app.p2pPayments.models.P2pInvoice;

public class P2pInvoiceActivity extends NavigationDrawerActivity {
    public static void start(Activity activity, int requestCode, P2pInvoice invoice, String conversationId) {
        Intent intent = new Intent(activity, P2pInvoiceActivity.class);
        intent.putExtra("invoice", invoice);
        intent.putExtra("conversation_id", conversationId);

        // The caller's request code comes back through its onActivityResult.
        // P2pEnterAmountActivity closes itself on RESULT_OK for code 1000.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected BaseFragment getInitialFragment() {
        return new P2pInvoiceReviewFragment();
    }

    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.ReviewAndRequest);
    }

    @Override
    protected boolean atTopLevelScreen() {
        return false;
    }
}
