/*
 * Produces short display text for a search attribute value and leaves out the attribute label,
 * except that a true-like flag is shown as the label alone. Ranges are range-formatted and enum
 * values map to their localized label. False-like flags and every numeric type yield an empty
 * string, while string, date and any unlisted types return the value unchanged.
 */
package com.ebay.app.search.attributes;

import android.text.TextUtils;

import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.models.ad.raw.RawCapiAttribute;
import com.ebay.app.common.utils.MiscUtils;

public class SimpleAttributeFormatter implements AttributeResolver.AttributeFormatter {

    @Override
    public String format(AttributeData.AttributeType type, RawCapiAttribute rawCapiAttribute,
                         String value) {
        switch (type) {
            case RANGE:
                return MiscUtils.formatRangeString(value);
            case ENUM:
                if (rawCapiAttribute.supportedValues == null) {
                    return value;
                }
                // Map the stored value to its localized label.
                for (SupportedValue supportedValue : rawCapiAttribute.supportedValues) {
                    if (TextUtils.equals(supportedValue.value, value)) {
                        // Matching is case-insensitive here, so an enum value "Y" or "TRUE" shows
                        // the attribute label and "N" or "false" shows an empty string; an
                        // unmatched value is returned as given.
                        if (supportedValue.value.equalsIgnoreCase("y") || supportedValue.value.equalsIgnoreCase("true")) {
                            value = rawCapiAttribute.localizedLabel;
                        } else if (supportedValue.value.equalsIgnoreCase("n") || supportedValue.value.equalsIgnoreCase("false")) {
                            value = "";
                        } else {
                            value = supportedValue.localizedLabel;
                        }
                        break;
                    }
                }
                return value;
            case BOOLEAN:
                // Any value other than "y", "1" or "true" in any case, such as "0", yields an
                // empty string.
                if (value.equalsIgnoreCase("y") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true")) {
                    return rawCapiAttribute.localizedLabel;
                } else {
                    return "";
                }
            case FLOAT:
            case LONG:
            case NUMBER:
            case INTEGER:
            case SHORT:
                return "";
            case STRING:
            case DATE:
            case DATETIME:
            default:
                return value;
        }
    }

}
