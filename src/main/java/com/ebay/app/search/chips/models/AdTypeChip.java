/*
 * Chip for the selected ad type, a string value looked up among the search metadata's ad types to
 * show its localized label. It falls back to the raw value, and then to the ad type resource
 * string when that value is null or empty.
 */
package com.ebay.app.search.chips.models;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.search.models.SearchMetaData;

public class AdTypeChip extends SearchMetaChip<String> {

    /**
     * One static source id with no value, so every ad type chip reports the same source.
     */
    private static final RefineSourceId SOURCE = new RefineSourceId(RefineSourceId.Type.AD_TYPE, null);

    public AdTypeChip() {
        super();
    }

    public AdTypeChip(String value, SearchMetaData metaData) {
        super(value, metaData);
    }

    @Override
    public RefineSourceId getSourceId() { return SOURCE; }

    @Override
    public String getValueLabel() {
        if (metaData != null && metaData.adTypes != null) {
            SupportedValue selectedValue = metaData.adTypes.getForValue(value);
            if (selectedValue != null) {
                return selectedValue.localizedLabel;
            }
        }
        return value;
    }

    @Override
    public String getDefaultLabel() {
        return AppInstance.getInstance().getString(R.string.AdType);
    }
}
