/*
 * Chip for the selected sort order; the string value is looked up among the metadata's sort types
 * to show its localized label, falling back to the raw value.
 */
package com.ebay.app.search.chips.models;

import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.search.models.SearchMetaData;

public class SortTypeChip extends SearchMetaChip<String> {

    private static final RefineSourceId SOURCE = new RefineSourceId(RefineSourceId.Type.SORT_TYPE, null);

    public SortTypeChip(String value, SearchMetaData metaData) {
        super(value, metaData);
    }

    @Override
    public RefineSourceId getSourceId() { return SOURCE; }

    @Override
    public String getValueLabel() {
        if (metaData != null && metaData.sortTypes != null) {
            SupportedValue selectedValue = metaData.sortTypes.getForValue(value);
            if (selectedValue != null) {
                return selectedValue.localizedLabel;
            }
        }
        return value;
    }

    @Override
    public String getDefaultLabel() {
        // With this empty default, a null or empty value gives an empty display name.
        return "";
    }
}
