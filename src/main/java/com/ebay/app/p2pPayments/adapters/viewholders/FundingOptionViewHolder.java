/*
 * Holds one funding option row: a label and an icon chosen by payment type. Each icon is tinted
 * with the same secondary text color.
 */
package com.ebay.app.p2pPayments.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.p2pPayments.models.P2pFundingSource;

public class FundingOptionViewHolder extends RecyclerView.ViewHolder {
        private final ImageView paymentTypeIcon;
        private final TextView paymentHolderLabel;

        public FundingOptionViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once here, so each bind avoids repeated findViewById calls.
            paymentTypeIcon = (ImageView) itemView.findViewById(R.id.paymentType);
            paymentHolderLabel = (TextView) itemView.findViewById(R.id.paymentHolderLabel);
        }

        public void setHolderLabel(String label) {
            paymentHolderLabel.setText(label);
        }

        public void setPaymentType(P2pFundingSource.PaymentType paymentType) {
            // Payment card and PayPal credit share the credit icon, and any other type gets the
            // unknown-card icon. A null type throws a NullPointerException at the switch.
            switch (paymentType) {
            case BANK_ACCOUNT:
                paymentTypeIcon.setImageDrawable(ViewUtils.getTintedDrawable(R.drawable.ic_bank_source, R.color.textSecondaryLightBackground));
                break;
            case PAYMENT_CARD:
                paymentTypeIcon.setImageDrawable(ViewUtils.getTintedDrawable(R.drawable.ic_credit_source, R.color.textSecondaryLightBackground));
                break;
            case PAYPAL_CREDIT:
                paymentTypeIcon.setImageDrawable(ViewUtils.getTintedDrawable(R.drawable.ic_credit_source, R.color.textSecondaryLightBackground));
                break;
            default:
                paymentTypeIcon.setImageDrawable(ViewUtils.getTintedDrawable(R.drawable.ic_unknown_credit_card, R.color.textSecondaryLightBackground));
                break;
            }
        }
    }
