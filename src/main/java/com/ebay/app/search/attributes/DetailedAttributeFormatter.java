/*
 * Turns one raw search attribute value into display text prefixed with the attribute's label,
 * picking the form by attribute type. AttributeResolver.formatAttribute calls it only for a
 * non-null value, passing the type parsed from the matching raw attribute. Range and scalar types
 * become "label: value", enum values are replaced by their localized label, and true-like booleans
 * collapse to the label alone. Types outside the listed cases fall through and return the value
 * unchanged.
 */
package com.ebay.app.search.attributes;

import android.text.TextUtils;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.models.ad.raw.RawCapiAttribute;
import com.ebay.app.common.utils.MiscUtils;

public class DetailedAttributeFormatter implements AttributeResolver.AttributeFormatter {

    private AppConfig config;

    public DetailedAttributeFormatter(AppConfig config) {
        this.config = config;
    }

    @Override
    public String format(AttributeData.AttributeType type, RawCapiAttribute rawCapiAttribute,
                         String value) {
        switch (type) {
            case RANGE:
                return rawCapiAttribute.localizedLabel + ": " + MiscUtils.formatRangeString(value);
            case STRING:
            case DATE:
            case LONG:
            case INTEGER:
            case FLOAT:
            case SHORT:
            case NUMBER:
            case DATETIME: {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(rawCapiAttribute.localizedLabel);
                stringBuilder.append(": ");
                // Scalar types are range-formatted too when subType equals "RANGE" exactly or
                // searchStyle matches it in any case, so a LONG with search style "range" shows as
                // "label: " plus the range string.
                if (AttributeData.AttributeType.RANGE.name().equals(rawCapiAttribute.subType) ||
                        AttributeData.AttributeType.RANGE.name().equalsIgnoreCase(rawCapiAttribute.searchStyle)) {
                    stringBuilder.append(MiscUtils.formatRangeString(value));
                } else {
                    stringBuilder.append(value);
                }
                value = stringBuilder.toString();
                break;
            }
            case ENUM:
                // Without supported values the raw value is returned unchanged.
                if (rawCapiAttribute.supportedValues == null) {
                    break;
                }
                // Map the stored value to its localized label.
                for (SupportedValue supportedValue : rawCapiAttribute.supportedValues) {
                    if (TextUtils.equals(supportedValue.value, value)) {
                        // Yes/no values keep the attribute label for context, e.g. "y" labelled
                        // "Yes" on attribute "Garage" gives "Garage: Yes"; if no supported value
                        // matches, the raw value is returned.
                        if(supportedValue.value.equals("y") || supportedValue.value.equals("n")) {
                            value = rawCapiAttribute.localizedLabel + ": " + supportedValue.localizedLabel;
                        } else {
                            value = supportedValue.localizedLabel;
                        }
                        break;
                    }
                }
                break;
            case BOOLEAN:
                // "y", "1" and "true" (any case) return the attribute label. Any other
                // value is returned unchanged.
                if (value.equalsIgnoreCase("y") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("true")) {
                    return rawCapiAttribute.localizedLabel;
                } else {
                    return value;
                }
        }
        return value;
    }

}
