package com.ebay.app.common.models.ad.extendedInfo;

import com.ebay.app.common.models.ad.extendedInfo.raw.RawAdPropertyGroup;
import com.ebay.app.common.models.ad.extendedInfo.raw.RawCapiExtendedInfo;

import java.util.ArrayList;

/**
 * Puts the loaded property groups of an extended-info section into it.
 */
public class ExtendedInfoMapper {

    /**
     * A null response leaves the section with no groups, but loaded.
     */
    public void mapInto(ExtendedInfo extendedInfo, RawCapiExtendedInfo raw) {
        if (raw != null && raw.propertyGroups != null) {
            extendedInfo.setRawAdPropertyGroups(new ArrayList<RawAdPropertyGroup>(raw.propertyGroups));
        } else {
            extendedInfo.setRawAdPropertyGroups(new ArrayList<RawAdPropertyGroup>());
        }
    }
}
