package com.ebay.app.common.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ebay.app.common.exceptions.BlankOptionalAttributeException;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.postAd.DependentAttributeResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * An attribute of an ad or of a category's search and post options: its type, the options it
 * offers, and the value the user or the ad has for it. A dependent attribute takes its options
 * from the selected option of its parent.
 */
public class AttributeData implements Parcelable {

    /**
     * The value types of attributes, as the API names them.
     */
    public enum AttributeType {
        UNKNOWN,
        STRING,
        ENUM,
        BOOLEAN,
        DATE,
        DATETIME,
        INTEGER,
        LONG,
        SHORT,
        FLOAT,
        NUMBER,
        RANGE;

        /**
         * Matches the name ignoring case; null or unknown text gives UNKNOWN.
         */
        public static AttributeType fromString(String type) {
            if (type != null) {
                for (AttributeType attributeType : values()) {
                    if (attributeType.name().equalsIgnoreCase(type.trim())) {
                        return attributeType;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    private String name = "";
    private AttributeType type;
    private String subType;
    private String displayString;
    private String searchStyle;
    private boolean requiredToPost;
    private boolean supportedInPost = true;
    private boolean supportedInSearch = true;
    private String selectedOption;
    private String dependentParent;
    private String childAttributeName;
    private List<SupportedValue> optionsList = new ArrayList<>();
    private DependentAttributeData dependentAttributeData;
    private AttributeData parentValue;
    private List<String> attributeValueLabels = new ArrayList<>();
    private List<String> attributeValues = new ArrayList<>();
    private String rangeStart;
    private String rangeEnd;
    private String previewDateDisplayData;

    public AttributeData() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AttributeType getType() {
        return type;
    }

    public void setType(AttributeType type) {
        this.type = type;
    }

    public void setType(String type) {
        this.type = AttributeType.fromString(type);
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getDisplayString() {
        return displayString;
    }

    public void setDisplayString(String displayString) {
        this.displayString = displayString;
    }

    public String getSearchStyle() {
        return searchStyle;
    }

    public void setSearchStyle(String searchStyle) {
        this.searchStyle = searchStyle;
    }

    public boolean isRequiredToPost() {
        return requiredToPost;
    }

    public void setRequiredToPost(boolean requiredToPost) {
        this.requiredToPost = requiredToPost;
    }

    public boolean isSupportedInPost() {
        return supportedInPost;
    }

    public void setSupportedInPost(boolean supportedInPost) {
        this.supportedInPost = supportedInPost;
    }

    public boolean isSupportedForPost() {
        return supportedInPost;
    }

    public boolean isSupportedInSearch() {
        return supportedInSearch;
    }

    public void setSupportedInSearch(boolean supportedInSearch) {
        this.supportedInSearch = supportedInSearch;
    }

    public boolean isSupportedForSearch() {
        return supportedInSearch;
    }

    /**
     * An attribute whose type is not known has no view in the post form.
     */
    public boolean isHiddenInPost() {
        return type == null || type == AttributeType.UNKNOWN;
    }

    public String getSelectedOption() {
        return selectedOption;
    }

    public void setSelectedOption(String selectedOption) {
        this.selectedOption = selectedOption;
    }

    public String getDependentParent() {
        return dependentParent;
    }

    public void setDependentParent(String dependentParent) {
        this.dependentParent = dependentParent;
    }

    public boolean hasDependentParent() {
        return !TextUtils.isEmpty(dependentParent);
    }

    public String getChildAttributeName() {
        return childAttributeName;
    }

    public void setChildAttributeName(String childAttributeName) {
        this.childAttributeName = childAttributeName;
    }

    public boolean hasChild() {
        return !TextUtils.isEmpty(childAttributeName);
    }

    /**
     * A dependent attribute whose parent is known offers the options listed for the parent's
     * selected option; any other attribute offers its own list.
     */
    public List<SupportedValue> getOptionsList() {
        if (parentValue != null && dependentAttributeData != null) {
            return dependentAttributeData.getOptionsList(parentValue.getSelectedOption());
        }
        return optionsList;
    }

    public void setOptionsList(List<SupportedValue> optionsList) {
        this.optionsList = optionsList;
    }

    public DependentAttributeData getDependentAttributeData() {
        return dependentAttributeData;
    }

    public void setDependentAttributeData(DependentAttributeData dependentAttributeData) {
        this.dependentAttributeData = dependentAttributeData;
    }

    public AttributeData getParentValue() {
        return parentValue;
    }

    public void setParentValue(AttributeData parentValue) {
        this.parentValue = parentValue;
    }

    public List<String> getAttributeValueLabels() {
        return attributeValueLabels;
    }

    public void setAttributeValueLabels(List<String> attributeValueLabels) {
        this.attributeValueLabels = attributeValueLabels;
    }

    public List<String> getAttributeValues() {
        return attributeValues;
    }

    public void setAttributeValues(List<String> attributeValues) {
        this.attributeValues = attributeValues;
    }

    /**
     * Makes the given value and label the attribute's only ones, as the preview of a posted ad
     * shows them. A null value clears both.
     */
    public void setAttributeValueAndLabelForPreview(String value, String label) {
        attributeValues = new ArrayList<>();
        attributeValueLabels = new ArrayList<>();
        if (value != null) {
            attributeValues.add(value);
            attributeValueLabels.add(label != null ? label : value);
        }
    }

    /**
     * The label of the first value, or null when there is none.
     */
    public String getFirstAttributeValueFirstChildLabel() {
        if (attributeValueLabels != null && !attributeValueLabels.isEmpty()) {
            return attributeValueLabels.get(0);
        }
        return null;
    }

    public String getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(String rangeStart) {
        this.rangeStart = rangeStart;
    }

    public String getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(String rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public String getPreviewDateDisplayData() {
        return previewDateDisplayData;
    }

    public void setPreviewDateDisplayData(String previewDateDisplayData) {
        this.previewDateDisplayData = previewDateDisplayData;
    }

    public boolean getBooleanOption(String option) {
        return Boolean.parseBoolean(option);
    }

    public void setBooleanOption(boolean option) {
        selectedOption = String.valueOf(option);
    }

    /**
     * The offered option whose value is the selected option, or null.
     */
    public SupportedValue getSelectedSupportedValue() {
        return findOption(selectedOption);
    }

    /**
     * The label of the offered option with the given value; any other text is shown as it is.
     */
    public String getOptionDisplayFromOption(String option) {
        SupportedValue supportedValue = findOption(option);
        if (supportedValue != null && !TextUtils.isEmpty(supportedValue.localizedLabel)) {
            return supportedValue.localizedLabel;
        }
        return option;
    }

    /**
     * The value to send for the selection. For an attribute with options, the selection must be
     * one of them (by value or by label); anything else, such as a placeholder, counts as blank.
     *
     * @throws BlankOptionalAttributeException when an optional attribute has no value
     */
    public String getOptionFromSelectedString() throws BlankOptionalAttributeException {
        String option = selectedOption;
        List<SupportedValue> options = getOptionsList();
        if (type == AttributeType.ENUM && options != null && !options.isEmpty() && !TextUtils.isEmpty(option)) {
            SupportedValue supportedValue = findOption(option);
            if (supportedValue == null) {
                for (SupportedValue candidate : options) {
                    if (option.equals(candidate.localizedLabel)) {
                        supportedValue = candidate;
                        break;
                    }
                }
            }
            option = supportedValue != null ? supportedValue.value : null;
        }
        if (TextUtils.isEmpty(option)) {
            if (!requiredToPost) {
                throw new BlankOptionalAttributeException(name);
            }
            return "";
        }
        return option;
    }

    /**
     * An optional attribute is always valid. A required one needs a value (both ends for a date
     * range), which must be one of the offered options where there are any. A dependent attribute
     * that its parent's choice leaves without options can't be filled in, so it is valid.
     */
    public boolean hasValidOption(DependentAttributeResolver resolver) {
        if (!requiredToPost || !isSupportedForPost() || isHiddenInPost()) {
            return true;
        }
        if (type == AttributeType.DATE && "RANGE".equals(subType)) {
            return !TextUtils.isEmpty(rangeStart) && !TextUtils.isEmpty(rangeEnd);
        }
        List<SupportedValue> options = getOptionsList();
        if (TextUtils.isEmpty(selectedOption)) {
            return hasDependentParent() && (options == null || options.isEmpty());
        }
        if (type == AttributeType.ENUM && options != null && !options.isEmpty()) {
            return getSelectedSupportedValue() != null;
        }
        return true;
    }

    private SupportedValue findOption(String option) {
        List<SupportedValue> options = getOptionsList();
        if (option == null || options == null) {
            return null;
        }
        for (SupportedValue supportedValue : options) {
            if (option.equals(supportedValue.value)) {
                return supportedValue;
            }
        }
        return null;
    }

    protected AttributeData(Parcel in) {
        name = in.readString();
        String typeName = in.readString();
        type = typeName != null ? AttributeType.valueOf(typeName) : null;
        subType = in.readString();
        displayString = in.readString();
        searchStyle = in.readString();
        requiredToPost = in.readByte() != 0;
        supportedInPost = in.readByte() != 0;
        supportedInSearch = in.readByte() != 0;
        selectedOption = in.readString();
        dependentParent = in.readString();
        childAttributeName = in.readString();
        optionsList = in.createTypedArrayList(SupportedValue.CREATOR);
        dependentAttributeData = in.readParcelable(DependentAttributeData.class.getClassLoader());
        parentValue = in.readParcelable(AttributeData.class.getClassLoader());
        attributeValueLabels = in.createStringArrayList();
        attributeValues = in.createStringArrayList();
        rangeStart = in.readString();
        rangeEnd = in.readString();
        previewDateDisplayData = in.readString();
    }

    public static final Creator<AttributeData> CREATOR = new Creator<AttributeData>() {
        @Override
        public AttributeData createFromParcel(Parcel in) {
            return new AttributeData(in);
        }

        @Override
        public AttributeData[] newArray(int size) {
            return new AttributeData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(type != null ? type.name() : null);
        dest.writeString(subType);
        dest.writeString(displayString);
        dest.writeString(searchStyle);
        dest.writeByte((byte) (requiredToPost ? 1 : 0));
        dest.writeByte((byte) (supportedInPost ? 1 : 0));
        dest.writeByte((byte) (supportedInSearch ? 1 : 0));
        dest.writeString(selectedOption);
        dest.writeString(dependentParent);
        dest.writeString(childAttributeName);
        dest.writeTypedList(optionsList);
        dest.writeParcelable(dependentAttributeData, flags);
        dest.writeParcelable(parentValue, flags);
        dest.writeStringList(attributeValueLabels);
        dest.writeStringList(attributeValues);
        dest.writeString(rangeStart);
        dest.writeString(rangeEnd);
        dest.writeString(previewDateDisplayData);
    }

    @Override
    public String toString() {
        return name + "=" + selectedOption;
    }
}
