/*
 * Turns a peer-to-peer payment invite status into a message-box nudge whose text, button and click
 * action depend on the invite state and on whether the current user is its buyer or seller. Role
 * checks compare fields of the invite with the current user id from the account manager. A pending
 * invite is treated as cancelled when the conversation says pending payments should be assumed
 * cancelled. The positive button cancels the invite, starts a payment request or opens the PayPal
 * tutorial, then clears the MessageBox conversations; the nudge is shown only when PayPal is
 * enabled and the user holds one of the two roles.
 */
package com.ebay.app.messageBox.models;

import android.content.Context;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.models.ad.AdSimpleViewModel;
import com.ebay.app.common.profile.UserProfileManager;
import com.ebay.app.messageBox.InviteLinkTracker;
import com.ebay.app.p2pPayments.activities.P2pEnterAmountActivity;
import com.ebay.app.p2pPayments.activities.PayPalMarketingTutorialActivity;
import com.ebay.app.p2pPayments.config.PayPalConfig;
import com.ebay.app.p2pPayments.models.P2pState;
import com.ebay.app.p2pPayments.models.P2pStatus;
import com.ebay.app.p2pPayments.repositories.InviteRequestRepository;
import com.ebay.app.userAccount.UserAccountManager;
import com.belrevex.messageBox.MessageBox;

import java.util.Date;

public class MBInviteMessage extends MBNudgeMessage {

    private P2pStatus mP2pInviteRequest;
    private Ad mAd;
    private Boolean mHasPendingPayments;

    private PayPalConfig mP2pPaymentConfig;
    private UserAccountManager mUserManager;
    private UserProfileManager mUserProfileRepository;

    /**
     * Uses the singleton config, account manager and profile manager; the private constructor
     * takes them as arguments.
     */
    public MBInviteMessage(P2pStatus request, Conversation conversation, Ad ad, Boolean hasPendingPayments) {
        this(request, conversation, ad, hasPendingPayments, PayPalConfig.getInstance(), UserAccountManager.getInstance(), UserProfileManager.getInstance());
    }

    private MBInviteMessage(P2pStatus request, Conversation conversation, Ad ad, Boolean hasPendingPayments, PayPalConfig payPalConfig, UserAccountManager userManager, UserProfileManager profileManager) {
        mP2pInviteRequest = request;
        mAd = ad;
        mHasPendingPayments = hasPendingPayments;
        this.conversation = conversation;
        mP2pPaymentConfig = payPalConfig;
        mUserManager = userManager;
        mUserProfileRepository = profileManager;
    }

    @Override
    public MBMessageType getMessageType() {
        return MBMessageType.INVITE_REQUEST;
    }


    @Override
    public Date getSortByDate() {
        // Sorting follows the invite's timestamp rather than a sent date.
        return mP2pInviteRequest.getTimestamp();
    }

    @Override
    public boolean shouldBeDisplayed() {
        return mP2pPaymentConfig.isPayPalEnabled() && (isCurrentUserTheBuyer() || isCurrentUserTheSeller());
    }

    /**
     * Buyer is checked before seller, so a user matching both sees the buyer text. A cancelled or
     * assumed-cancelled invite gets the cancel text, a pending or fulfilled one gets the invite
     * text, and any other state or role yields null.
     */
    @Override
    public String getPrimaryText(Context context) {
        if (isCurrentUserTheBuyer()) {
            if (stateIsPendingButAssumedCancelled() || mP2pInviteRequest.getState() == P2pState.CANCELLED) {
                return context.getString(R.string.MessageBoxPayPalInviteNudgeCancelBuyer);
            } else if ((mP2pInviteRequest.getState() == P2pState.PENDING) || (mP2pInviteRequest.getState() == P2pState.FULFILLED)) {
                return context.getString(R.string.MessageBoxPayPalNudgeBuyerInvite);
            }
        } else if (isCurrentUserTheSeller()) {
            if (stateIsPendingButAssumedCancelled()|| mP2pInviteRequest.getState() == P2pState.CANCELLED) {
                return context.getString(R.string.MessageBoxPayPalInviteNudgeCancelSeller);
            } else if ((mP2pInviteRequest.getState() == P2pState.PENDING) || (mP2pInviteRequest.getState() == P2pState.FULFILLED)) {
                return context.getString(R.string.MessageBoxPayPalInviteNudgeBuyerWouldLikeToPay);
            }
        }

        return null;
    }

    @Override
    public String getSecondaryText(Context context) {
        return null;
    }

    @Override
    public int getPositiveButtonText() {
        // Returns 0 when no button text applies. For example, a pending invite seen by the seller
        // with no pending payments yields RequestPayment, the same invite with pending payments
        // yields 0, and every non-pending state falls through to 0.
        if (stateIsPendingButAssumedCancelled()) {
            return 0;
        }

        switch (mP2pInviteRequest.getState()) {
            case PENDING:
                if (isCurrentUserTheBuyer()) {
                    return R.string.SellerPendingPaymentButton;
                } else if (isCurrentUserTheSeller() && !mHasPendingPayments) {
                    return R.string.RequestPayment;
                }
                break;
        }

        return 0;
    }

    @Override
    public View.OnClickListener getPositiveButtonClickListener(final Context context, int position) {
        // The listener exists only when the state is neither cancelled, fulfilled nor assumed
        // cancelled. The state is read again at click time, and the conversations are cleared
        // after every click.
        if (mP2pInviteRequest.getState() != P2pState.CANCELLED && mP2pInviteRequest.getState() != P2pState.FULFILLED && !stateIsPendingButAssumedCancelled()) {
            return view -> {
                switch (mP2pInviteRequest.getState()) {
                    case PENDING:
                        if (isCurrentUserTheBuyer()) {
                            sendInviteCancelEvent();
                            InviteRequestRepository.getInstance().cancelInviteRequest(conversation);
                        } else if (isCurrentUserTheSeller()) {
                            if (isCurrentUserLinkedToPayPal()) {
                                AdSimpleViewModel ad = new AdSimpleViewModel(mAd);
                                // The current user is passed as the seller and the conversation's
                                // buyer as the buyer.
                                beginPaymentRequest(context, mUserManager.getUserId(), conversation.getBuyerId(), ad);
                            } else {
                                // A seller without a linked PayPal account is sent to the
                                // tutorial, and the invite is tracked for this conversation.
                                PayPalMarketingTutorialActivity.launch(view.getContext());
                                InviteLinkTracker.getInstance().trackInvite(context, conversation.getConversationId());
                            }
                        }
                        break;
                }
                MessageBox.getInstance().clearConversations();
            };
        }

        return null;
    }

    @Override
    public int getNegativeButtonText() {
        return 0;
    }

    @Override
    public View.OnClickListener getNegativeButtonClickListener(int position) {
        return null;
    }

    @Override
    public int getIconDrawable() {
        return R.drawable.paypal_pp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof MBInviteMessage)) {
            return false;
        }

        MBInviteMessage other = (MBInviteMessage) o;

        // Equality covers the pending-payments flag and the invite status, not the ad or the
        // conversation.
        return mHasPendingPayments == other.mHasPendingPayments && mP2pInviteRequest.equals(other.getP2pInviteRequest());
    }

    @Override
    public int hashCode() {
        int result = mHasPendingPayments != null ? mHasPendingPayments.hashCode() : 0;
        // Combines the two fields used by equals: the flag's hash, or 0 when the flag is null,
        // times 31 plus the invite's hash.
        return 31 * result + mP2pInviteRequest.hashCode();
    }

    public P2pStatus getP2pInviteRequest() {
        return mP2pInviteRequest;
    }

    private boolean stateIsPendingButAssumedCancelled() {
        // Only a pending invite can be assumed cancelled, and only when the conversation reports
        // that pending payments should be treated as cancelled.
        return mP2pInviteRequest.getState() == P2pState.PENDING && conversation.shouldAssumePendingPaymentsCancelled();
    }

    private boolean isCurrentUserTheBuyer() {
        // The current user is the buyer when the invite's description equals their user id.
        return mP2pInviteRequest.getDescription().equals(mUserManager.getUserId());
    }

    private boolean isCurrentUserTheSeller() {
        // The current user is the seller when the invite's reason equals their user id.
        return mP2pInviteRequest.getReason().equals(mUserManager.getUserId());
    }

    private boolean isCurrentUserLinkedToPayPal() {
        return mUserProfileRepository.getProfileForUser(mUserManager.getUserId()).isP2pPaypalLinked();
    }

    private void beginPaymentRequest(Context context, String sellerId, String buyerId, AdSimpleViewModel ad) {
        P2pEnterAmountActivity.start(context, conversation.mConversationId, sellerId, buyerId, ad);
        new AnalyticsBuilder()
                .setPageName("AdConversation")
                .trackSecondaryAction("P2PPaymentRequestBegin");
    }

    private void sendInviteCancelEvent() {
        new AnalyticsBuilder()
                .setPageName("AdConversation")
                .trackSecondaryAction("P2PPaymentOfferCancel");
    }
}
