/*
 * Maps a mode number and an ad's attribute data onto the expanded, collapsed, hidden or summary
 * states of an AttributeVisibilityView. bind shows the summary when any attribute has a value or a
 * value label and hides the block otherwise; onModeChanged switches between expanded and
 * collapsed.
 */
package com.ebay.app.common.adDetails.views.actions;

import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.Ad;

public class AttributeVisibilityPresenter {

    AttributeVisibilityView view;

    /**
     * Mode 0 expands and mode 1 collapses; any other mode number is ignored.
     */
    private static int modeFirst = 0;
    private static int modeSecond = 1;

    public AttributeVisibilityPresenter(AttributeVisibilityView view) {
        this.view = view;
    }

    public void onModeChanged(int mode) {
        if (mode == modeFirst) {
            view.showAttributesExpanded();
        } else if (mode == modeSecond) {
            view.showAttributesCollapsed();
        }
    }

    public void bind(Ad ad) {
        // A null ad, or one with no values at all, hides the block and also leaves it in the
        // expanded state.
        if (ad == null || hasNoAttributeValues(ad)) {
            view.hideAttributes();
            view.showAttributesExpanded();
        } else {
            view.showAttributesSummary();
        }
    }

    private boolean hasNoAttributeValues(Ad ad) {
        // Returns true for an empty attribute list; a single attribute with one value or one label
        // is enough to return false.
        for (AttributeData attributeData : ad.getAttributeDataList()) {
            if (attributeData.getAttributeValues().size() > 0
                    || attributeData.getAttributeValueLabels().size() > 0) {
                return false;
            }
        }
        return true;
    }

    public interface AttributeVisibilityView {
        void showAttributesExpanded();

        void showAttributesCollapsed();

        void hideAttributes();

        void showAttributesSummary();
    }
}
