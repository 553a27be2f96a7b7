/*
 * Binds a payment message to a PaymentViewHolder. If the model should be displayed, the content is
 * shown and the icon, primary text, positive button and its click handler are set in turn.
 * Otherwise only the content is hidden.
 */
package com.ebay.app.messageBoxSdk.viewHolders;

import android.view.View;

import com.ebay.app.messageBox.models.MBPaymentMessage;

public class PaymentMessagePresenter {

    private PaymentViewHolder viewHolder;

    protected PaymentMessagePresenter(PaymentViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void bind(MBPaymentMessage model) {
        if (model.shouldBeDisplayed()) {
            viewHolder.setContentVisibility(View.VISIBLE);
            bindIcon(model);
            bindPrimaryText(model);
            bindPositiveButton(model);
            bindPositiveClick(model);
        } else {
            viewHolder.setContentVisibility(View.GONE);
        }
    }

    private void bindIcon(MBPaymentMessage model) {
        int iconResourceId = model.getIconDrawable();
        // A zero id means no icon, and the view's image is cleared.
        if (iconResourceId != 0) {
            viewHolder.setIconResource(iconResourceId);
        } else {
            // Passing zero explicitly means a reused row does not keep the icon of an earlier
            // bind.
            viewHolder.setIconResource(0);
        }
    }

    private void bindPrimaryText(MBPaymentMessage model) {
        viewHolder.setPrimaryText(model.getPrimaryText(viewHolder.getContext()));
    }

    private void bindPositiveButton(MBPaymentMessage model) {
        int positiveButtonTextId = model.getPositiveButtonText();
        // A zero label id hides the divider and button container; the old label text stays but is
        // not visible.
        if (positiveButtonTextId != 0) {
            viewHolder.setPositiveButtonText(positiveButtonTextId);
            viewHolder.showButtons();
        } else {
            viewHolder.hideButtons();
        }
    }

    private void bindPositiveClick(MBPaymentMessage model) {
        // The model builds the listener from the context and this row's adapter position, read at
        // bind time.
        View.OnClickListener positiveListener = model.getPositiveButtonClickListener(viewHolder.getContext(), viewHolder.getAdapterPosition());
        // Without a listener the handler is cleared and the button disabled, so a stale handler
        // from an earlier bind cannot fire.
        if (positiveListener != null) {
            viewHolder.setPositiveButtonClickListener(positiveListener);
            viewHolder.setPositiveButtonEnabled(true);
        } else {
            viewHolder.setPositiveButtonClickListener(null);
            viewHolder.setPositiveButtonEnabled(false);
        }
    }
}
