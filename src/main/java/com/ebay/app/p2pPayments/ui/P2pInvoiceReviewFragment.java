/*
 * Runs the review step of a payment request: it shows the invoice texts that InvoicePresenter
 * supplies and lets the user submit them. The presenter is built in onCreate from the intent
 * extras and the app config, and it follows the fragment's lifecycle. Subscriptions are reset in
 * onStart, data is loaded in onResume, and disposal happens in onStop. A tap on the request button
 * tracks the attempt, shows progress and submits. The presenter then calls onPaymentSuccess or
 * showError. Both hide the progress bar; success finishes, error shows a snackbar or opens an
 * error screen.
 */
package com.ebay.app.p2pPayments.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.fragments.BaseFragment;
import com.ebay.app.common.networking.api.ApiErrorCode;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.p2pPayments.activities.P2pErrorActivity;
import com.ebay.app.p2pPayments.activities.P2pSellerRequestConfirmationActivity;
import com.ebay.app.p2pPayments.invoice.InvoicePresenter;
import com.ebay.app.p2pPayments.events.P2pCompletion;
import com.ebay.app.p2pPayments.callback.model.P2pErrorResult;
import com.ebay.app.p2pPayments.models.P2pInvoice;
import com.ebay.app.p2pPayments.models.P2pPayment;
import com.ebay.core.logging.StringUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Displays an invoice primary text, secondary text, and tertiary text. User can submit
 * that invoice with the request payment button.
 */
public class P2pInvoiceReviewFragment extends BaseFragment implements P2pInvoiceReviewView {
    private InvoicePresenter presenter;

    private TextView primaryText;
    private TextView secondaryText;
    private TextView tertiaryText;
    private TextView requestButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        P2pInvoice invoice = intent.getParcelableExtra("invoice");
        String conversationId = intent.getStringExtra("conversation_id");
        AppConfig appConfig = AppConfig.instanceOf();
        // Built before the views exist; the first presenter call that can touch them is load in
        // onResume, which runs after onCreateView has found the text fields.
        presenter = new InvoicePresenter(
                this, AppInstance.getInstance(), appConfig.createP2pPaymentConfig(),
                appConfig.createP2pPaymentSender(), invoice, conversationId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.p2p_payments_invoice, container, false);
        this.primaryText = (TextView) view.findViewById(R.id.p2p_invoice_primary_text);
        this.secondaryText = (TextView) view.findViewById(R.id.p2p_invoice_secondary_text);
        this.tertiaryText = (TextView) view.findViewById(R.id.p2p_invoice_tertiary_text);
        this.requestButton = (TextView) view.findViewById(R.id.p2p_invoice_request_payment_button);
        // The attempt is tracked and progress is shown before submitting, so any result callback
        // hides a progress bar that is already visible.
        this.requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackReviewAttempt();
                showProgressBar();
                presenter.submitInvoice();
            }
        });
        // Tracked on every view creation, including recreation, unlike the amount step, which
        // skips it when saved state exists.
        trackReviewView();
        return view;
    }

    @Override
    public void showPrimaryText(String primaryText) { this.primaryText.setText(primaryText); }

    /**
     * Writes to the same view as showPrimaryText, so whichever is called last wins.
     */
    @Override
    public void showPrimaryLabel(String primaryLabel) {
        this.primaryText.setText(primaryLabel);
    }

    @Override
    public void setSecondaryText(SpannableString text) {
        this.secondaryText.setText(text);
        // LinkMovementMethod makes the clickable spans in the text respond to taps;
        // setSecondaryPlainText leaves whatever movement method is already set.
        this.secondaryText.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void setSecondaryPlainText(String text) {
        this.secondaryText.setText(text);
    }

    @Override
    public void setTertiaryText(SpannableString text) {
        this.tertiaryText.setText(text);
        this.tertiaryText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again on every resume, for example after coming back from another screen, not only
        // the first time the screen is shown.
        presenter.load();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, after any dispose from an earlier onStop.
        presenter.resetSubscriptions();
    }

    @Override
    public void onStop() {
        // dispose runs before super.onStop, the mirror of onStart, where the reset runs after
        // super.onStart.
        presenter.dispose();
        super.onStop();
    }

    @Override
    public void onPaymentSuccess(P2pPayment payment) {
        // A null payment gives a null id. That id is tracked as "paymentId=null", and it sends
        // control to the completion-event branch below.
        String paymentId = payment != null ? payment.getPaymentId() : null;
        trackPaymentSuccess(paymentId);
        hideProgressBar();
        // RESULT_OK is set before finish so the activity that started this one receives success.
        getActivity().setResult(Activity.RESULT_OK);
        // The seller confirmation screen opens only when the id is not blank and the secondary
        // flow is on. For example, an id of "" or a flow that is off posts P2pCompletion instead.
        if (!StringUtils.isBlank(paymentId) && shouldShowSellerConfirmation()) {
            P2pSellerRequestConfirmationActivity.start(getContext(), payment);
        } else {
            // Posted sticky, so a subscriber that registers after this fragment has finished still
            // receives the completion.
            EventBus.getDefault().postSticky(new P2pCompletion());
        }
        // Called in both branches, after the result and any next screen have been set up.
        finish();
    }

    @Override
    public void showError(P2pErrorResult errorResult) {
        // errorResult must not be null; a null error code is tracked as "err=" with an empty
        // value.
        trackReviewFailure(errorResult.getErrorCode());
        hideProgressBar();
        // Only a network failure keeps the user here with a snackbar; any other code opens the
        // error activity with the payment error.
        if (errorResult.getErrorCode() == ApiErrorCode.NETWORK_FAILURE_ERROR) {
            showNoNetworkSnackBar();
        } else {
            P2pErrorActivity.start(getBaseActivity(), errorResult.getError());
        }
    }

    @Override
    public void setRequestButtonEnabled(boolean enabled) {
        requestButton.setEnabled(enabled);
    }

    private boolean shouldShowSellerConfirmation() {
        // Reads the config again at the moment of success instead of reusing the config given to
        // the presenter.
        return AppConfig.instanceOf().createP2pPaymentConfig().isSecondaryFlowEnabled();
    }

    private void trackReviewAttempt() {
        new AnalyticsBuilder()
                .setPageName("P2PPaymentRequestReview")
                .trackSecondaryAction("P2PPaymentRequestAttempt");
    }

    private void trackReviewFailure(ApiErrorCode errorCode) {
        new AnalyticsBuilder()
                .setPageName("P2PPaymentRequestReview")
                .setLabel("err=" + (errorCode != null ? errorCode.toString() : ""))
                .trackSecondaryAction("P2PPaymentRequestFail");
    }

    private void trackReviewView() {
        new AnalyticsBuilder().track("P2PPaymentRequestReview");
    }

    private void trackPaymentSuccess(String paymentId) {
        AppConfig appConfig = AppConfig.instanceOf();
        // Apptentive is engaged only when it is enabled and the fragment is still attached; the
        // analytics event below is sent in every case.
        if (appConfig.isApptentiveEnabled() && getActivity() != null) {
            Apptentive.engage(getActivity(), "P2PPaymentRequestSuccess");
        }
        new AnalyticsBuilder()
                .setPageName("AdConversation")
                .setLabel("paymentId=" + paymentId)
                .trackSecondaryAction("P2PPaymentRequestSuccess");
    }
}
