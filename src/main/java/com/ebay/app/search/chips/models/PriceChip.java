/*
 * Chip for the selected price range. A range other than the any-price spec is formatted by the
 * price formatter from its price type, bounds and the search metadata. Otherwise the null value
 * label makes the display name fall back to the price resource string.
 */
package com.ebay.app.search.chips.models;

import com.ebay.app.R;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.PriceFormatter;
import com.ebay.app.search.models.PriceSpec;
import com.ebay.app.search.models.SearchMetaData;

public class PriceChip extends SearchMetaChip<PriceSpec> {

    private static final RefineSourceId SOURCE = new RefineSourceId(RefineSourceId.Type.PRICE, null);

    public PriceChip() {
        super(null, null);
    }

    public PriceChip(PriceSpec value, SearchMetaData metaData) {
        super(value, metaData);
    }

    @Override
    public RefineSourceId getSourceId() { return SOURCE; }

    @Override
    public String getValueLabel() {
        if ((value != null) && !value.equals(new PriceSpec.Any())) {
            return PriceFormatter.getPriceRangeLabel(value.getPriceType(), value.getMinPrice(), value.getMaxPrice(), metaData);
        }
        return null;
    }

    @Override
    public String getDefaultLabel() {
        return AppInstance.getInstance().getString(R.string.Price);
    }
}
