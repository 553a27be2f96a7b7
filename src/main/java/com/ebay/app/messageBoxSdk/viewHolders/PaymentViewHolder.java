/*
 * Holds the views of a payment row and offers the setters and button show/hide methods that
 * PaymentMessagePresenter drives. Each bind creates a new presenter, which reads the model and
 * writes through this holder. Views are looked up once in the constructor. Every setter except
 * setContentVisibility tolerates a view missing from the layout by doing nothing.
 */
package com.ebay.app.messageBoxSdk.viewHolders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.messageBox.models.MBPaymentMessage;

public class PaymentViewHolder extends MessageViewHolder<MBPaymentMessage> {

    private ImageView iconView;
    private TextView primaryTextView;
    private TextView positiveButtonView;
    private View contentView;
    private View dividerView;
    private View buttonContainerView;

    public PaymentViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id absent from the layout, so the later setters check
        // each field.
        iconView = itemView.findViewById(R.id.icon);
        primaryTextView = itemView.findViewById(R.id.primaryText);
        positiveButtonView = itemView.findViewById(R.id.positiveButton);
        contentView = itemView.findViewById(R.id.content);
        dividerView = itemView.findViewById(R.id.divider);
        buttonContainerView = itemView.findViewById(R.id.button_container);
    }

    @Override
    public void bindModel(MBPaymentMessage model) {
        // A fresh presenter per bind holds only this view holder and carries nothing between rows.
        createPresenter().bind(model);
    }

    private PaymentMessagePresenter createPresenter() {
        return new PaymentMessagePresenter(this);
    }

    public void setIconResource(int iconResource) {
        if (iconView != null) {
            iconView.setImageResource(iconResource);
        }
    }

    public void setPrimaryText(String primaryText) {
        if (primaryTextView != null) {
            primaryTextView.setText(primaryText);
        }
    }

    public void setPositiveButtonText(int positiveButtonText) {
        if (positiveButtonView != null) {
            // The argument is a string resource id, resolved by TextView.setText(int).
            positiveButtonView.setText(positiveButtonText);
        }
    }

    public void setPositiveButtonClickListener(View.OnClickListener positiveButtonClickListener) {
        if (positiveButtonView != null) {
            // Passing null removes the listener; the presenter does so when the model supplies
            // none.
            positiveButtonView.setOnClickListener(positiveButtonClickListener);
        }
    }

    public void setContentVisibility(int contentVisibility) {
        // This has no null check, so the layout must contain R.id.content.
        contentView.setVisibility(contentVisibility);
    }

    public void setPositiveButtonEnabled(boolean enabled) {
        if (positiveButtonView != null) {
            positiveButtonView.setEnabled(enabled);
        }
    }

    /**
     * Shows the divider and the button container.
     */
    public void showButtons() {
        // The divider and the container are checked separately, so either may be absent from the
        // layout.
        if (dividerView != null) {
            dividerView.setVisibility(View.VISIBLE);
        }
        if (buttonContainerView != null) {
            buttonContainerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the divider and the button container.
     */
    public void hideButtons() {
        // GONE rather than INVISIBLE, so the hidden button area takes no space in the row.
        if (dividerView != null) {
            dividerView.setVisibility(View.GONE);
        }
        if (buttonContainerView != null) {
            buttonContainerView.setVisibility(View.GONE);
        }
    }
}
