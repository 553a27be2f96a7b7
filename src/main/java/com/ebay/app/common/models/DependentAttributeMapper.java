package com.ebay.app.common.models;

import com.ebay.app.common.categories.models.RawDependentAttribute;
import com.ebay.app.common.categories.models.RawDependentSupportedValue;

/**
 * Maps the options of a dependent attribute, listed per value of its parent attribute.
 */
public class DependentAttributeMapper {

    /**
     * Each parent value keeps the options listed for it; a parent value listed twice keeps the
     * later list.
     */
    public DependentAttributeData map(RawDependentAttribute rawDependentAttribute) {
        DependentAttributeData data = new DependentAttributeData();
        if (rawDependentAttribute != null && rawDependentAttribute.mRawDependentSupportedValues != null) {
            for (RawDependentSupportedValue rawValue : rawDependentAttribute.mRawDependentSupportedValues) {
                data.putOptionsList(rawValue.value, rawValue.supportedValues);
            }
        }
        return data;
    }
}
