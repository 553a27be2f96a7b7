/*
 * Reads the request id and ad from the launch intent, loads the requests for that ad and binds the
 * matching one through two presenters, which fill the screen through the view setters below. The
 * pay button starts a step-up presenter. Funding options and errors then arrive as bus events:
 * options open the chooser, errors the error screen. The chooser's pick returns as a sticky
 * selection that executes the request and finishes on success. Events reach this screen only
 * between onStart and onStop, and each subscription joins one disposable set cleared on destroy.
 */
package com.ebay.app.p2pPayments.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.api.ApiRepositoryImpl;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AppSettingsManager;
import com.ebay.app.common.views.ad.TitlePriceImageAdView;
import com.ebay.app.p2pPayments.P2pStepUpAuthPresenter;
import com.ebay.app.p2pPayments.api.P2pPaymentApiImpl;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.events.P2pErrorEvent;
import com.ebay.app.p2pPayments.events.P2pFundingOptionsResult;
import com.ebay.app.p2pPayments.events.P2pFundingSelection;
import com.ebay.app.p2pPayments.models.P2pPayment;
import com.ebay.app.p2pPayments.repositories.PaymentRequestRepository;
import com.ebay.app.p2pPayments.views.PaymentRequestView;
import com.ebay.app.p2pPayments.views.PaymentSummaryView;
import com.ebay.app.p2pPayments.views.payment.PaymentRequestPresenter;
import com.ebay.app.p2pPayments.views.payment.PaymentSummaryPresenter;

import java.math.BigDecimal;
import java.util.ArrayList;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The buyer's review of a payment request: what is asked and what it costs. Paying fetches the
 * funding options (through step-up authentication when the provider asks for it), lets the buyer
 * choose one, and executes the request with it.
 */
public class P2pPaymentReviewRequestActivity extends BaseActivity implements PaymentRequestView, PaymentSummaryView {

    /**
     * Returned by getRootView; looked up once in onCreate.
     */
    private View rootView;
    /**
     * Compared with each loaded payment's id in onCreate, then used again to start step-up and to
     * execute the request.
     */
    private String paymentRequestId;
    private AdSimpleViewModel ad;
    /**
     * Replaced on each pay tap, so onDestroy cancels only the latest.
     */
    private P2pStepUpAuthPresenter stepUpAuthPresenter;
    /**
     * Collects the load, each step-up run and the execute call, so onDestroy disposes them
     * together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static void start(Context context, String paymentRequestId, AdSimpleViewModel ad) {
        Intent intent = new Intent(context, P2pPaymentReviewRequestActivity.class);
        // These keys must match the ones onCreate reads back.
        intent.putExtra("payment_request_id", paymentRequestId);
        intent.putExtra("ad", ad);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p2p_payment_review_request_activity);
        rootView = findViewById(R.id.p2p_review_container);
        paymentRequestId = getIntent().getStringExtra("payment_request_id");
        // May be null; the load then passes a null ad id, and setTitlePriceImageAdView leaves the
        // ad view as laid out.
        ad = getIntent().getParcelableExtra("ad");

        findViewById(R.id.p2p_review_pay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });

        // The request is read from the user's requests on the ad: loadInvoice is the cancel call.
        disposables.add(new P2pPaymentApiImpl(ApiRepositoryImpl.getInstance())
                .loadFundingOptions(ad != null ? ad.getAdId() : null, null, null)
                .subscribe(list -> {
                    // The first payment whose id equals the request id is bound, and return skips
                    // the error below.
                    for (P2pPayment payment : list.getRequests()) {
                        if (paymentRequestId.equals(payment.getPaymentId())) {
                            bind(payment);
                            return;
                        }
                    }
                    // Reached when no request matches, e.g. an empty list; the error screen opens
                    // with no error object, as it does on a failed load.
                    P2pErrorActivity.start(this, null);
                }, error -> P2pErrorActivity.start(this, null)));
    }

    private void bind(P2pPayment payment) {
        PayPalConfig config = PayPalConfig.getInstance();
        // Both presenters share one config instance and call back into this activity's
        // PaymentRequestView and PaymentSummaryView methods.
        new PaymentRequestPresenter(this, config, new SupportedCurrency()).bind(payment, ad);
        new PaymentSummaryPresenter(this, config).bind(payment);
    }

    private void pay() {
        // A new presenter per tap, tied to this request id; its run is added to disposables so
        // destroy stops it.
        stepUpAuthPresenter = P2pStepUpAuthPresenter.create(paymentRequestId, AppInstance.getInstance(),
                AppSettingsManager.getInstance());
        disposables.add(stepUpAuthPresenter.start(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering also delivers any sticky P2pFundingSelection already posted, so a pick made
        // on the chooser is handled when this screen starts again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop, so no event reaches a stopped screen.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Disposes pending work so no callback starts a screen after destroy.
        disposables.clear();
        if (stepUpAuthPresenter != null) {
            stepUpAuthPresenter.cancel();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P2pFundingOptionsResult result) {
        // Opens the chooser with a copy of the options.
        P2pChooseFundingOptionActivity.start(this, new ArrayList<>(result.getFundingOptions()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(P2pErrorEvent event) {
        // Unlike the load and execute failures, this passes the event's error on.
        P2pErrorActivity.start(this, event.getError());
    }

    /**
     * The choice made on the funding options screen; a selection without an option is a cancel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(P2pFundingSelection selection) {
        // Removed first so the next onStart registration doesn't deliver it again and execute the
        // request a second time.
        EventBus.getDefault().removeStickyEvent(selection);
        // A selection without an option means the buyer backed out; nothing runs and this screen
        // stays.
        if (selection.getFundingOption() == null) {
            return;
        }
        // Success finishes this screen; a failure opens the error screen with no error object.
        disposables.add(PaymentRequestRepository.getInstance()
                .executePaymentRequest(paymentRequestId, selection.getFundingOption().getId(),
                        AppInstance.getInstance(), AppSettingsManager.getInstance())
                .subscribe(payment -> finish(), error -> P2pErrorActivity.start(this, null)));
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    private TextView text(int id) {
        // Looks the view up on every call; nothing is cached.
        return (TextView) findViewById(id);
    }

    @Override
    public void setRequestAmount(String amount) {
        text(R.id.p2p_review_amount).setText(amount);
    }

    @Override
    public void setRequestCurrencySymbol(String currencySymbol) {
        // Both sides get the symbol; showLeftCurrencySymbol or showRightCurrencySymbol decides
        // which one shows.
        text(R.id.p2p_review_currency_left).setText(currencySymbol);
        text(R.id.p2p_review_currency_right).setText(currencySymbol);
    }

    @Override
    public void setTitlePriceImageAdView(AdSimpleViewModel ad) {
        if (ad != null) {
            ((TitlePriceImageAdView) findViewById(R.id.p2p_review_ad)).setAd(ad);
        }
    }

    @Override
    public void showInvoiceTitle() {
        text(R.id.p2p_review_title).setText(R.string.P2pReviewInvoiceTitle);
    }

    @Override
    public void showRequestTitle() {
        text(R.id.p2p_review_title).setText(R.string.P2pReviewRequestTitle);
    }

    @Override
    public void showFeeInfo() {
        text(R.id.p2p_review_fee_info).setVisibility(View.VISIBLE);
    }

    @Override
    public void setFeeInfo(BigDecimal percentageFee, String currencySymbol, BigDecimal maxFee) {
        // E.g. fee 2.9, symbol "$" and max 5.00 give the arguments "2.9" and "$5.00"; BigDecimal
        // keeps the scale, so 5.00 is not shortened to 5.
        text(R.id.p2p_review_fee_info).setText(getString(R.string.P2pReviewFeeInfo,
                String.valueOf(percentageFee), currencySymbol + maxFee));
    }

    @Override
    public void hideFeeInfo() {
        text(R.id.p2p_review_fee_info).setVisibility(View.GONE);
    }

    @Override
    public void showLeftCurrencySymbol() {
        // Exactly one side is visible after either call.
        text(R.id.p2p_review_currency_left).setVisibility(View.VISIBLE);
        text(R.id.p2p_review_currency_right).setVisibility(View.GONE);
    }

    @Override
    public void showRightCurrencySymbol() {
        text(R.id.p2p_review_currency_left).setVisibility(View.GONE);
        text(R.id.p2p_review_currency_right).setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        findViewById(R.id.p2p_review_summary).setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        findViewById(R.id.p2p_review_summary).setVisibility(View.GONE);
    }

    @Override
    public void setPriceLabel(int resId) {
        // The label setters take string resource ids, not text.
        text(R.id.p2p_review_price_label).setText(resId);
    }

    @Override
    public void setPriceValue(String value) {
        text(R.id.p2p_review_price_value).setText(value);
    }

    @Override
    public void setFeeLabel(int resId) {
        text(R.id.p2p_review_fee_label).setText(resId);
    }

    @Override
    public void setFeeValue(String value) {
        text(R.id.p2p_review_fee_value).setText(value);
    }

    @Override
    public void setTotalLabel(int resId) {
        text(R.id.p2p_review_total_label).setText(resId);
    }

    @Override
    public void setTotalValue(String value) {
        text(R.id.p2p_review_total_value).setText(value);
    }
}
