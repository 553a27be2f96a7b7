/*
 * Shows the step-up authorization page in a web view, loading the URL from the "step_up_url"
 * extra.
 */
package com.ebay.app.p2pPayments.activities;

import android.content.Intent;
import android.os.Bundle;

import com.ebay.app.common.activities.WebViewActivity;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.p2pPayments.ui.P2pWebViewFragment;

public class P2pStepUpAuthWebViewActivity extends WebViewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field is set before any base-class setup runs.
        url = getIntent().getStringExtra("step_up_url");
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseFragment getInitialFragment() {
        webFragment = P2pWebViewFragment.newInstance(url);
        return webFragment;
    }

    @Override
    public void onBackPressed() {
        // Back opens the navigation-aborted screen before closing, the same screen a
        // "navigationFailed" result leads to.
        Intent intent = new Intent(this, P2pFundingSourceNavigationAbortedActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }
}
