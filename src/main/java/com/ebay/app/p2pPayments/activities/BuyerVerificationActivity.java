/*
 * Shows a warning to the buyer before a payment is sent, using a payment request id and an ad
 * passed as intent extras. start() writes both extras and onCreate() checks them twice: it throws
 * if either key is absent, and it closes the screen if the id is blank or the ad is null. When the
 * data is valid, the buttons close the screen as a cancel or open the review screen. Each cancel
 * path and the first display are reported to analytics.
 */
package com.ebay.app.p2pPayments.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.core.logging.StringUtils;

/**
 * Buyer verification warning shown before a buyer sends money to a seller.
 */
public class BuyerVerificationActivity extends BaseActivity {
    public static void start(Context context, String paymentRequestId, AdSimpleViewModel ad) {
        Intent intent = new Intent(context, BuyerVerificationActivity.class);
        intent.putExtra("payment_request_id", paymentRequestId);
        intent.putExtra("ad", ad);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p2p_buyer_location_verification_activity);

        Intent intent = getIntent();
        // This only checks that the keys exist. A key that holds a null or blank value passes here
        // and is caught by hasMissingExtras below.
        if (!intent.hasExtra("payment_request_id") || !intent.hasExtra("ad")) {
            throw new IllegalArgumentException("Request Id and ad cannot be missing from intent");
        }

        TextView primaryText = (TextView) findViewById(R.id.p2p_buyer_verification_primary_text);
        primaryText.setText(getString(R.string.p2p_buyer_verification_primary_text));

        PayPalConfig payPalConfig = PayPalConfig.getInstance();
        String buyerProtectionText = payPalConfig.getBuyerProtectionText(AppInstance.getInstance());
        TextView protectionText = (TextView) findViewById(R.id.p2p_buyer_verification_paypal_protection_text_view);

        // Without a LinkMovementMethod, the links in the HTML protection text would show but not
        // respond to taps.
        protectionText.setMovementMethod(LinkMovementMethod.getInstance());
        protectionText.setText(MiscUtils.fromHtmlCompat(buyerProtectionText));

        ImageButton cancelButton = (ImageButton) findViewById(R.id.p2p_buyer_verification_close_button);
        Button yesButton = (Button) findViewById(R.id.p2p_buyer_verification_yes_button);
        Button noButton = (Button) findViewById(R.id.p2p_buyer_verification_no_button);

        // The layout is already set, but in this case no analytics event is sent and no button
        // gets a listener before the screen closes.
        if (hasMissingExtras(intent)) {
            finish();
        } else {
            trackWarningShown();
            final String paymentRequestId = intent.getStringExtra("payment_request_id");
            final AdSimpleViewModel ad = intent.getParcelableExtra("ad");

            // The lambdas capture the id and ad read once here, so later changes to the intent do
            // not reach the handlers.
            cancelButton.setOnClickListener(view -> onCloseClicked(paymentRequestId, view));
            yesButton.setOnClickListener(view -> onYesClicked(paymentRequestId, ad, view));
            noButton.setOnClickListener(view -> onNoClicked(paymentRequestId, view));
        }
    }

    private void onCloseClicked(String paymentRequestId, View view) {
        trackCancel(paymentRequestId);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * The review screen is started before the result is set. RESULT_OK returns the original
     * intent, so a caller that used startActivityForResult gets both extras back.
     */
    private void onYesClicked(String paymentRequestId, AdSimpleViewModel ad, View view){
        openReview(paymentRequestId, ad);
        setResult(Activity.RESULT_OK, getIntent());
        finish();
    }

    private void onNoClicked(String paymentRequestId, View view) {
        trackCancel(paymentRequestId);
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity before the cancel is tracked. If the extra is missing, the
        // label becomes "paymentId=null".
        super.onBackPressed();
        final Intent intent = getIntent();
        final String requestId = intent.getStringExtra("payment_request_id");
        trackCancel(requestId);
    }

    @Override
    public View getRootView() {
        return getWindow().getDecorView();
    }

    private void trackCancel(String requestId) {
        new AnalyticsBuilder()
            .setPageName("P2PPaymentSendWarning")
            .setLabel("paymentId=" + requestId)
            .trackSecondaryAction("P2PPaymentSendCancel");
    }

    private void trackWarningShown() {
        new AnalyticsBuilder().track("P2PPaymentSendWarning");
    }

    public void openReview(String paymentRequestId, AdSimpleViewModel ad) {
        P2pPaymentReviewRequestActivity.start(this, paymentRequestId, ad);
    }

    /**
     * Returns true when the id is blank by StringUtils.isBlank or the parcelable ad is absent.
     */
    private boolean hasMissingExtras(Intent intent) {
        final String paymentRequestId = intent.getStringExtra("payment_request_id");
        final AdSimpleViewModel ad = intent.getParcelableExtra("ad");
        return StringUtils.isBlank(paymentRequestId) || ad == null;
    }
}
