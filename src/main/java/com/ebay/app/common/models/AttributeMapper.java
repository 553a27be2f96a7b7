/*
 * Turns raw attribute lists into AttributeData objects for the category, search and ad flows. The
 * public map overloads and mapFromRaw all funnel into one private list mapper. That mapper drops
 * attributes the config filters out and converts each remaining one field by field. Duplicate
 * names are collapsed into the first entry. Attributes matching a dependent-attribute entry get
 * their dependent option data attached through the injected DependentAttributeMapper. AppConfig is
 * read on every call, for the filter list and the secure-session flag.
 */
package com.ebay.app.common.models;

import android.text.TextUtils;

import com.ebay.app.common.api.Mapper;
import com.ebay.app.common.categories.models.RawDependentAttribute;
import com.ebay.app.common.categories.models.RawMetaData;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.ad.raw.RawAttributeList;
import com.ebay.app.common.models.ad.raw.RawCapiAttribute;
import com.ebay.app.search.models.SearchMetaData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeMapper implements Mapper<List<AttributeData>, RawAttributeList> {

    /**
     * Compared case-insensitively against the raw write and search strings. Any other value,
     * including null, counts as neither required nor unsupported.
     */
    static final String REQUIRED = "required";
    static final String UNSUPPORTED = "unsupported";

    private AppConfig mAppConfig;
    private DependentAttributeMapper mDependentAttributeMapper;

    public AttributeMapper() {
        this(AppConfig.instanceOf(),new DependentAttributeMapper());
    }

    /**
     * Lets tests pass in their own config and dependent mapper; the no-argument constructor uses
     * the shared AppConfig instance.
     */
    public AttributeMapper(AppConfig appConfig, DependentAttributeMapper dependentAttributeMapper) {
        mAppConfig = appConfig;
        mDependentAttributeMapper = dependentAttributeMapper;
    }

    public List<AttributeData> map(RawMetaData rawMetaData) {
        return map(rawMetaData.attributesList, rawMetaData.dependentAttributes);
    }

    public List<AttributeData> map(SearchMetaData searchMetaData) {
        return map(searchMetaData.attributesList, searchMetaData.dependentAttributes);
    }

    /**
     * Passes no dependent attributes, so attributes mapped this way never get dependent option
     * data.
     */
    public List<AttributeData> map(List<RawCapiAttribute> rawAttributes) {
        return map(rawAttributes,null);
    }

    /**
     * A null input gives an empty list, never null. The list keeps the order in which each name
     * first appears.
     */
    private List<AttributeData> map(List<RawCapiAttribute> rawAttributes, List<RawDependentAttribute> dependentAttributes) {
        List<AttributeData> attributes = new ArrayList<>();
        if(rawAttributes != null) {
            Map<String, AttributeData> attributeDataMap = new HashMap<>();

            for (RawCapiAttribute rawAttribute : rawAttributes) {
                if(!isFiltered(rawAttribute)) {
                    AttributeData data = map(rawAttribute, dependentAttributes);

                    // Keyed by name: a later attribute with the same name is never added to the
                    // list. It can only fill in the value of the earlier one. For example, a first
                    // "color" with no value followed by a second "color" with value "red" leaves
                    // one "color" entry holding "red".
                    if(attributeDataMap.containsKey(data.getName())) {
                        // If capi returns the same attribute twice but only one has a value mark the attribute with this value.
                        AttributeData addedAttribute = attributeDataMap.get(data.getName());
                        mergeAttributes(addedAttribute, data);
                    } else {
                        attributeDataMap.put(data.getName(), data);
                        attributes.add(data);
                    }
                }
            }
        }
        return attributes;
    }

    /**
     * If addedAttribute does not have a value and second has a value set the addedAttribute attributes to match second.
     */
    private void mergeAttributes(AttributeData addedAttribute, AttributeData second) {
        // Only the selected option, labels and values are copied. An earlier entry that already
        // has a value keeps it, even when the later duplicate has a different one.
        if(TextUtils.isEmpty(addedAttribute.getSelectedOption()) && !TextUtils.isEmpty(second.getSelectedOption())) {
            addedAttribute.setSelectedOption(second.getSelectedOption());
            addedAttribute.setAttributeValueLabels(second.getAttributeValueLabels());
            addedAttribute.setAttributeValues(second.getAttributeValues());
        }
    }

    /**
     * Drops an attribute when its name appears in the configured supported-languages list. A null
     * or empty list filters nothing.
     */
    private boolean isFiltered(RawCapiAttribute rawAttribute) {
        List<String> supportedLangauges = mAppConfig.getSupportedLanguages();
        return (supportedLangauges != null && !supportedLangauges.isEmpty() && supportedLangauges.contains(rawAttribute.name));
    }

    /**
     * Package-visible so a single raw attribute can be mapped directly. The type set here can
     * later be replaced by ENUM, and range bounds are only set for the RANGE subtype.
     */
    AttributeData map(RawCapiAttribute rawAttribute, List<RawDependentAttribute> dependentAttributes) {
        AttributeData attribute = new AttributeData();
        attribute.setName(rawAttribute.name);
        attribute.setType(rawAttribute.type);
        attribute.setSubType(rawAttribute.subType);
        attribute.setDisplayString(rawAttribute.localizedLabel);
        attribute.setSearchStyle(rawAttribute.searchStyle);
        // A write value of "required" means required to post. Anything other than "unsupported"
        // still counts as supported in posting and search.
        attribute.setRequiredToPost(REQUIRED.equalsIgnoreCase(rawAttribute.write));
        attribute.setSupportedInPost(!UNSUPPORTED.equalsIgnoreCase(rawAttribute.write));
        attribute.setSupportedInSearch(!UNSUPPORTED.equalsIgnoreCase(rawAttribute.search));
        attribute.setSelectedOption(getValue(rawAttribute));

        // Without this check the dependent parent is left at whatever AttributeData holds by
        // default instead of being set to null.
        if (rawAttribute.parentName != null) {
            attribute.setDependentParent(rawAttribute.parentName);
        }
        attribute.setChildAttributeName(rawAttribute.dependentName);

        attribute.setOptionsList(rawAttribute.supportedValues);

        // In a secure session, any attribute with at least one supported value becomes ENUM,
        // overriding the raw type set above.
        if(mAppConfig.isSecureSession() && rawAttribute.supportedValues != null && rawAttribute.supportedValues.size() > 0) {
            attribute.setType(AttributeData.AttributeType.ENUM);
        }

        List<String> labels = new ArrayList<>();
        List<String> values = new ArrayList<>();
        if(rawAttribute.mValueElements != null) {
            for(RawCapiAttribute.ValueElement ve : rawAttribute.mValueElements) {
                // A label falls back to the raw value when there is no localized label, and an
                // element with neither adds nothing. Values are collected separately, so an
                // element with a label but no value adds to labels only.
                if (!TextUtils.isEmpty(ve.localizedLabel)) {
                    labels.add(ve.localizedLabel);
                } else if (!TextUtils.isEmpty(ve.mValue)) {
                    labels.add(ve.mValue);
                }

                if (!TextUtils.isEmpty(ve.mValue)) {
                    values.add(ve.mValue);
                }
            }
        }

        attribute.setAttributeValueLabels(labels);
        attribute.setAttributeValues(values);

        // For a RANGE attribute with values ["100","500"], the start is "100" and the end is
        // "500". With only one value, the end is left unset.
        if("RANGE".equals(rawAttribute.subType)) {
            if(values.size() > 0) {
                attribute.setRangeStart(values.get(0));
                if (values.size() > 1) {
                    attribute.setRangeEnd(values.get(1));
                }
            }
        }

        AddDSVIfNeeded(attribute, dependentAttributes);

        return attribute;
    }

    /**
     * Null or empty elements give null. A RANGE attribute with two or more elements joins the
     * first two values with a comma, for example "100,500". Every other case returns the first
     * element's value.
     */
    private String getValue(RawCapiAttribute attribute) {
        if(attribute.mValueElements == null || attribute.mValueElements.size() == 0) {
            return null;
        } else if (attribute.mValueElements.size() > 1 && "RANGE".equals(attribute.subType)) {
            return attribute.mValueElements.get(0).mValue + "," + attribute.mValueElements.get(1).mValue;
        } else {
            return attribute.mValueElements.get(0).mValue;
        }
    }

    private void AddDSVIfNeeded(AttributeData attribute, List<RawDependentAttribute> dependentAttributes) {
        if(dependentAttributes == null) { return; }

        // Every matching entry is applied in turn, so when several dependent names match, the last
        // one wins. The name match ignores case.
        for(RawDependentAttribute dsv : dependentAttributes) {
            if(dsv.dependentName.equalsIgnoreCase(attribute.getName())) {
                attribute.setDependentAttributeData(mDependentAttributeMapper.map(dsv));
            }
        }
    }

    @Override
    public List<AttributeData> mapFromRaw(RawAttributeList rawData) {
        // A null list or a null attribute field inside it gives an empty list rather than null.
        return rawData != null && rawData.mAttributes != null? map(rawData.mAttributes) : new ArrayList<>();
    }
}
