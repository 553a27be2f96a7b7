package com.ebay.app.common.models.ad;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An option of the search metadata (sort type, ad type, price type, distance) with the values
 * that it supports.
 */
@Root(strict = false)
public class SupportedValuesContainer {

    @ElementList(entry = "supported-value", inline = true, required = false)
    public List<SupportedValue> supportedValues = new ArrayList<>();

    @Attribute(name = "read", required = false)
    public String read;

    /**
     * How searches may use the option; "unsupported" when they cannot filter by it.
     */
    @Attribute(name = "search-param", required = false)
    public String searchParam;

    /**
     * Whether searches may filter by this option, as MetaDataOption.disabledForSearch tells for
     * a single field.
     */
    public boolean supportsSearch() {
        return !"false".equalsIgnoreCase(read) && !"unsupported".equalsIgnoreCase(searchParam);
    }

    /**
     * The first supported value whose value is the given one, or null.
     */
    public SupportedValue getForValue(String value) {
        if (supportedValues != null) {
            for (SupportedValue supportedValue : supportedValues) {
                if (supportedValue.value != null && supportedValue.value.equals(value)) {
                    return supportedValue;
                }
            }
        }
        return null;
    }

    /**
     * The label of the given value, or an empty one when the value is not supported (the refine
     * drawer shows it as the sort option's summary before the metadata has come).
     */
    public String getLabelForValue(String value) {
        SupportedValue supportedValue = getForValue(value);
        return supportedValue != null && supportedValue.localizedLabel != null ? supportedValue.localizedLabel : "";
    }
}
