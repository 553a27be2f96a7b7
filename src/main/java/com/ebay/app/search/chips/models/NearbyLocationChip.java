/*
 * Chip for the nearby choice; it shares the location source id with LocationChip. Because its
 * value label is empty, it always displays the nearby title resource. It is always removable and
 * always reports itself as locked.
 */
package com.ebay.app.search.chips.models;

import com.ebay.app.R;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.utils.AppInstance;

import java.util.List;

public class NearbyLocationChip extends RefineChip<List<Location>> {

    private static final RefineSourceId SOURCE = new RefineSourceId(RefineSourceId.Type.LOCATION, null);

    @Override
    public RefineSourceId getSourceId() { return SOURCE; }

    @Override
    public String getValueLabel() {
        return "";
    }

    @Override
    public String getDefaultLabel() {
        return AppInstance.getInstance().getString(R.string.stripe_nearby_title);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NearbyLocationChip)) {
            return false;
        }
        // The value is compared null-tolerantly here, and the result is combined with the parent
        // check of class, source id, lock flag and value.
        NearbyLocationChip chip = (NearbyLocationChip) o;
        boolean valuesEqual;
        if (this.value != null) {
            valuesEqual = this.value.equals(chip.value);
        } else {
            valuesEqual = chip.value == null;
        }
        return super.equals(o) && valuesEqual;
    }

    // Nearby location chips can always be removed
    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean isLocked() {
        return true;
    }
}
