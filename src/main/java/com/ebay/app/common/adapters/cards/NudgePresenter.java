/*
 * Copies a nudge's icon, texts, button labels and click listeners into a NudgeViewHolder and then
 * sets the visibility of its content, all within one bindNudge call. NudgeViewHolder builds a new
 * presenter for each bind, so the presenter keeps no state between binds; only what the views
 * themselves hold carries over.
 */
package com.ebay.app.common.adapters.cards;

import android.view.View;

import com.ebay.app.common.models.GeneralNudge;
import com.ebay.app.common.models.Nudge;

public class NudgePresenter {
    private NudgeViewHolder holder;

    protected NudgePresenter(NudgeViewHolder holder) {
        this.holder = holder;
    }

    public void bindNudge(GeneralNudge nudge) {
        // When the nudge should not show, only the content is hidden; texts and listeners from an
        // earlier bind stay on the views because nothing is cleared.
        boolean nudgeShouldBeDisplayed = nudge.shouldBeDisplayed();
        if (nudgeShouldBeDisplayed) {
            // Binding needs the item to also be a Nudge; otherwise this cast throws
            // ClassCastException.
            bindIcon((Nudge) nudge);
            bindPrimaryText(nudge);
            bindSecondaryText(nudge);
            bindPositiveButton(nudge);
            bindNegativeButton(nudge);
            bindPositiveClick(nudge);
            bindNegativeClick(nudge);
            // The event is posted only for nudges that are displayed, and again on each rebind.
            holder.postNudgeEvent((Nudge) nudge);
        }

        holder.setContentVisibility(nudgeShouldBeDisplayed ? View.VISIBLE : View.GONE);
    }

    private void bindIcon(Nudge nudge) {
        holder.setIconResource(nudge.getIconDrawable());
    }

    private void bindPrimaryText(Nudge nudge) {
        holder.setPrimaryText(nudge.getPrimaryText(holder.getContext()));
    }

    private void bindSecondaryText(Nudge nudge) {
        holder.setSecondaryText(nudge.getSecondaryText(holder.getContext()));
    }

    private void bindPositiveButton(Nudge nudge) {
        holder.setPositiveButtonText(nudge.getPositiveButtonText());
    }

    private void bindNegativeButton(Nudge nudge) {
        holder.setNegativeButtonText(nudge.getNegativeButtonText());
    }

    private void bindPositiveClick(Nudge nudge) {
        // The adapter position is read at bind time, so the listener keeps that number if the item
        // later moves without being bound again.
        holder.setPositiveButtonClickListener(nudge.getPositiveButtonClickListener(holder.getContext(), holder.getAdapterPosition()));
    }

    private void bindNegativeClick(Nudge nudge) {
        holder.setNegativeButtonClickListener(nudge.getNegativeButtonClickListener(holder.getAdapterPosition()));
    }
}
