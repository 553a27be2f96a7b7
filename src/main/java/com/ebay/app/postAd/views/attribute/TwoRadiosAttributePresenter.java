/*
 * Presenter for an enum attribute shown as two radio buttons, which may have a child attribute or
 * a dependent parent. At construction it maps each attribute that has a dependent parent to that
 * parent, found in the same list; applyParentValue later copies the parent onto the attribute and
 * onto the view's tag. Radio ids 1 and 2 choose, or toggle off, the two options, and each change
 * posts a change event. updateState builds the display text, merging a child's option into the
 * parent's, and colours the title. Clicks open the choice list or report that there are no
 * options.
 */
package com.ebay.app.postAd.views.attribute;

import android.view.View;

import com.ebay.app.R;
import com.ebay.app.common.exceptions.BlankOptionalAttributeException;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.utils.AppInstance;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.postAd.views.AttributeContracts;
import com.ebay.app.postAd.views.TwoRadiosPropertyView;
import com.ebay.core.logging.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TwoRadiosAttributePresenter extends BaseAttributePresenter<AttributeContracts.EnumAttributeContract> {

    /**
     * Maps each dependent attribute to its parent. It stays null until linkDependentParents finds
     * a first match, so readers check for null. Lookups rely on AttributeData's own equals and
     * hashCode.
     */
    private Map<AttributeData, AttributeData> dependentParentMap;

    /**
     * The parent map is built once, from the list given here.
     */
    public TwoRadiosAttributePresenter(AttributeContracts.EnumAttributeContract view, List<AttributeData> attributes) {
        super(view);
        linkDependentParents(attributes);
    }

    public void onDependentParentChanged(AttributeData currentAttributeData, List<AttributeData> currentAttributes) {
        // Hides this view only for an ENUM attribute whose dependent parent itself has a child.
        if(currentAttributeData.hasDependentParent()) {
            if(currentAttributeData.getType() == AttributeData.AttributeType.ENUM) {
                AttributeData parent = getAttributeHelper().findAttribute(currentAttributes, currentAttributeData.getDependentParent());
                if(parent.hasChild()) {
                    getView().hide();
                }
            }
        }
    }

    public void applyParentValue(AttributeData attr) {
        // An attribute with no entry in the map is left unchanged.
        if(dependentParentMap != null) {
            AttributeData dependentParent = dependentParentMap.get(attr);
            if(dependentParent != null) {
                attr.setParentValue(dependentParent);
                getView().setItemTag(R.string.depAttrKey, dependentParent);
            }
        }
    }

    public void onRadioChecked(int checkedId, String option1, String option2, TwoRadiosPropertyView view) {
        AttributeData attrib = (AttributeData) view.getTag();

        // Ids 1 and 2 are the two radios; any other id is ignored. These match the selection
        // indexes used by restoreSelection, where 0 clears both radios.
        switch (checkedId) {
            case 1:
                selectOption(option1, attrib, view);
                break;
            case 2:
                selectOption(option2, attrib, view);
                break;
        }
    }

    private void selectOption(String option, AttributeData attrib, TwoRadiosPropertyView view) {
        // Tapping the already selected option (compared case-insensitively) clears it, but only
        // for an optional attribute; a required one keeps its value. Any other option becomes the
        // selection.
        if (option.equalsIgnoreCase(attrib.getSelectedOption())) {
            if (!attrib.isRequiredToPost()) {
                clearSelection(attrib, view);
            }
        } else {
            chooseOption(option, attrib, view);
        }
    }

    private void clearSelection(AttributeData attributeData, TwoRadiosPropertyView view) {
        // Index 0 unchecks both radios, and the stored empty string is then treated as blank by
        // isBlankValue.
        view.setSelection(0);
        attributeData.setSelectedOption("");
        postAdChangedEvent();
    }

    private void chooseOption(String option, AttributeData attrib, TwoRadiosPropertyView view) {
        attrib.setSelectedOption(option);
        view.setErrorState(false);

        postAdChangedEvent();
    }

    public void showRequiredState(AttributeData minAttribute, boolean required, TwoRadiosPropertyView view) {
        // Only a null selection counts as missing here, not an empty string.
        if (minAttribute.isRequiredToPost() && minAttribute.getSelectedOption() == null) {
            view.setErrorState(required);
        }
    }

    public void restoreSelection(AttributeData attribute, boolean showTitleAndData, TwoRadiosPropertyView view, List<SupportedValue> displayItems) {
        if(showTitleAndData) {
            String proposedValue = attribute.getSelectedOption();

            if (!isBlankValue(proposedValue)) {
                int index = 0;

                // Maps the stored value to a radio index: a match on the first display item gives
                // 1 and a match on the second gives 2. No match leaves 0, which unchecks both. At
                // least two display items are required.
                if(displayItems.get(0).value.equalsIgnoreCase(proposedValue)) {
                    index = 1;
                } else if(displayItems.get(1).value.equalsIgnoreCase(proposedValue)) {
                    index = 2;
                }

                view.setSelection(index);
                view.setLabelErrorColor(false);
            }
        }
    }

    private String resolveOption(AttributeData attributeData, String defaultRequiredStr, String defaultOptionalStr) {
        String option = attributeData.getSelectedOption();
        boolean isOptionEmpty = isBlankValue(option);
        // For example, a blank selection on a required attribute becomes defaultRequiredStr, and
        // on an optional one becomes defaultOptionalStr.
        if(isOptionEmpty) {
            option = (attributeData.isRequiredToPost() ? defaultRequiredStr : defaultOptionalStr);
        }
        return option;
    }

    private String resolveChildOption(AttributeData attributeData, AttributeData childAttributeData, String defaultRequiredStr, String defaultOptionalStr) {
        String childOption = childAttributeData.getSelectedOption();
        boolean isChildOptionEmpty = isBlankValue(childOption);
        if(isChildOptionEmpty) {
            // The child takes the required placeholder if either it or its parent is required, so
            // an optional child under a required parent gets defaultRequiredStr.
            childOption = (childAttributeData.isRequiredToPost() || attributeData.isRequiredToPost()) ? defaultRequiredStr : defaultOptionalStr;
        }

        return childOption;
    }

    private void updateDisplay(AttributeData attribute, List<AttributeData> attributes, String defaultRequiredStr, String defaultOptionalStr, boolean isError) {
        // The option is resolved even when nothing is chosen, because the title colour depends on
        // which placeholder was picked.
        String option = resolveOption(attribute, defaultRequiredStr, defaultOptionalStr);
        String optionDisplay = attribute.getOptionDisplayFromOption(option);

        String optionName = null;
        // The required placeholder has no real option name. A BlankOptionalAttributeException
        // leaves optionName as it was.
        if(!option.equals(defaultRequiredStr)) {
            try {
                optionName = attribute.getOptionFromSelectedString();
            } catch (BlankOptionalAttributeException e) {}
        }

        if(attribute.hasChild()) {
            AttributeData childAttributeData = getAttributeHelper().findAttribute(attributes, attribute.getChildAttributeName());

            // Writes the parent and the resolved child option back into the child's model,
            // placeholder included, so this display step also changes the data.
            childAttributeData.setParentValue(attribute);

            String childOption = resolveChildOption(attribute, childAttributeData, defaultRequiredStr, defaultOptionalStr);
            optionDisplay += ", " + childAttributeData.getOptionDisplayFromOption(childOption);
            childAttributeData.setSelectedOption(childOption);

            if(!childOption.equals(defaultRequiredStr)) {
                try {
                    optionName += ", " + childAttributeData.getOptionFromSelectedString();
                } catch (BlankOptionalAttributeException e) {}
            }
        }

        // The title is red only when the resolved option is the required placeholder and isError
        // holds. The choice text is set only for an option that differs from both placeholders.
        if(option.equals(defaultRequiredStr)) {
            if(isError) {
                setErrorTitle();
            }
            else {
                setNormalTitle();
            }
        } else {
            if(!option.equals(defaultOptionalStr)){
                setNormalTitle();
                ViewUtils.setNameIdText(getView().getChoiceText(), optionDisplay, optionName);
            } else {
                setNormalTitle();
            }
        }
    }

    public void updateState(AttributeData currentAttributeData, List<AttributeData> currentAttributes, boolean showTitleAndData, String defaultRequired, String defaultOptional, boolean isError) {
        if(showTitleAndData) {
            updateDisplay(currentAttributeData, currentAttributes, defaultRequired, defaultOptional, isError);
        } else if(currentAttributeData.isRequiredToPost()){
            if(isError) {
                setErrorTitle();
            } else {
                setNormalTitle();
            }
        } else {
            setNormalTitle();
        }
    }

    private void setNormalTitle() {
        getView().setTitleColor(R.color.textSecondaryLightBackground);
    }

    private void setErrorTitle() {
        getView().setTitleColor(R.color.errorRed);
    }

    public void onOptionClick(View v, AttributeData currentAttributeData, List<AttributeData> filteredAttributes) {
        // Attributes without a child go through the dependent-parent path. Those with a child open
        // their choice list through setChoiceVisible.
        if(!currentAttributeData.hasChild()) {
            handleDependentClick(v, filteredAttributes);
        } else {
            handleClick(v, filteredAttributes);
        }
    }

    private void handleDependentClick(View v, List<AttributeData> filteredAttributes) {
        try {
            // The default tag holds the attribute's index in filteredAttributes; the depAttrKey
            // tag holds the parent set by applyParentValue.
            final int attributeIndex = (Integer) v.getTag();

            AttributeData dependentParent = (AttributeData)v.getTag(R.string.depAttrKey);
            if(dependentParent != null) {
                if(filteredAttributes != null) {
                    try {
                        AttributeData attribute = filteredAttributes.get(attributeIndex);
                        // If the parent has no real selection, the view is asked to link the
                        // parent and the click ends here. Otherwise the parent is attached to the
                        // attribute and the click goes on to the options check.
                        if(isEmptyOrDefault(dependentParent.getSelectedOption())) {
                            getView().linkParentValue(dependentParent, attribute);

                            return;
                        } else {
                            attribute.setParentValue(dependentParent);
                        }
                    } catch (Exception e) {
                        // Failures here are logged, and the click still continues to the options
                        // check.
                        Logger.logErrorWithThrowable(TAG, "clickListener dependency issue", e);
                    }
                }
            }

            // An attribute with no options list shows the NoAttributes message instead of the
            // choices.
            if(hasOptions(filteredAttributes, attributeIndex)) {
                getView().selectChoice(attributeIndex);
            } else {
                getView().showErrorMessage(R.string.NoAttributes);
            }
        }
        catch (Exception e) {
            // Any failure, such as a tag that is not an Integer, is logged and the click is
            // dropped.
            Logger.logErrorWithThrowable(TAG, "OnClickListener error.", e);
        }
    }

    private void handleClick(View v, List<AttributeData> filteredAttributes) {
        try {
            int attributeIndex = (Integer)v.getTag();

            if(hasOptions(filteredAttributes, attributeIndex)) {
                getView().setChoiceVisible(attributeIndex);
            } else {
                getView().showErrorMessage(R.string.NoAttributes);
            }
        }
        catch (Exception e) {
            Logger.logErrorWithThrowable(TAG, "OnClickListener error.", e);
        }
    }

    private boolean hasOptions(List<AttributeData> filteredAttributes, int attributeIndex) {
        // The && chain stops at the first null. An index outside the list throws, and the callers'
        // catch blocks log it.
        return filteredAttributes != null &&
                filteredAttributes.get(attributeIndex) != null &&
                filteredAttributes.get(attributeIndex).getOptionsList() != null;
    }

    private boolean isEmptyOrDefault(String option) {
        // Null, empty, and the app's localized Required and Optional strings all count as no real
        // selection.
        return option == null ||
               option.length() == 0 ||
               option.equals(AppInstance.getInstance().getString(R.string.Required)) ||
               option.equals(AppInstance.getInstance().getString(R.string.Optional));
    }

    private void linkDependentParents(List<AttributeData> attributes) {
        // A null list leaves the map null.
        if(attributes == null) {
            return;
        }

        for(AttributeData attributeData : attributes) {
            String parentName = attributeData.getDependentParent();

            if(parentName != null) {
                // An entry needs both a parent name and dependent data. A parent name not found in
                // the list is skipped, and a repeated key keeps the last parent put.
                if(attributeData.getDependentAttributeData() != null) {
                    AttributeData parent = getAttributeHelper().findAttribute(attributes, parentName);

                    if(parent != null) {
                        if(dependentParentMap == null) {
                            dependentParentMap = new HashMap<>();
                        }

                        dependentParentMap.put(attributeData, parent);
                    }
                }
            }
        }
    }
}
