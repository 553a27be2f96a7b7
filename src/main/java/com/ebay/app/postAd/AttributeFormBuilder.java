/*
 * Builds the post-ad attribute form inside a LinearLayout and answers lookups about it afterwards.
 * A build first records, for each attribute with a dependent parent in the same list, the
 * child-to-parent link. It then empties the container and adds one view per displayable attribute,
 * choosing a per-category configured view or a view by attribute type, plus a single spacer. Both
 * maps are kept on the instance, so `getAttributeView` and `findDependentParent` return null until
 * a build has filled them.
 */
package com.ebay.app.postAd;

import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.ebay.app.R;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.utils.AttributeFilter;
import com.ebay.app.common.utils.AttributeListUtil;
import com.ebay.app.common.utils.LinearLayoutEntry;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.postAd.config.PostAdConfig;
import com.ebay.app.postAd.config.PostAdConfig2;
import com.ebay.app.postAd.models.AttributeUiData;
import com.ebay.app.postAd.models.CategoryAttributePair;
import com.ebay.app.postAd.views.BaseAttributeView;
import com.ebay.app.postAd.views.BooleanAttributeView;
import com.ebay.app.postAd.views.DateAttributeView;
import com.ebay.app.postAd.views.TextAttributeView;
import com.ebay.app.postAd.views.TwoRadiosAttributeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AttributeFormBuilder implements DependentAttributeResolver {

    /**
     * Maps each attribute object to its view entry; it is emptied and refilled on every build, and
     * lookups compare by name.
     */
    private Map<AttributeData, LinearLayoutEntry> attributeViews;
    /**
     * Created lazily and stays null when no dependency is found, which the lookup treats as having
     * no entries.
     */
    private Map<AttributeData, AttributeData> dependentParents; // Map[childAttribute -> parentAttribute]
    /**
     * Used to find a parent attribute by name within the list.
     */
    private AttributeFilter helper;

    public AttributeFormBuilder() {
        this(AttributeFilter.getInstance());
    }

    private AttributeFormBuilder(final AttributeFilter helper) {
        this.helper = helper;
    }

    public final void buildAttributeViews(final List<AttributeData> data,
                                          final LinearLayout container,
                                          final FragmentActivity activity,
                                          final boolean isNewCategorySelected,
                                          final int adId,
                                          final boolean canHighlightErrors,
                                          final String categoryId) {

        // Dependencies are resolved from the full list, including attributes that get no view.
        resolveDependentParents(data);

        if (attributeViews == null) {
            attributeViews = new HashMap<>();
        } else {
            attributeViews.clear();
        }

        // Clearing the container together with the map keeps views and entries in step.
        container.removeAllViews();

        // True means the spacer is still pending; it is added once, before the first attribute
        // that is not a binary enum, even if that attribute is hidden, e.g. [binaryEnum A, text B]
        // yields A, spacer, B.
        boolean isSeparatorAdded = true;
        int insertIndex = 0;
        for (AttributeData item : data) {
            if (isSeparatorAdded && !AttributeListUtil.Companion.isBinaryEnum(item)) {
                // add a gap after the last Generic attribute view
                LinearLayout separator = new LinearLayout(activity);
                LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                separator.setLayoutParams(separatorParams);
                separatorParams.setMargins(0, ViewUtils.dpToPx(12, activity.getResources()), 0, 0);
                separator.setId(R.id.large_attribute_separator);
                container.addView(separator);
                isSeparatorAdded = false;
            }

            // Bypass non-displayable attributes. These are probably hidden/internal attributes
            if (item.getDisplayString() == null) {
                continue;
            }

            // The index is the count of displayable attributes before this one; the spacer is not
            // counted.
            BaseAttributeView attributeView = createAttributeView(
                    activity, insertIndex, item, data, canHighlightErrors, isNewCategorySelected, adId, categoryId);

            if (attributeView != null) {
                LinearLayoutEntry entry = new LinearLayoutEntry((LinearLayout) attributeView, insertIndex);
                attributeViews.put(item, entry);
                container.addView(attributeView);
            }
            // Incremented even when no view was created, so indices can skip, e.g. [text, RANGE,
            // text] gives the two text views indices 0 and 2.
            insertIndex++;
        }
    }

    private BaseAttributeView createAttributeView(final FragmentActivity activity,
                                                  final int index,
                                                  final AttributeData attribute,
                                                  final List<AttributeData> allAttributes,
                                                  final boolean canHighlightErrors,
                                                  final boolean isNewCategorySelected,
                                                  final int adId,
                                                  final String categoryId) {
        // A configured view for this category and attribute name wins when present and shouldShow
        // is true; otherwise, including when shouldShow is false, the type switch below decides.
        final PostAdConfig uiConfig =
                (PostAdConfig) PostAdConfig2.getInstance()
                        .getValueMap()
                        .get(new CategoryAttributePair(categoryId, attribute.getName()));

        if (uiConfig != null && uiConfig.shouldShow()) {
            final AttributeUiData attributeUiData = new AttributeUiData(
                    activity, index, attribute, allAttributes, canHighlightErrors, isNewCategorySelected, adId);
            return uiConfig.createView(attributeUiData);
        }

        switch (attribute.getType()) {
            case STRING:
            case LONG:
            case SHORT:
            case INTEGER:
            case FLOAT:
                return new TextAttributeView(activity, index, attribute, allAttributes,
                        canHighlightErrors, isNewCategorySelected, adId);
            case ENUM:
                return new TwoRadiosAttributeView(activity, index, attribute, allAttributes,
                        canHighlightErrors, isNewCategorySelected, adId);
            case BOOLEAN:
                return new BooleanAttributeView(activity, index, attribute, allAttributes,
                        canHighlightErrors, isNewCategorySelected, adId);
            case DATE:
            case DATETIME:
                return new DateAttributeView(activity, index, attribute, allAttributes,
                        canHighlightErrors, isNewCategorySelected, adId);
            // Types without a case, such as RANGE, get no view, and the caller adds nothing.
            default:
                return null;
        }
    }

    /**
     * Only attributes that have both a parent name and dependent data, and whose parent is found
     * in the list, get an entry.
     */
    private void resolveDependentParents(final List<AttributeData> data) {
        if (data == null) {
            return;
        }
        for (AttributeData attribute : data) {
            final String dependentParentAttrName = attribute.getDependentParent();
            if (dependentParentAttrName == null || attribute.getDependentAttributeData() == null) {
                continue;
            }
            final AttributeData parentAttr =
                    helper.findAttribute(data, dependentParentAttrName);
            if (parentAttr == null) {
                continue;
            }
            if (dependentParents == null) {
                dependentParents = new HashMap<>();
            }
            dependentParents.put(attribute, parentAttr); // there is a dependency
        }
    }

    @Override
    public AttributeData findDependentParent(final AttributeData child) {
        if (dependentParents == null) {
            return null;
        }
        for (Map.Entry<AttributeData, AttributeData> entry : dependentParents.entrySet()) {
            if (entry.getValue().getName().equals(child.getName())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Matches by name, so a different AttributeData instance with the same name still finds the
     * view; returns null before the first build or when nothing matches.
     */
    public LinearLayoutEntry getAttributeView(final AttributeData attrData) {
        if (attributeViews == null) {
            return null;
        }
        for (Map.Entry<AttributeData, LinearLayoutEntry> entry : attributeViews.entrySet()) {
            if (attrData.getName().equals(entry.getKey().getName())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
