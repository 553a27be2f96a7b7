/*
 * Chip for the images-only filter, created with the value true. Its value label and default label
 * are the same resource string, so the display name does not depend on the value.
 */
package com.ebay.app.search.chips.models;

import com.ebay.app.R;
import com.ebay.app.common.utils.AppInstance;

public class ImagesOnlyChip extends RefineChip<Boolean> {

    public ImagesOnlyChip() {
        super(true);
    }

    @Override
    public RefineSourceId getSourceId() { return SOURCE; }

    private static final RefineSourceId SOURCE  = new RefineSourceId(RefineSourceId.Type.REQUIRE_IMAGES, null);

    @Override
    public String getValueLabel() {
        return AppInstance.getInstance().getString(R.string.only_image_results);
    }

    @Override
    public String getDefaultLabel() {
        return AppInstance.getInstance().getString(R.string.only_image_results);
    }
}
