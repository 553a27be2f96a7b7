/*
 * Turns one peer-to-peer payment request into a message-box nudge whose text, button and click
 * action depend on two things: whether the current user is the buyer or the seller, and the
 * request's state. The role comes from comparing the current user id with the request's payee and
 * payer names, combined with which side of the ad created the request. A user who matches neither
 * role gets no text and no button, and the message is not displayed. A pending request is treated
 * as cancelled when the conversation says so, which removes the button and its listener. Each
 * button click logs an analytics event, acts on the request or opens a screen, and then clears the
 * message box's conversations.
 */
package com.ebay.app.messageBox.models;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.customtabs.StringCallback;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.common.models.SupportedCurrency;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.messageBoxSdk.dialogs.LinkPayPalDialog;
import com.ebay.app.p2pPayments.activities.BuyerVerificationActivity;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.config.PayPalUrlProvider;
import com.ebay.app.p2pPayments.models.P2pPaymentInterface;
import com.ebay.app.p2pPayments.models.P2pState;
import com.ebay.app.p2pPayments.models.P2pPayment;
import com.ebay.app.p2pPayments.repositories.PaymentRequestRepository;
import com.ebay.app.userAccount.UserAccountManager;
import com.belrevex.messageBox.MessageBox;

import java.math.BigDecimal;
import java.util.Date;

public class MBPaymentMessage extends MBNudgeMessage {

    /**
     * The request this message shows; equals and hashCode depend only on it, and its reference
     * string is used as the amount.
     */
    private P2pPayment mP2pPaymentRequest;
    private PayPalConfig mP2pPaymentConfig;
    private UserAccountManager mUserManager;
    private SupportedCurrency mSupportedCurrency;
    private Ad mAd;
    private UserProfileManager mUserProfileRepository;
    private PayPalUrlProvider p2pUrlProvider;
    /**
     * Read once from the conversation in the constructor, so later changes to the conversation do
     * not affect this message.
     */
    private boolean mIfPendingAssumeCancelled;

    /**
     * Gets every collaborator from a singleton or from AppConfig and hands them to the private
     * constructor, which takes them explicitly.
     */
    public MBPaymentMessage(P2pPayment paymentRequest, Conversation conversation, Ad ad) {
        this(paymentRequest, conversation, ad, AppConfig.instanceOf().createP2pPaymentConfig(), UserAccountManager.getInstance(),
                UserProfileManager.getInstance(), new SupportedCurrency(), AppConfig.instanceOf().createP2pPaymentSender());
    }

    /**
     * The conversation must be non-null, because the constructor calls
     * shouldAssumePendingPaymentsCancelled on it.
     */
    private MBPaymentMessage(P2pPayment paymentRequest, Conversation conversation, Ad ad,
                             PayPalConfig paymentConfig, UserAccountManager userManager,
                             UserProfileManager userProfileRepository,
                             SupportedCurrency supportedCurrency,
                             PayPalUrlProvider payPalUrlProvider) {
        super();
        mAd = ad;
        // Stores the inherited conversation field, which adLocationIdKnown reads later to decide
        // visibility.
        this.conversation = conversation;
        mP2pPaymentRequest = paymentRequest;
        mP2pPaymentConfig = paymentConfig;
        mUserManager = userManager;
        mUserProfileRepository = userProfileRepository;
        mSupportedCurrency = supportedCurrency;
        p2pUrlProvider = payPalUrlProvider;
        mIfPendingAssumeCancelled = conversation.shouldAssumePendingPaymentsCancelled();
    }

    @Override
    public MBMessageInterface.MBMessageType getMessageType() {
        return MBMessageInterface.MBMessageType.PAYMENT_REQUEST;
    }

    @Override
    public int getIconDrawable() {
        return R.drawable.paypal_pp;
    }

    @Override
    public String getSecondaryText(Context context) {
        return null;
    }

    @Override
    public Date getSortByDate() {
        // Messages sort by when the payment request was created.
        return mP2pPaymentRequest.getCreatedAt();
    }

    @Override
    public String getPrimaryText(Context context) {

        // The buyer test runs first, so when both role tests hold (the user is both payee and
        // payer), the buyer texts win.
        if (isCurrentUserTheBuyer()) {
            // The assumed-cancelled test must come before the PENDING branch; otherwise such a
            // request would show pending text.
            if (stateIsPendingButAssumedCancelled() || mP2pPaymentRequest.getState() == P2pState.CANCELLED) {
                return context.getString(R.string.BuyerCancelledPaymentMessage);
            } else if (mP2pPaymentRequest.getState() == P2pState.PENDING) {
                // The request's reference string is the amount, with the currency symbol added on
                // the configured side.
                return context.getString(R.string.BuyerPendingPaymentMessage,
                        getFormattedPaymentAmount(mP2pPaymentRequest.getReference()));
            } else if (mP2pPaymentRequest.getState() == P2pState.FULFILLED) {
                return context.getString(R.string.BuyerFulfilledPaymentMessage,
                        getFormattedPaymentAmount(mP2pPaymentRequest.getReference()));
            }
        } else if (isCurrentUserTheSeller()) {
            if (stateIsPendingButAssumedCancelled() || mP2pPaymentRequest.getState() == P2pState.CANCELLED) {
                return context.getString(R.string.SellerCancelledPaymentMessage);
            } else if (mP2pPaymentRequest.getState() == P2pState.PENDING) {
                return context.getString(R.string.SellerPendingPaymentMessage,
                        getFormattedPaymentAmount(mP2pPaymentRequest.getReference()));
            } else if (mP2pPaymentRequest.getState() == P2pState.FULFILLED) {
                // The seller sees the net amount: the reference minus the fees that the config
                // derives from it, rounded to two decimals.
                String paidAmount = getFormattedPaymentAmount(
                        getActualPaidAmount(mP2pPaymentRequest.getReference()));
                return mP2pPaymentConfig.getSellerFulfilledMessage(context, paidAmount);
            }
        }
        // Returned for any other state, or when the user holds neither role.
        return null;
    }

    @Override
    public int getPositiveButtonText() {
        // A zero resource id means no button; this check runs before any role or state test.
        if (stateIsPendingButAssumedCancelled()) {
            return 0;
        }
        if (isCurrentUserTheBuyer()) {
            switch (mP2pPaymentRequest.getState()) {
            case PENDING:
                return R.string.BuyerPendingPaymentButton;
            case FULFILLED:
                return R.string.FulfilledPaymentButton;
            default:
                break;
            }
        } else if (isCurrentUserTheSeller()) {
            switch (mP2pPaymentRequest.getState()) {
            case PENDING:
                return R.string.SellerPendingPaymentButton;
            case FULFILLED:
                return R.string.FulfilledPaymentButton;
            default:
                break;
            }
        }
        return 0;
    }

    @Override
    public int getNegativeButtonText() {
        return 0;
    }

    @Override
    public View.OnClickListener getPositiveButtonClickListener(
            Context context, int position) {

        // Cancelled requests, or pending ones treated as cancelled, get no action
        if (mP2pPaymentRequest.getState() == P2pState.CANCELLED || stateIsPendingButAssumedCancelled()) {
            return null;
        }

        // Role and state are read again at click time rather than when the listener is created.
        return v -> {
            if (isCurrentUserTheBuyer()) {

                switch (mP2pPaymentRequest.getState()) {
                case PENDING:

                    // Only a user whose profile is linked goes on to buyer verification; otherwise
                    // a link dialog opens, but only if a FragmentActivity can be found from the
                    // view's context.
                    if (isCurrentUserLinkedToPayPal()) {
                        sendPaymentSendBeginEvent(mP2pPaymentRequest.getPaymentId());
                        BuyerVerificationActivity.start(v.getContext(), mP2pPaymentRequest.getPaymentId(),
                                new AdSimpleViewModel(mAd));
                    } else {
                        FragmentActivity activity = MiscUtils.findFragmentActivity(v.getContext());
                        if (activity != null) {
                            new LinkPayPalDialog().showDialog(activity, activity.getSupportFragmentManager());
                        }
                    }
                    break;
                case FULFILLED:
                    sendPaymentViewBalanceEvent();
                    viewPaypalAccount(v);
                    break;
                default:
                    break;
                }
            } else if (isCurrentUserTheSeller()) {
                switch (mP2pPaymentRequest.getState()) {
                case PENDING:
                    sendPaymentRequestRetractEvent(mP2pPaymentRequest.getPaymentId());
                    // Asks the shared repository to cancel the request by its payment id.
                    cancelPaymentRequest();
                    break;
                case FULFILLED:
                    sendPaymentViewBalanceEvent();
                    viewPaypalAccount(v);
                    break;
                default:
                    break;
                }
            }
            // Runs after every click, including states where no branch acted.
            MessageBox.getInstance().clearConversations();
        };
    }

    @Override
    public View.OnClickListener getNegativeButtonClickListener(int position) {
        return null;
    }

    private void cancelPaymentRequest() {
        PaymentRequestRepository.getInstance().cancelPaymentRequest(mP2pPaymentRequest.getPaymentId());
    }

    private void viewPaypalAccount(View view) {
        // Does nothing unless the hosting activity implements StringCallback; when it does, that
        // activity receives the account URL.
        final FragmentActivity activity = MiscUtils.findFragmentActivity(view.getContext());
        if (activity instanceof StringCallback) {
            ((StringCallback) activity).onResult(p2pUrlProvider.getAccountUrl());
        }
    }

    private boolean stateIsPendingButAssumedCancelled() {
        // True only when the request is PENDING and the conversation flag was set at construction.
        return mP2pPaymentRequest.getState() == P2pState.PENDING && mIfPendingAssumeCancelled;
    }

    private boolean isCurrentUserLinkedToPayPal() {

        // Looks up the current user's profile by user id and reads its linked flag.
        return mUserProfileRepository.getProfileForUser(mUserManager.getUserId()).isP2pPaypalLinked();
    }

    private boolean isCurrentUserTheBuyer() {
        // Because && binds tighter than ||, this reads as (payee and POSTER) or (payer and
        // REPLIER). For example, user "u1" as payee on a POSTER-origin request is the buyer, while
        // the same user on a REPLIER-origin request is the seller. A null payee or payer name
        // throws a NullPointerException.
        return mP2pPaymentRequest.getPayeeName().equals(mUserManager.getUserId())
                && mP2pPaymentRequest.getOrigin() == P2pPaymentInterface.Origin.POSTER ||
                mP2pPaymentRequest.getPayerName().equals(mUserManager.getUserId())
                        && mP2pPaymentRequest.getOrigin() == P2pPaymentInterface.Origin.REPLIER;
    }

    private boolean isCurrentUserTheSeller() {
        return mP2pPaymentRequest.getPayeeName().equals(mUserManager.getUserId())
                && mP2pPaymentRequest.getOrigin() == P2pPaymentInterface.Origin.REPLIER ||
                mP2pPaymentRequest.getPayerName().equals(mUserManager.getUserId())
                        && mP2pPaymentRequest.getOrigin() == P2pPaymentInterface.Origin.POSTER;
    }

    private String getFormattedPaymentAmount(String paymentAmount) {
        // The request's subject is used as the currency code. For example, amount "25.00" with
        // symbol "$" gives "$25.00" when the symbol goes on the left and "25.00$" otherwise.
        String currencySymbol = mSupportedCurrency.currencyCodeToSymbol(mP2pPaymentRequest.getSubject());
        if (mSupportedCurrency.showCurrencySymbolOnTheLeft()) {
            return currencySymbol + paymentAmount;
        } else {

            return paymentAmount + currencySymbol;
        }
    }

    private String getActualPaidAmount(String paidAmount) {
        // Fees are parsed from the same string. For example, "100" with fees of 3.2 gives 96.80
        // before formatting. A non-numeric string makes new BigDecimal throw
        // NumberFormatException.
        BigDecimal fees = mP2pPaymentConfig.parseAmount(paidAmount);
        BigDecimal paymentAmount =
                new BigDecimal(paidAmount).subtract(fees).setScale(2, BigDecimal.ROUND_HALF_UP);

        return MiscUtils.formatBigDecimalWithFlag(paymentAmount, false);
    }

    @Override
    public boolean shouldBeDisplayed() {
        // All three must hold: the feature is enabled, the ad location id is non-empty, and the
        // user holds a role.
        return mP2pPaymentConfig.isPayPalEnabled() && adLocationIdKnown() && (isCurrentUserTheBuyer() || isCurrentUserTheSeller());
    }

    private boolean adLocationIdKnown() {
        // TextUtils.isEmpty is true for both null and "".
        return !TextUtils.isEmpty(conversation.getAdLocationId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MBPaymentMessage)) {
            return false;
        }

        MBPaymentMessage that = (MBPaymentMessage) o;

        // Two messages wrapping equal requests are equal even if their conversations or ads
        // differ.
        return mP2pPaymentRequest.equals(that.mP2pPaymentRequest);
    }

    @Override
    public int hashCode() {
        return mP2pPaymentRequest.hashCode();
    }

    private void sendPaymentSendBeginEvent(String paymentId) {
        // Every payment event is logged under the same page name; the label carries the payment
        // id.
        new AnalyticsBuilder()
                .setPageName("AdConversation")
                .setLabel("paymentId=" + paymentId)
                .trackSecondaryAction("P2PPaymentSendBegin");
    }

    private void sendPaymentViewBalanceEvent() {
        new AnalyticsBuilder()
                .setPageName("AdConversation")
                .trackSecondaryAction("P2PPaymentViewBalance");
    }

    private void sendPaymentRequestRetractEvent(String paymentId) {
        new AnalyticsBuilder()
                .setPageName("AdConversation")
                .setLabel("paymentId=" + paymentId)
                .trackSecondaryAction("P2PPaymentRequestRetract");
    }

    public P2pPayment getP2pPaymentRequest() {
        return mP2pPaymentRequest;
    }
}
