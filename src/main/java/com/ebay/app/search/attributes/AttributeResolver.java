package com.ebay.app.search.attributes;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.AttributeMapper;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.models.ad.raw.RawCapiAttribute;
import com.ebay.app.search.models.SearchMetaData;
import com.ebay.app.search.models.SearchParameters;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Finds attribute metadata by name and leaves value text to the injected formatter, so the same
 * lookup serves both short and detailed output.
 */
public class AttributeResolver {

    private AppConfig config;
    private AttributeFormatter formatter;

    public AttributeResolver(AppConfig config, AttributeFormatter attributeFormatter) {
        this.config = config;
        this.formatter = attributeFormatter;
    }

    /**
     * Looks up the dependent options for value and returns the label of the option whose value
     * equals the pair's first element. Returns null when value is null or no option matches.
     */
    public String findDependentLabel(Pair<String, AttributeData> attributeAndData, String name, String value) {
        // Returns the localized label of the dependent attribute's value among the options for the given value.
        String parentValue = attributeAndData.first;
        AttributeData attributeData = attributeAndData.second;
        if (value != null) {
            List<SupportedValue> dependentOptions = attributeData.getDependentAttributeData().getOptionsList(value);

            for (SupportedValue supportedValue : dependentOptions) {
                if (supportedValue.value.equals(parentValue)) {
                    return supportedValue.localizedLabel;
                }
            }
        }
        return null;
    }

    /**
     * The first attribute whose name matches supplies both the label and the formatting. With no
     * match, or a null list, the value comes back unformatted with a null label. A null value
     * keeps the label but skips formatting.
     */
    public FormattedAttribute formatAttribute(SearchMetaData metadata, String value, String name) {
        List<RawCapiAttribute> rawCapiAttributes = metadata.attributesList;

        String formattedValue = value;
        String displayName = null;

        if (rawCapiAttributes != null) {
            boolean attributeFound = false;
            for (RawCapiAttribute attr : rawCapiAttributes) {
                // TextUtils.equals treats two nulls as equal, so a null name matches an attribute
                // whose name is null.
                if (TextUtils.equals(attr.name, name)) {
                    attributeFound = true;
                    displayName = attr.localizedLabel;
                    if(value != null) {
                        AttributeData.AttributeType type = AttributeData.AttributeType.fromString(attr.type);
                        formattedValue = formatter.format(type, attr, value);
                    }
                    break;
                }
            }
        }
        return new FormattedAttribute(formattedValue, displayName);
    }

    /**
     * Inspects the search parameters and metadata and finds out which value needs to be passed to which child attribute
     * in order for this search to behave correctly.
     *
     * @return A map of key = parent attribute name and value = a pair of object:
     * - The object value of the attribute
     * - The original attribute data for that child attribute (which will contain the list of acceptable parents)
     */
    public Map<String, Pair<String, AttributeData>> mapDependentAttributes(SearchParameters params, SearchMetaData metadata) {
        // Keyed by parent name, so if two dependent attributes share a parent, the later one in
        // metadata order replaces the earlier.
        Map<String, Pair<String, AttributeData>> mapping = new HashMap<>();
        // Lookup the dependent attribute mapping
        List<AttributeData> attributes = new LinkedList<>();
        if(metadata != null) {
            attributes.addAll(new AttributeMapper().map(metadata));
        }
        // Filter the map using the original search request attributes
        Map<String, String> searchRequestAttributes;
        // A null params or null metadata leaves nothing to match, so the result is an empty map
        // rather than an error.
        if(params != null) {
            searchRequestAttributes = params.getAttributes();
        } else {
            searchRequestAttributes = new HashMap<>();
        }
        for(AttributeData attributeData: attributes) {
            String parent = attributeData.getDependentParent();
            String name = attributeData.getName();
            // Only attributes with a non-empty parent that also appear in the request are mapped.
            // The stored value is null if the request holds null for that name.
            if (parent != null && !parent.isEmpty() && searchRequestAttributes.containsKey(name)) {
                // This is a dependent attribute. Map its parent to the added value.
                mapping.put(parent, new Pair<>(searchRequestAttributes.get(name), attributeData));
            }
        }
        return mapping;
    }

    /**
     * equals and hashCode compare both fields null-safely, so two results with the same value and
     * label are interchangeable.
     */
    public static class FormattedAttribute {

        public FormattedAttribute(String value, String displayName) {
            this.value = value;
            label = displayName;
        }

        public String value;
        public String label;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FormattedAttribute that = (FormattedAttribute) o;

            if (value != null ? !value.equals(that.value) : that.value != null) return false;
            return label != null ? label.equals(that.label) : that.label == null;

        }

        @Override
        public int hashCode() {
            int result = value != null ? value.hashCode() : 0;
            result = 31 * result + (label != null ? label.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "FormattedAttribute{" +
                    "value='" + value + '\'' +
                    ", label='" + label + '\'' +
                    '}';
        }
    }

    public interface AttributeFormatter {
        String format(AttributeData.AttributeType type, RawCapiAttribute rawCapiAttribute, String value);
    }
}
