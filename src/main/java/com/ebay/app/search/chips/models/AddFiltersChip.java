package com.ebay.app.search.chips.models;

import com.ebay.app.R;
import com.ebay.app.common.utils.AppInstance;

/**
 * The last chip of the chips bar, which opens the refine drawer to add filters. It holds no
 * value and cannot be removed.
 */
public class AddFiltersChip extends RefineChip<Void> {

    private static final RefineSourceId SOURCE = new RefineSourceId(RefineSourceId.Type.ADD_FILTERS, null);

    public AddFiltersChip() {
        setLocked(true);
    }

    @Override
    public RefineSourceId getSourceId() {
        return SOURCE;
    }

    @Override
    public String getValueLabel() {
        return getDefaultLabel();
    }

    @Override
    public String getDefaultLabel() {
        return AppInstance.getInstance().getString(R.string.add_filters);
    }
}
