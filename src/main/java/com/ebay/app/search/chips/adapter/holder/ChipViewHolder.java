/*
 * Fills one chip row's ChipView from a RefineChip. bind sets the label and suffix, shows the cross
 * unless the chip is locked and not removable, and shows the plus only for single-value chips.
 * setInteractionListener passes its listener straight to the view.
 */
package com.ebay.app.search.chips.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ebay.app.R;
import com.ebay.app.search.chips.models.RefineChip;
import com.ebay.app.search.chips.views.ChipView;

public class ChipViewHolder extends RecyclerView.ViewHolder {

    private RefineChip chipModel;

    private ChipView chipView;

    private ChipView.OnChipInteractionListener listener;

    public ChipViewHolder(View itemView) {
        super(itemView);
        chipView = (ChipView)itemView.findViewById(R.id.search_chip);
    }

    public void bind(RefineChip chip) {
        chipModel = chip;
        chipView.setLabel(chipModel.getDisplayName());
        chipView.setLabelSuffix(chipModel.getSubtitle());
        // A locked chip keeps its cross while it is still removable; only a chip that is both
        // locked and not removable loses it.
        if (chipModel.isLocked() && !chipModel.isRemovable()) {
            chipView.hideCross();
        } else {
            chipView.showCross();
        }
        if (chipModel.isSingleValue()) {
            chipView.showPlus();
        } else {
            chipView.hidePlus();
        }
    }

    public void setInteractionListener(ChipView.OnChipInteractionListener listener) {
        this.listener = listener;
        chipView.setOnChipInteractionListener(this.listener);
    }

}
