/*
 * Answers yes/no questions about a category's post metadata and an ad's attribute values. Each of
 * the three metadata checks returns false for null metadata.
 */
package com.ebay.app.postAd.utils;

import com.ebay.app.common.categories.models.CategoryPostMetadata;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.postAd.AttributeFormBuilder;

import java.util.List;

public class AttributeValidator
{
    /**
     * Returns true when any attribute is required to post. If none is, the result is whether the
     * category supports an ad type.
     */
    public boolean hasRequiredAttributes(CategoryPostMetadata metadata)
    {
        if (metadata == null)
        {
            return false;
        }

        for (AttributeData attr : metadata.getAttributesList())
        {
            if (attr.isRequiredToPost())
            {
                return true;
            }
        }

        return metadata.isAdTypeSupported();
    }

    /**
     * Fails on the first required attribute whose option is rejected under the
     * AttributeFormBuilder rules. An empty attribute list passes.
     */
    public boolean areRequiredAttributesFilled(Ad ad)
    {
        List<AttributeData> attributes = ad.getAttributeDataList();

        AttributeFormBuilder attrRules = new AttributeFormBuilder();
        for (AttributeData attr : attributes)
        {
            if (attr.isRequiredToPost() && !attr.hasValidOption(attrRules))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only if some attribute is supported for posting but not required.
     */
    public boolean hasOptionalAttributes(CategoryPostMetadata metadata)
    {
        if (metadata == null)
        {
            return false;
        }

        for (AttributeData attr : metadata.getAttributesList())
        {
            if (attr.isSupportedForPost() && !attr.isRequiredToPost())
            {
                return true;
            }
        }

        return false;

    }

    public boolean hasPriceType(CategoryPostMetadata metadata)
    {
        if (metadata == null)
        {
            return false;
        }

        return metadata.isPriceTypeSupported();
    }
}
