/*
 * Chip for one or more selected locations, shown as their names joined by commas, with a count
 * subtitle when more than one is chosen. Removability compares the first location's id with the
 * current id from the location manager, which is passed in or taken from the shared instance.
 */
package com.ebay.app.search.chips.models;

import android.text.TextUtils;

import com.ebay.app.R;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.location.models.Location;
import com.ebay.app.common.utils.AppInstance;

import java.util.ArrayList;
import java.util.List;

public class LocationChip extends RefineChip<List<Location>> {

    private static final RefineSourceId SOURCE = new RefineSourceId(RefineSourceId.Type.LOCATION, null);

    private LocationManager locationPreferences;

    /**
     * Uses the shared manager; the two-argument form lets a caller supply another one.
     */
    public LocationChip(List<Location> locations) {
        this(locations, LocationManager.getOrCreateInstance());
    }

    public LocationChip(List<Location> locations, LocationManager locationPreferences) {
        super(locations);
        this.locationPreferences = locationPreferences;
    }

    @Override
    public String getDisplayName() {
        return super.getDisplayName();
    }

    @Override
    public String getValueLabel() {
        if (value != null) {
            List<String> names = new ArrayList<>();
            for (Location location : value) {
                names.add(location.getName());
            }
            // Locations named A and B give "A, B". An empty list gives an empty string, so
            // getDisplayName falls back to the location resource string.
            return TextUtils.join(", ", names);
        }
        return "";
    }

    @Override
    public String getSubtitle() {
        if (value != null && value.size() > 1) {
            // Three locations give "(3)"; a single location or a null value falls back to the
            // parent's empty subtitle.
            return String.format("(%d)", value.size());
        } else {
            return super.getSubtitle();
        }
    }

    @Override
    public RefineSourceId getSourceId() { return SOURCE; }

    @Override
    public String getDefaultLabel() {
        return AppInstance.getInstance().getString(R.string.Location);
    }

    // The Location chip can be removed unless its first location is the current default location.
    @Override
    public boolean isRemovable() {
        return !isDefaultLocation();
    }

    private boolean isDefaultLocation() {
        // A null or empty list never counts as the default, so such a chip stays removable.
        return (value != null) && (value.size() > 0) && value.get(0).getId().equals(locationPreferences.getCurrentId());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationChip)) {
            return false;
        }
        LocationChip chip = (LocationChip) o;
        boolean valuesEqual;
        if (this.value != null) {
            valuesEqual = this.value.equals(chip.value);
        } else {
            valuesEqual = chip.value == null;
        }
        return super.equals(o) && valuesEqual;
    }

    @Override
    public boolean isLocked() {
        return true;
    }
}
