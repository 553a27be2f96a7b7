/*
 * Screen that asks the user to confirm unlinking their payment account. UnlinkStartPresenter holds
 * the logic and is built from a URL provider, the current config and a custom tab client. The
 * presenter calls back into this activity through showSecondaryMessage and trackUnlinkBegin. The
 * activity itself only wires the OK, cancel and close buttons and forwards resume and destroy to
 * the presenter.
 */
package com.ebay.app.p2pPayments.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.customtabs.CustomTabClient;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.config.PayPalUrlProvider;
import com.ebay.app.p2pPayments.views.payment.UnlinkStartPresenter;

public class P2pUnlinkStartActivity extends BaseActivity implements UnlinkStartPresenter.UnlinkStartView {

    private UnlinkStartPresenter presenter;
    protected View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlink_start_activity);
        rootView = findViewById(R.id.content);

        // Built after setContentView so the message view exists if showUnlinkMessage calls back
        // into showSecondaryMessage.
        presenter = new UnlinkStartPresenter(this, new PayPalUrlProvider(),
                PayPalConfig.getInstance(), new CustomTabClient(this));
        presenter.showUnlinkMessage();

        findViewById(R.id.okButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.startUnlink();
                    }
                }
        );

        // Cancel and close both end the screen the same way, through the presenter.
        findViewById(com.ebay.vivanuncios.mx.R.id.cancelButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.finishScreen();
                    }
                }
        );

        findViewById(R.id.closeButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.finishScreen();
                    }
                }
        );
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The presenter's custom tab is closed before the activity is torn down.
        presenter.closeCustomTab();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, including the first one right after onCreate; the presenter
        // decides whether an unlink has completed.
        presenter.onUnlinkSuccess();
    }

    /**
     * The view with this id must be a TextView, or the cast throws.
     */
    @Override
    public void showSecondaryMessage(String message) {
        ((TextView) findViewById(R.id.secondary_unlink_message)).setText(message);
    }

    @Override
    public void trackUnlinkBegin() {
        new AnalyticsBuilder().trackSecondaryAction("P2PPaymentUnlinkBegin");
    }
}
