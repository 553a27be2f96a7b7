/*
 * Shared base for the post-ad attribute presenters. It holds the view contract and an attribute
 * lookup helper, and gives subclasses helpers to hide attributes, build display labels, test for
 * blank values and post a change event on the default EventBus. Subclasses reach the view and the
 * helper only through the package-private getters.
 */
package com.ebay.app.postAd.views.attribute;

import com.ebay.app.R;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.AttributeFilter;
import com.ebay.app.postAd.events.PostAdChangedEvent;
import com.ebay.app.postAd.views.AttributeContracts;
import com.ebay.core.logging.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public abstract class BaseAttributePresenter<T extends AttributeContracts.AttributeContract> {

    protected static final String TAG = Logger.tagFor(BaseAttributePresenter.class);
    private T view;
    private AttributeFilter attributeHelper;

    /**
     * Uses the shared AttributeFilter instance; the two-argument constructor lets a different
     * lookup helper be passed in.
     */
    BaseAttributePresenter(T view) {
        this(view, AttributeFilter.getInstance());
    }

    BaseAttributePresenter(T view, AttributeFilter attributeHelper) {
        this.view = view;
        this.attributeHelper = attributeHelper;
    }

    /**
     * Only ever hides the view, when the attribute is unsupported for posting or marked hidden; it
     * never shows a hidden view again.
     */
    public void hideIfUnsupported(AttributeData attr) {
        if(!attr.isSupportedForPost() || attr.isHiddenInPost()) {
            getView().hide();
        }
    }

    /**
     * Joins a parent's display string with its child's, e.g. "Make" and "Model" give "Make &
     * Model". When XML name ids are shown, the label and the attribute name go through a format
     * string resource.
     */
    public String getDisplayText(AttributeData attributeData, List<AttributeData> attributes) {
        String strAttribute = attributeData.getDisplayString();
        if (attributeData.hasChild()) {
            AttributeData childData = attributeHelper.findAttribute(attributes, attributeData.getChildAttributeName());
            strAttribute += " & " + childData.getDisplayString();
        }

        if (AppInstance.getInstance().isShowingXmlNameIds()) {
            return AppInstance.getInstance().getString(R.string.XMLNameIdFormat, strAttribute, attributeData.getName());
        }
        return strAttribute;
    }

    /**
     * Null, the empty string and the literal text "null" all count as blank.
     */
    boolean isBlankValue(String value) {
        return value == null || value.equals("") || value.equals("null");
    }

    T getView() {
        return view;
    }

    AttributeFilter getAttributeHelper() {
        return attributeHelper;
    }

    protected void postAdChangedEvent() {
        EventBus.getDefault().post(new PostAdChangedEvent());
    }
}
