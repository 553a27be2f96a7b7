/*
 * Binds a nudge model to a NudgeViewHolder. If the model should be displayed, the content is
 * shown, then the icon, both texts, both button labels and both click handlers are set, and
 * finally a display event is posted. Otherwise only the content is hidden. Unlike the invite and
 * payment presenters, it passes icon, label and listener values through without zero or null
 * checks, and hides only empty texts.
 */
package com.ebay.app.messageBoxSdk.viewHolders;

import android.text.TextUtils;
import android.view.View;

import com.ebay.app.messageBox.models.MBNudgeMessage;

public class NudgeMessagePresenter {

    private NudgeViewHolder viewHolder;

    protected NudgeMessagePresenter(NudgeViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void bind(MBNudgeMessage model) {
        if (model.shouldBeDisplayed()) {
            viewHolder.setContentVisibility(View.VISIBLE);
            bindIcon(model);
            bindPrimaryText(model);
            bindSecondaryText(model);
            bindPositiveButton(model);
            bindNegativeButton(model);
            bindPositiveClick(model);
            bindNegativeClick(model);
            // The event is posted last and only for displayed models, so listeners hear of a nudge
            // after its views are filled. Each rebind of a row posts again.
            viewHolder.postDisplayEvent(model);
        } else {
            viewHolder.setContentVisibility(View.GONE);
        }
    }

    private void bindIcon(MBNudgeMessage model) {
        // The id goes straight to the view, zero included, with no skip.
        viewHolder.setIconResource(model.getIconDrawable());
    }

    private void bindPrimaryText(MBNudgeMessage model) {
        String primaryText = model.getPrimaryText(viewHolder.getContext());
        // TextUtils.isEmpty is true for both null and "", so either case hides the view instead of
        // leaving a blank line.
        if (TextUtils.isEmpty(primaryText)) {
            viewHolder.hidePrimaryText();
        } else {
            viewHolder.showPrimaryText();
            viewHolder.setPrimaryText(primaryText);
        }
    }

    private void bindSecondaryText(MBNudgeMessage model) {
        String secondaryText = model.getSecondaryText(viewHolder.getContext());
        if (TextUtils.isEmpty(secondaryText)) {
            viewHolder.hideSecondaryText();
        } else {
            viewHolder.showSecondaryText();
            viewHolder.setSecondaryText(secondaryText);
        }
    }

    private void bindPositiveButton(MBNudgeMessage model) {
        // The label id is used as is; there is no zero check and no hiding of the button.
        viewHolder.setPositiveButtonText(model.getPositiveButtonText());
    }

    private void bindNegativeButton(MBNudgeMessage model) {
        viewHolder.setNegativeButtonText(model.getNegativeButtonText());
    }

    private void bindPositiveClick(MBNudgeMessage model) {
        // The listener is set as returned, so a null one removes the handler while the button's
        // enabled state is left unchanged.
        viewHolder.setPositiveButtonClickListener(model.getPositiveButtonClickListener(viewHolder.getContext(), viewHolder.getAdapterPosition()));
    }

    private void bindNegativeClick(MBNudgeMessage model) {
        // Unlike the positive listener, the negative one is built from the adapter position alone,
        // without a context.
        viewHolder.setNegativeButtonClickListener(model.getNegativeButtonClickListener(viewHolder.getAdapterPosition()));
    }
}
