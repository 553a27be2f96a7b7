/*
 * Rebuilds the attribute rows of an AdDetailsAttributes view on each bind, removing the previous
 * rows first. Each attribute whose name passes the filter and whose first value label is non-empty
 * becomes one row, with its text formatted by subtype and type: ranges, multi-valued lists,
 * date-times and dates. Subclasses can override shouldShowAttributes to hide the whole block.
 */
package com.ebay.app.common.adDetails.views.actions;

import android.text.TextUtils;
import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.adDetails.views.AdDetailsAttributes;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.DateUtils;
import com.ebay.app.common.utils.MiscUtils;

import java.util.List;

public class AttributesPresenter {
    private AdDetailsAttributes attributesView;
    /**
     * Localized attribute name that is always filtered out; it is read once, at construction.
     */
    private String vehicleReportAttributeName;

    public AttributesPresenter(AdDetailsAttributes attributesView) {
        this.vehicleReportAttributeName = AppInstance.getInstance().getString(R.string.VehicleReportAttributeName);
        this.attributesView = attributesView;
    }

    public void bind(Ad ad) {
        // Rows are cleared before the visibility check, so a hidden view never keeps rows from an
        // earlier ad.
        attributesView.removeAllViews();

        // shouldShowAttributes receives the ad before the null check, so overrides must accept a
        // null ad.
        if (shouldShowAttributes(ad) && ad != null && ad.getAttributeDataList().size() > 0) {
            addAttributeRows(ad);
            attributesView.setVisibility(View.VISIBLE);
        } else {
            attributesView.setVisibility(View.GONE);
        }
    }

    private void addAttributeRows(Ad ad) {
        List<AttributeData> attributes = ad.getAttributeDataList();

        for (int i = 0; i < attributes.size(); i++) {
            AttributeData attr = attributes.get(i);
            String fieldName = attr.getName();
            String fieldValue = "";

            // Start with the first value label, if there is one
            if (attr.getAttributeValueLabels().size() > 0) {
                // Only the first label seeds the value; an attribute with no labels keeps the
                // empty string and is skipped below, even when it has raw values or a range.
                fieldValue = attr.getAttributeValueLabels().get(0);
            }

            AttributeData.AttributeType type = attr.getType();

            if (!isDisplayableAttribute(fieldName) || TextUtils.isEmpty(fieldValue)) {
                continue;
            }

            String subType = attr.getSubType();

            // A range needs both ends; with either missing the attribute falls through to the type
            // checks and shows its first label. Ends "A" and "B" become "A - B", each end
            // reformatted first for DATE attributes.
            if ("RANGE".equals(subType) && attr.getRangeStart() != null && attr.getRangeEnd() != null) {
                String fieldValueFrom = attr.getRangeStart();
                String fieldValueTo = attr.getRangeEnd();
                if (type == AttributeData.AttributeType.DATE) {
                    fieldValueFrom = MiscUtils.reformatDate(fieldValueFrom);
                    fieldValueTo = MiscUtils.reformatDate(fieldValueTo);
                }
                fieldValue = String.format("%s - %s", fieldValueFrom, fieldValueTo);
            } else if ("MULTI_VALUED".equals(subType)) {
                // Joins every label with a newline between them and none after the last, so labels
                // "Red" and "Blue" give "Red\nBlue".
                StringBuilder multiAttrValue = new StringBuilder("");
                int numValues = attr.getAttributeValueLabels().size();
                for (int j = 0; j < numValues; j++) {
                    multiAttrValue.append(attr.getAttributeValueLabels().get(j));
                    if (j != numValues - 1) {
                        multiAttrValue.append("\n");
                    }
                }
                fieldValue = multiAttrValue.toString();
            } else if (AttributeData.AttributeType.DATETIME.equals(type)) {
                fieldValue = DateUtils.formatDateString(fieldValue);
            } else if (AttributeData.AttributeType.DATE.equals(type)) {
                fieldValue = MiscUtils.reformatDate(fieldValue);
            } else if (AttributeData.AttributeType.ENUM.equals(type)) {
                // do nothing
            }

            // Rows show getDisplayString as their label, while the filter above checked getName.
            attributesView.addAttributeRow(attr.getDisplayString(), fieldValue, type);
            // No attribute divider follows the element at the last list index; a basic divider
            // closes the list after the loop.
            if (i < attributes.size() - 1) {
                attributesView.addAttrDivider();
            }
        }
        attributesView.addBasicDivider();
    }

    // private helpers
    private boolean isDisplayableAttribute(String fieldName) {
        // A null name counts as displayable.
        if (fieldName == null) {
            return true;
        }

        // If this field name ends with "businesslogourl" or "highlight", or is the vehicle report attribute, do not include
        if (fieldName.matches(".*businesslogourl$")
                || fieldName.matches(".*highlight$")
                || fieldName.equals(vehicleReportAttributeName)) {
            return false;
        }
        return true;
    }

    // Override me to change behaviour
    protected boolean shouldShowAttributes(Ad ad) {
        return true;
    }
}
