/*
 * Fills an invite row from a nudge model. If the model says it should be displayed, the content
 * view is made visible, and the icon, the primary text, the positive button label and the positive
 * click handler are pushed into the InviteViewHolder in that order. Otherwise only the content is
 * hidden and the other views keep what they had. The presenter keeps no state besides the view
 * holder, from which it also reads the context and the adapter position.
 */
package com.ebay.app.messageBoxSdk.viewHolders;

import android.view.View;

import com.ebay.app.messageBox.models.MBNudgeMessage;

public class InviteMessagePresenter {

    private InviteViewHolder viewHolder;

    protected InviteMessagePresenter(InviteViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void bind(MBNudgeMessage model) {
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

    private void bindIcon(MBNudgeMessage model) {
        int iconResourceId = model.getIconDrawable();
        // A zero id is skipped, so the icon view keeps whatever image an earlier bind gave it.
        if (iconResourceId != 0) {
            viewHolder.setIconResource(iconResourceId);
        }
    }

    private void bindPrimaryText(MBNudgeMessage model) {
        viewHolder.setPrimaryText(model.getPrimaryText(viewHolder.getContext()));
    }

    private void bindPositiveButton(MBNudgeMessage model) {
        int positiveButtonTextId = model.getPositiveButtonText();
        // A zero label id hides the divider and the button container instead of setting text.
        if (positiveButtonTextId != 0) {
            viewHolder.setPositiveButtonText(positiveButtonTextId);
            viewHolder.showButtons();
        } else {
            viewHolder.hideButtons();
        }
    }

    private void bindPositiveClick(MBNudgeMessage model) {
        View.OnClickListener positiveListener = model.getPositiveButtonClickListener(viewHolder.getContext(), viewHolder.getAdapterPosition());
        // A null listener clears any handler from an earlier bind and disables the button, so a
        // stale click cannot fire.
        if (positiveListener != null) {
            viewHolder.setPositiveButtonClickListener(positiveListener);
            viewHolder.setPositiveButtonEnabled(true);
        } else {
            viewHolder.setPositiveButtonClickListener(null);
            viewHolder.setPositiveButtonEnabled(false);
        }
    }
}
