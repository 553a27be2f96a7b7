/*
 * Builds ad detail views through a PropertyViewFactory: a flat list of clickable extended-info
 * labels separated by dividers, and a nested tree of property groups whose child groups and
 * property rows are built recursively. The top-level group built as the scroll-landing group hides
 * its own title and expands its first child; every other group shows its title and starts
 * collapsed. Rows show one value inline or several as separate value views, and empty groups or
 * rows are hidden rather than left out.
 */
package com.ebay.app.common.adDetails.views.extendedinfo;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ebay.app.common.models.ad.extendedInfo.AdPropertyValue;
import com.ebay.app.common.models.ad.extendedInfo.ExtendedInfo;
import com.ebay.app.common.models.ad.extendedInfo.raw.RawAdProperty;
import com.ebay.app.common.models.ad.extendedInfo.raw.RawAdPropertyGroup;

import java.util.List;

public class AdPropertyViewBuilder {
    private PropertyViewFactory viewFactory;

    public AdPropertyViewBuilder(Context context) {
        this(new PropertyViewFactory(context));
    }

    protected AdPropertyViewBuilder(PropertyViewFactory viewFactory) {
        this.viewFactory = viewFactory;
    }

    public void populateExtendedInfo(LinearLayout layout, List<ExtendedInfo> extendedInfoList, final ExtendedInfoClickListener clickListener) {
        // Clearing first makes repeated calls replace rather than append; each info gets its own
        // listener capturing that info, then a divider, including after the last one.
        layout.removeAllViews();
        for (final ExtendedInfo info : extendedInfoList) {
            addExtendedInfoRow(layout, info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onExtendedInfoClick(info);
                }
            });
            addDivider(layout);
        }
    }

    private void addExtendedInfoRow(LinearLayout layout, ExtendedInfo extendedInfo, View.OnClickListener onClickListener) {
        ExtendedInfoLabelView extendedInfoLabel = viewFactory.createExtendedInfoLabel();
        extendedInfoLabel.setText(extendedInfo.getName());
        extendedInfoLabel.setOnClickListener(onClickListener);
        layout.addView(extendedInfoLabel);
    }

    private void addDivider(LinearLayout layout) {
        layout.addView(viewFactory.createDivider(layout));
    }

    public PropertyGroupView buildPropertyGroup(RawAdPropertyGroup group, boolean isScrollLandingGroup, PropertyGroupView.GroupClickListener clickListener) {
        PropertyGroupView groupView = viewFactory.createPropertyGroup();
        // The top-level group gets the listener here; collapsed child groups get it from
        // bindPropertyGroup instead.
        groupView.setOnGroupViewClickListener(clickListener);
        bindPropertyGroup(groupView, group, isScrollLandingGroup, clickListener);
        return groupView;
    }

    public PropertyGroupView buildCollapsedPropertyGroup(RawAdPropertyGroup group, PropertyGroupView.GroupClickListener clickListener) {
        PropertyGroupView groupView = viewFactory.createPropertyGroup();
        // Always bound as non-landing, so it shows its title and starts collapsed; the listener
        // only reaches its children here.
        bindPropertyGroup(groupView, group, false, clickListener);
        return groupView;
    }

    public SinglePropertyView buildPropertyRow(RawAdProperty property) {
        SinglePropertyView propertyView = viewFactory.createSinglePropertyView();
        bindPropertyRow(propertyView, property);
        return propertyView;
    }

    private void bindPropertyGroup(PropertyGroupView groupView, RawAdPropertyGroup group, boolean isLandingGroup, PropertyGroupView.GroupClickListener clickListener) {
        // Title and old content are reset first, so a reused group view keeps no children from an
        // earlier bind.
        groupView.setTitle(group.getLocalizedLabel());
        groupView.clearContent();
        
        // A group with no child groups and no properties is hidden, yet its title is still set and
        // the view is still returned.
        if (group.getPropertyGroups().isEmpty() && group.getProperties().isEmpty()) {
            groupView.setVisibility(View.GONE);
        } else {
            // Child groups come before properties, and each non-empty section starts with a
            // divider.
            if (!group.getPropertyGroups().isEmpty()) {
                groupView.addDivider(viewFactory);
                for (int i = 0; i < group.getPropertyGroups().size(); i++) {
                    PropertyGroupView childGroupView = buildCollapsedPropertyGroup(group.getPropertyGroups().get(i), clickListener);
                    // buildCollapsedPropertyGroup does not attach the listener to the child
                    // itself, so it is attached here.
                    childGroupView.setOnGroupViewClickListener(clickListener);
                    childGroupView.showTitle();

                    // Only the landing group opens its first child, so of children A, B and C only
                    // A starts expanded; deeper levels never auto-expand because they are bound as
                    // non-landing.
                    if (isLandingGroup && i == 0) {
                        childGroupView.expand();
                    }

                    groupView.addContentView(childGroupView);

                }
            }
            if (!group.getProperties().isEmpty()) {
                groupView.addDivider(viewFactory);
                for (RawAdProperty property : group.getProperties()) {
                    SinglePropertyView laidOutView = buildPropertyRow(property);
                    if (laidOutView != null) {
                        groupView.addContentView(laidOutView);
                    }
                }
            }
            // A landing group skips collapse and keeps its content visible; other groups add a
            // closing divider and start collapsed.
            if (isLandingGroup) {
                groupView.hideTitle();
            } else {
                groupView.showTitle();
                if (!group.getPropertyGroups().isEmpty() || !group.getProperties().isEmpty()) {
                    groupView.addDivider(viewFactory);
                }
                groupView.collapse();
            }
        }
    }

    private void bindPropertyRow(SinglePropertyView propertyView, RawAdProperty property) {
        List<AdPropertyValue> values = property.getValues();
        // Values are cleared before the empty check, so a reused row drops values from an earlier
        // property; a row with no values is hidden but still added to its group.
        propertyView.clearValues();
        if (values.isEmpty()) {
            propertyView.setVisibility(View.GONE);
        } else {
            propertyView.setVisibility(View.VISIBLE);
            // One value shows inline beside the property label; several values hide the inline
            // title and add one value view each, so three values give three PropertyValueViews.
            if (values.size() == 1) {
                AdPropertyValue value = values.get(0);
                propertyView.showSingleValue(property.getLocalizedLabel(), value.getLocalizedLabel());
            } else {
                propertyView.showMultipleValues();
                for (AdPropertyValue value : values) {
                    propertyView.addValueView(buildValueView(value));
                }
            }
        }
    }

    public PropertyValueView buildValueView(AdPropertyValue value) {
        PropertyValueView valueView = viewFactory.createValueView();
        valueView.setText(value.getLocalizedLabel());
        return valueView;
    }
}
