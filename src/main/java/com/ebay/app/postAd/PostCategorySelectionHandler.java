package com.ebay.app.postAd;

import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.DependentAttributeData;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.utils.AttributeFilter;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.postAd.events.AttributeOptionsMatchedEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * Matches category selection against the external website type attribute and the permissions
 * attribute that depends on it.
 */
public class PostCategorySelectionHandler {

    private AppConfig config;
    private AttributeFilter utils;
    private EventBus eventBus;

    public PostCategorySelectionHandler() {
        this(AppConfig.instanceOf(), AttributeFilter.getInstance(), EventBus.getDefault());
    }

    /**
     * @param config   app config
     * @param utils    utils for working with attributes
     * @param eventBus bus the result is posted on
     */
    PostCategorySelectionHandler(AppConfig config, AttributeFilter utils, EventBus eventBus) {
        this.config = config;
        this.utils = utils;
        this.eventBus = eventBus;
    }

    /**
     * Looks up the website type and permissions attributes and the options matching the given
     * value, and posts their indices as an event when all of them are found.
     *
     * @param attributesList List of category attributes
     * @param categoryId     value the options are matched against
     * @param categoryPos    position passed on with the event
     */
    public void postCategorySelection(List<AttributeData> attributesList, String categoryId, int categoryPos) {
        // Null lists, or a null or empty id, post nothing.
        if (attributesList == null || categoryId == null || categoryId.isEmpty()) {
            return;
        }

        int websiteTypeIndex = utils.indexOfAttribute(attributesList, config.getVehicleBrandAttributeName());
        int facebookPermissionsIndex = utils.indexOfAttribute(attributesList, config.getVehicleModelAttributeName());

        // Both attributes must be present. The permission option is looked up in the dependent
        // options for the chosen website value, so the two lookups must run in this order. The
        // event is posted only when all three indices are found.
        if (websiteTypeIndex > -1 && facebookPermissionsIndex > -1) {
            int websiteValueIndex = findOptionIndex(websiteTypeIndex, -1, -1, attributesList, categoryId);
            if (websiteValueIndex > -1) {
                int facebookPermissionIndex = findOptionIndex(facebookPermissionsIndex, websiteTypeIndex,
                        websiteValueIndex, attributesList, categoryId);
                if (facebookPermissionIndex > -1) {
                    eventBus.post(
                            new AttributeOptionsMatchedEvent(
                                    categoryPos, websiteTypeIndex, websiteValueIndex, facebookPermissionIndex));
                }
            }
        }
    }

    /**
     * Finds option index
     *
     * @param index      index of the attribute
     * @param parentIdx  index of parent attribute
     * @param parentItem selected item in parent attribute
     * @param attributes attribute list
     * @param optionName String name of option
     * @return index of the matching option, or -1
     */
    private int findOptionIndex(
            int index, int parentIdx, int parentItem, List<AttributeData> attributes, String optionName) {
        // Index must be a valid position in attributes. A parentIdx of -1 means the attribute's
        // own options are searched; otherwise parentItem must be valid in the parent's options.
        if (attributes == null) {
            return -1;
        }
        AttributeData currentAttr = attributes.get(index);
        List<SupportedValue> optionsList;

        if (parentIdx > -1) {
            AttributeData parentAttr = attributes.get(parentIdx);
            String parentOption = parentAttr.getOptionsList().get(parentItem).value;
            DependentAttributeData dependentAttrData = currentAttr.getDependentAttributeData();
            // A dependent attribute without dependent data yields an empty list, so the result is
            // -1.
            optionsList = dependentAttrData != null ? dependentAttrData.getOptionsList(parentOption) : new LinkedList<>();
        } else {
            optionsList = currentAttr.getOptionsList();
        }

        int optionIndex = MiscUtils.indexOfSupportedValue(optionName, optionsList);

        // Any negative result is reported as -1.
        return (optionIndex < 0) ? -1 : optionIndex;
    }
}
