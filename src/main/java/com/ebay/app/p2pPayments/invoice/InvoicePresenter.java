/*
 * Runs the invoice review screen. load publishes the invoice and its ad as a sticky event, then
 * fills in the primary, secondary and tertiary texts. submitInvoice sends the payment request and
 * reports the result to the view. The isSellerFeeApplicable flag decides, at each step, between
 * fee-based text built from computeFees and fixed no-fee text with a clickable terms link. Pending
 * requests are held in a CompositeDisposable; dispose clears it and resetSubscriptions replaces
 * it.
 */
package com.ebay.app.p2pPayments.invoice;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.common.utils.PriceFormatter;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.config.PayPalUrlProvider;
import com.ebay.app.p2pPayments.ui.P2pInvoiceReviewView;
import com.ebay.app.p2pPayments.events.P2pInvoiceAdPair;
import com.ebay.app.p2pPayments.callback.P2pCallback;
import com.ebay.app.p2pPayments.callback.model.P2pErrorResult;
import com.ebay.app.p2pPayments.models.P2pInvoice;
import com.ebay.app.p2pPayments.models.P2pPayment;
import com.ebay.app.p2pPayments.repositories.PaymentRequestRepository;
import com.ebay.core.logging.Logger;

import java.math.BigDecimal;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;

public class InvoicePresenter {

    private static final String TAG = Logger.tagFor(InvoicePresenter.class);
    private final P2pInvoiceReviewView view;
    private final AppInstance resources;
    private final PayPalConfig paymentSettings;
    private final PayPalUrlProvider paymentUrls;
    private final P2pInvoice invoice;
    /**
     * Sent together with the invoice as the identifier for createPaymentRequest.
     */
    private final String invoiceId;
    /**
     * amount, fees, feeRate and netAmount are set only by computeFees, so they stay null unless
     * load ran with seller fees applicable.
     */
    private BigDecimal amount;
    private BigDecimal fees;
    private BigDecimal feeRate;
    private BigDecimal netAmount;
    private String currencySymbol;
    private CompositeDisposable mDisposables = new CompositeDisposable();
    private final AdSimpleViewModel adViewModel;

    public InvoicePresenter(P2pInvoiceReviewView view, AppInstance resources,
                           PayPalConfig paymentSettings, PayPalUrlProvider paymentUrls, P2pInvoice invoice, String uniqueIdentifier) {
        this.view = view;
        this.resources = resources;
        this.paymentSettings = paymentSettings;
        this.paymentUrls = paymentUrls;
        this.invoice = invoice;
        this.adViewModel = invoice.getAdViewModel();
        // Derived from the invoice's currency code and used only in the fee-based secondary
        // message.
        this.currencySymbol = SupportedCurrency.convertCurrencyCodeToSymbol(invoice.getCurrencyCode());
        this.invoiceId = uniqueIdentifier;
    }

    public void load() {
        // Being sticky, the pair stays available to subscribers that register after this post.
        EventBus.getDefault().postSticky(new P2pInvoiceAdPair(invoice, adViewModel));

        String primaryMessage;
        // Fee text appears only when isSellerFeeApplicable. computeFees must run first because
        // buildPrimaryMessage reads feeRate and fees.
        if (paymentSettings.isSellerFeeApplicable()) {
            computeFees();
            primaryMessage = buildPrimaryMessage();
            view.showPrimaryText(primaryMessage);
        } else {
            primaryMessage = resources.getString(R.string.P2pInvoicePrimaryTextNoFees);
            view.showPrimaryLabel(primaryMessage);
        }

        // This must run after computeFees, because the fee-based secondary message reads
        // netAmount.
        showTerms();
    }

    public void resetSubscriptions() {
        // A new container is installed without clearing the old one, so call dispose first if
        // earlier requests should be cancelled.
        mDisposables = new CompositeDisposable();
    }

    public void dispose() {
        mDisposables.clear();
    }

    private void showTerms() {
        String clickableText = resources.getString(R.string.SeeTerms);
        // The same SeeTerms text becomes the link label in both the secondary and tertiary lines.
        SpannableString spannedText = new SpannableString(clickableText);
        setSecondaryMessage(spannedText);
        setTertiaryMessage(spannedText);
    }

    private void setSecondaryMessage(SpannableString spannedText) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                openTermsLink(textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(resources.getColor(R.color.accent_primary_selector));
            }
        };
        // With fees, the secondary line is plain net-amount text with no link.
        if (paymentSettings.isSellerFeeApplicable()) {
            String secondaryMessage = buildSecondaryMessage();
            view.setSecondaryPlainText(secondaryMessage);
        } else {
            String line = resources.getString(R.string.P2pInvoiceSecondaryMessageNoFees);
            SpannableString secondaryMessage = new SpannableString(String.format("%s %s", line, spannedText));
            // The span starts after the line and its separating space and runs to the end, so only
            // the link label is clickable; for a 10-character line it covers index 11 onward.
            secondaryMessage.setSpan(clickableSpan, line.length() + 1, secondaryMessage.length(), 33);
            view.setSecondaryText(secondaryMessage);
        }
    }

    private void setTertiaryMessage(SpannableString spannedText) {
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                openFeesLink(textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(resources.getColor(R.color.accent_primary_selector));
            }
        };

        String line = resources.getString(R.string.P2pInvoiceTertiaryMessage);
        SpannableString tertiaryMessage = new SpannableString(String.format("%s %s", line, spannedText));
        // Same layout as the secondary line: only the trailing label opens openFeesLink.
        tertiaryMessage.setSpan(clickableSpan, line.length() + 1, tertiaryMessage.length(), 33);
        view.setTertiaryText(tertiaryMessage);
    }

    private void computeFees() {
        // The config's fixed fee is kept as feeRate and shown in the primary message.
        feeRate = paymentSettings.getFixedFee();
        try {
            // A non-numeric amount is only logged, and amount keeps whatever value it had before.
            amount = new BigDecimal(formatAmount());
        } catch (NumberFormatException e) {
            Log.e(TAG, "Entered amount is not a number");
        }
        // The config's parseAmount receives the same decimal text to produce the fee.
        fees = paymentSettings.parseAmount(formatAmount());
        netAmount = amount.subtract(fees);
        // Rounded to two places, half up; for example an amount of 20.00 with a fee of 0.905 gives
        // 19.095, which becomes 19.10.
        netAmount = netAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    // The stored amount is digits only; the last two are cents
    private String formatAmount() {
        String priceText = invoice.getAmount();
        int length = priceText.length();
        // The stored text needs at least two characters, or substring throws; for example "12345"
        // becomes "123.45".
        return String.format("%s.%s", priceText.substring(0, length - 2), priceText.substring(length - 2));
    }

    private String buildPrimaryMessage() {
        String line = resources.getString(R.string.P2pInvoicePrimaryMessageWithFees);
        // The argument order (percentage fee, formatted fixed fee, formatted fee) must match the
        // placeholders in the resource string.
        return String.format(line, paymentSettings.getPercentageFee(),
                PriceFormatter.formatPrice(feeRate), PriceFormatter.formatPrice(fees));
    }

    private String buildSecondaryMessage() {
        String line = resources.getString(R.string.P2pInvoiceSecondaryMessageWithFees);
        return String.format(line, PriceFormatter.formatPrice(MiscUtils.formatBigDecimalWithFlag(netAmount, false), currencySymbol));
    }

    public void submitInvoice() {
        // The button stays disabled while the request is in flight, and both callbacks re-enable
        // it so the user can try again.
        view.setRequestButtonEnabled(false);
        // The subscription is added to mDisposables so that dispose can cancel a pending request
        // before it calls back into the view.
        mDisposables.add(PaymentRequestRepository.getInstance().createPaymentRequest(invoice, invoiceId)
                .subscribeWith(new P2pCallback<P2pPayment>() {
                    @Override
                    protected void onError2(P2pErrorResult error) {
                        view.setRequestButtonEnabled(true);
                        view.showError(error);
                    }

                    @Override
                    protected void handleSuccess(P2pPayment payment) {
                        view.setRequestButtonEnabled(true);
                        view.onPaymentSuccess(payment);
                    }
                }));
    }

    private void openTermsLink(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(paymentUrls.getProtectionUrl()));

        // The activity is started from the context of the clicked view.
        view.getContext().startActivity(intent);
    }

    private void openFeesLink(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Which link opens follows isSellerFeeApplicable, the same flag that picks the secondary text.
        if(paymentSettings.isSellerFeeApplicable()) {
            intent.setData(Uri.parse(paymentUrls.getTermsUrl()));
        } else {
            intent.setData(Uri.parse(paymentUrls.getTransactionFeesText()));
        }

        view.getContext().startActivity(intent);
    }
}
