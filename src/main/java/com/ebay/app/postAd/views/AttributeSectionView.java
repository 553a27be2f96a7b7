/*
 * Shows a post-ad section that turns the posting ad's category attributes into views, keeps them
 * valid, and writes user choices back into the attribute data. Each time the window becomes
 * visible the section registers on the default EventBus and reloads: reload takes the metadata
 * list, then refreshAttributeViews filters the ad's attributes and has the AttributeFormBuilder
 * build one view per attribute into attributeBlock. Selection, date and range events are matched
 * to this section by view id and indexed into the built attributes list, so that list and the
 * built views must come from the same refresh. After each change the affected attribute view is
 * rebuilt and refresh validates with errors shown and refreshes the activity.
 */
package com.ebay.app.postAd.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.config.MoveXPromoConfig;
import com.ebay.app.common.fragments.dialogs.AlertDialogFragment;
import com.ebay.app.common.fragments.dialogs.BaseDialogFragment;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.utils.AttributeFilter;
import com.ebay.app.common.utils.AttributeListUtil;
import com.ebay.app.common.utils.LinearLayoutEntry;
import com.ebay.app.common.utils.MiscUtils;
import com.ebay.app.postAd.AttributeFormBuilder;
import com.ebay.app.postAd.PostCategorySelectionHandler;
import com.ebay.app.postAd.SelectedCategoriesParser;
import com.ebay.app.postAd.events.AttributeSelectedEvent;
import com.ebay.app.postAd.events.AttributesRefreshedEvent;
import com.ebay.app.postAd.events.DateRangeSelectedEvent;
import com.ebay.app.postAd.events.DatePickedEvent;
import com.ebay.app.postAd.events.DependentEnumAttributeSelectedEvent;
import com.ebay.app.postAd.events.RefreshAttributeSectionEvent;
import com.ebay.app.postAd.events.ReloadAttributesEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides functionality to view and edit category attributes. The category attributes are linked to the posting ad,
 * which is used to populate the fields and update other posting properties.
 */
public abstract class AttributeSectionView extends PostAdBaseView implements BaseDialogFragment.ButtonClickListener, AttributeContracts.SectionContract {

    /**
     * Tag of the invalid-range alert; onClick has no case for it, so pressing OK runs no extra
     * code.
     */
    private static final String DATE_RANGE_ERROR = "dateRangeError";

    /**
     * Container that buildAttributeViews fills; refreshAttributeViews returns early when it is
     * null.
     */
    protected LinearLayout attributeBlock = null;
    /**
     * Filtered attribute list; event positions such as getAttributePos index into this list, so it
     * must match the views last built.
     */
    protected List<AttributeData> attributes = null;
    /**
     * Owns the built attribute views and maps each AttributeData back to its LinearLayoutEntry
     * holding the layout and list index.
     */
    protected AttributeFormBuilder attributeViewFactory;
    protected TextView headerText;
    protected LinearLayout contentBlock;
    protected boolean twoColumns;
    protected Class viewType;
    /**
     * Column spans returned by getPostAttributes for the current column count.
     */
    protected SparseIntArray columnSpans;

    /**
     * Lower-cased attribute names hidden in every category; never null after construction.
     */
    private String[] defaultIgnoredAttributeNames;
    /**
     * Lower-cased attribute names hidden only for one category, keyed by category id and filled by
     * parseCategories in the constructor.
     */
    private final Map<String, String[]> categoryIgnoredAttributeNames = new HashMap<>();


    public AttributeSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        View resultView = LayoutInflater.from(context).inflate(R.layout.post_ad_attribute_section, this, false);
        headerText = (TextView) resultView.findViewById(R.id.attribute_section_header);
        headerText.setText(getHeaderResourceId());
        contentBlock = (LinearLayout) resultView.findViewById(R.id.content_block);
        attributeBlock = (LinearLayout) resultView.findViewById(R.id.attribute_block);
        addView(resultView);

        attributeViewFactory = new AttributeFormBuilder();

        // Styleable index 0 holds the ignored-attribute spec; it is lower-cased before parsing so
        // the later name match can compare lower-cased names.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PostAdAttributesSectionView);
        String defaultIgnoredAttributesString = a.getString(0);
        a.recycle();
        if(!TextUtils.isEmpty(defaultIgnoredAttributesString)) {
            defaultIgnoredAttributeNames = new SelectedCategoriesParser().parseCategories(defaultIgnoredAttributesString.toLowerCase(), categoryIgnoredAttributeNames);
        } else {
            // An empty array rather than null lets getIgnoredAttributes add it to the set without
            // a check.
            defaultIgnoredAttributeNames = new String[0];
        }
    }

    @Override
    public void refreshActivity() {
        super.refreshActivity();
        // The refresh event is posted only while the trim promo is enabled; otherwise only the
        // base refresh runs.
        if(MoveXPromoConfig.getSharedInstance().isTrimPromoEnabled()) {
            EventBus.getDefault().post(new AttributesRefreshedEvent());
        }
    }

    protected abstract int getHeaderResourceId();

    protected abstract boolean hasNoAttributes();

    /**
     * Called from refreshAll so child classes can update their own fields
     * */
    protected abstract void initSubclassViews();

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Registration is checked first because the window can become visible again while still
        // registered; every visible transition also reloads, so the views track changes made
        // elsewhere.
        if (visibility == VISIBLE) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            reload();
        } else {
            // Unregistering while hidden keeps events meant for the visible form from reaching a
            // section off screen.
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected boolean validatePost(boolean showErrors) {
        return super.validatePost(showErrors);
    }

    @Override
    public boolean isValid() {

        // A section with no attributes counts as valid unless hasNoAttributes reports true, in
        // which case allOptionsValid decides; with a null list that returns true.
        if(!hasAttributes() && !hasNoAttributes() ){
            return true;
        }

        return allOptionsValid();
    }

    /**
     * Returns an offset for the first attribute with no valid option, or -1 when every built
     * attribute is valid; 150 is added for each valid attribute before it, so valid, valid,
     * invalid gives 300.
     */
    @Override
    public int getFirstInvalidViewPosition() {
        LinearLayout invalidAttributeView = null;
        int viewPosition = 0;
        if(attributes!=null) {
            int len = attributes.size();
            for (int i = 0; i < len; i++) {
                AttributeData attr = attributes.get(i);
                // Attributes with no built view are skipped and add nothing to the offset.
                LinearLayoutEntry entry = attributeViewFactory.getAttributeView(attr);
                if(entry != null) {
                    LinearLayout view = entry.layout;
                    if (!attr.hasValidOption(attributeViewFactory)) {
                        if (invalidAttributeView == null) {
                            invalidAttributeView = view;
                            // The invalid view takes focus before the loop stops at it.
                            view.requestFocus();
                            break;
                        }
                    } else {
                        viewPosition = viewPosition + 150;
                    }
                }
            }
        }
        if(invalidAttributeView != null)
            return viewPosition;
        else
            return -1;
    }

    protected abstract boolean isEditMode();

    /**
     * Set after the first category selection is posted, so later reloads do not post it again.
     */
    private boolean categorySelectionHandled;

    protected void onAttributesLoaded() {

    }

    /**
     * refreshAll may replace or clear the list taken from metadata, so the list the category
     * selection handler receives is the filtered one.
     */
    protected void reload() {
        attributes = getMetadata().getAttributesList();
        refreshAll();

        // A category selection is posted only when selection is not yet handled and the ad's
        // category id equals the getAutosCategoryId() value from AppConfig.
        if (!isCategorySelectionHandled() && getPostingAd().getCategoryId() != null && getPostingAd().getCategoryId().equals(AppConfig.instanceOf().getAutosCategoryId())) {
            PostCategorySelectionHandler selector = new PostCategorySelectionHandler();
            selector.postCategorySelection(getPostAttributeList(), getPostingAd().getTitle(), getId());
            categorySelectionHandled = true;
        }
    }

    /**
     * Whether this section has already posted its category selection; it is posted once.
     */
    private boolean isCategorySelectionHandled() {
        return categorySelectionHandled;
    }

    /**
     * Returns attribute list
     * @return attribute list
     */
    public List<AttributeData> getPostAttributeList() {
        return attributes;
    }

    /**
     * Returns true if there are any post attributes in attribute list
     * @return true when attribute list contains any attribute
     */
    protected boolean hasAttributes(){
        return  attributes != null && !attributes.isEmpty();
    }

    /**
     * Refresh all sections under attributes
     */
    public void refreshAll() {
        refreshAttributeViews();
        onAttributesLoaded();
        initSubclassViews();
    }

    /**
     * Rebuilds the filtered attribute list and its views from the posting ad, then validates
     * without showing errors.
     */
    protected void refreshAttributeViews() {
        if (attributeBlock == null) {
            return;
        }

        if (getPostingAd().getAttributeDataList().size() > 0) {
            // The pipeline order matters: excluded types and ignored names go first, then rule
            // filtering, then layout into numCols columns, dependent enum linking and
            // de-duplication, so the views are built from the final list.
            List<AttributeData> filteredAttributes = getPostingAd().getAttributeDataList();
            filteredAttributes = AttributeFilter.getInstance().removeExcludedTypes(filteredAttributes);
            filteredAttributes.removeAll(getIgnoredAttributes(filteredAttributes));
            attributes = AttributeFilter.getInstance().filterByRules(filteredAttributes, getPostingAd());

            // One column unless twoColumns is set; getPostAttributes returns the reordered list
            // together with its column spans.
            int numCols = twoColumns ? 2 : 1;
            Pair<List<AttributeData>, SparseIntArray> result = AttributeFilter.getInstance()
                    .getPostAttributes(attributes, numCols);

            attributes = result.first;
            columnSpans = result.second;

            attributes = AttributeFilter.getInstance().linkDependentEnums(attributes);
            attributes = AttributeListUtil.Companion.mergeUniqueAttributes(attributes);
            attributeViewFactory.buildAttributeViews(attributes, attributeBlock, getActivity(), true, getId(),
                    isEditMode(), getPostFlowCategoryId());
        } else {
            // When the ad has no attributes the list and the views are both emptied, so stale
            // positions cannot match stale views.
            if (attributes != null) {
                attributes.clear();
            }

            attributeBlock.removeAllViews();
        }

        // Passing false updates validity without showing error messages on a plain rebuild.
        validatePost(false);
    }

    /**
     * Collects attributes whose lower-cased name is in the default ignore set or in the set for
     * the ad's category; for example, defaults {"color"} plus category entry {"mileage"} remove
     * attributes named "Color" and "Mileage".
     */
    private Collection<AttributeData> getIgnoredAttributes(List<AttributeData> attrs) {
        List<AttributeData> result = new ArrayList<>();
        Set<String> ignoredAttributeNames = new HashSet<>();
        Collections.addAll(ignoredAttributeNames, defaultIgnoredAttributeNames);

        if (categoryIgnoredAttributeNames.containsKey(getPostingAd().getCategoryId())) {
            Collections.addAll(ignoredAttributeNames, categoryIgnoredAttributeNames.get(getPostingAd().getCategoryId()));
        }

        // With no names to ignore, the empty list is returned at once and attrs is not scanned.
        if (ignoredAttributeNames.size() == 0) {
            return result;
        }

        for (AttributeData attribute : attrs ) {
            if (ignoredAttributeNames.contains(attribute.getName().toLowerCase())) {
                result.add(attribute);
            }
        }

        return result;
    }

    /**
     * True when the list is null or every attribute has a valid option according to the form
     * builder; stops at the first invalid one.
     */
    private boolean allOptionsValid() {
        if(attributes!=null) {
            for (AttributeData data : attributes) {
                if (!data.hasValidOption(attributeViewFactory)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Handles request to validate and refresh the section
     * @param event refresh event
     */
    @Subscribe
    public void onEvent(RefreshAttributeSectionEvent event) {
        refresh();
    }

    @Override
    public void refresh() {
        validatePost(true);
        onChanged();
    }

    @Override
    public void onChanged() {
        refreshActivity();
    }

    @Override
    public void onClick(String tag, int which, Bundle extras) {
        // Only the "errorDialog" tag is handled, and it closes the activity; other tags do
        // nothing.
        switch (tag) {
            case "errorDialog":
                getActivity().finish();
                break;
        }
    }

    @Subscribe
    public void onEvent(ReloadAttributesEvent event){
        refreshAll();
    }

    @Subscribe
    public void onEvent(AttributeSelectedEvent event) {

        // Every registered section receives every event, so the view id limits handling to the
        // section that raised it.
        if (event.getViewId() != this.getId()) {
            return;
        }

        // The event position indexes the filtered list built in refreshAttributeViews.
        AttributeData attr = attributes.get(event.getAttributePos());

        applySelection(attr, event.getGroupPosition());

        // If another attribute depends on this one, reset it and refresh its view
        AttributeData parentAttribute = attributeViewFactory.findDependentParent(attr);

        // When the builder returns an attribute for attr, the attribute at that attribute's view
        // index takes attr as its parent value, has its selection cleared and its view rebuilt;
        // otherwise only attr's own view is rebuilt.
        if (parentAttribute != null) {
            LinearLayoutEntry entry= attributeViewFactory.getAttributeView(parentAttribute);
            if(entry != null) {
                AttributeData childAttribute = attributes.get(entry.index);
                childAttribute.setParentValue(attr);

                // Reset the value as it's dependant on the parent
                childAttribute.setSelectedOption("");
                if (entry.layout != null && entry.layout instanceof BaseAttributeView) {
                    BaseAttributeView view = (BaseAttributeView) entry.layout;
                    view.refresh();
                }
            }
        } else {
            LinearLayoutEntry entry= attributeViewFactory.getAttributeView(attr);
            if(entry != null) {
                if (entry.layout != null && entry.layout instanceof BaseAttributeView) {
                    BaseAttributeView view = (BaseAttributeView) entry.layout;
                    view.refresh();
                }
            }
        }

        // Validates with errors shown and then refreshes the activity through onChanged.
        refresh();
    }

    /**
     * Writes the chosen option key into attr and returns its label; position -1 means no choice,
     * which stores the localized Required text for required attributes and an empty string
     * otherwise.
     */
    private String applySelection(AttributeData attr, int position) {
        String key;
        String label;
        if (position == -1) {
            key = attr.isRequiredToPost()?getResources().getString(R.string.Required):"";
            label = key;
        } else {
            // Any other position must index attr's options list, whose entries are SupportedValue
            // objects.
            SupportedValue value = (SupportedValue) (attr.getOptionsList().get(position));
            key = value.value;
            label = value.localizedLabel;
        }

        attr.setSelectedOption(key);
        return label;
    }

    @Subscribe
    public void onEvent(DependentEnumAttributeSelectedEvent event) {
        if (event.getViewId() != this.getId()) {
            return;
        }

        // The parent selection is applied before the child is looked up by the parent's child
        // attribute name.
        AttributeData parentAttribute = attributes.get(event.getAttributePos());
        applySelection(parentAttribute, event.getGroupPosition());

        AttributeData childAttribute =  AttributeFilter.getInstance().findAttribute(attributes, parentAttribute.getChildAttributeName());
        // The child gets its parent value before its own selection is applied; a child position of
        // -1 resets it as in applySelection.
        childAttribute.setParentValue(parentAttribute);

        applySelection(childAttribute, event.getChildPosition());

        // Only the parent attribute's view is rebuilt here.
        LinearLayoutEntry entry= attributeViewFactory.getAttributeView(parentAttribute);
        if(entry != null) {
            if (entry.layout != null && entry.layout instanceof BaseAttributeView) {
                final BaseAttributeView view = (BaseAttributeView) entry.layout;
                view.refresh();
            }
        }
        refresh();
    }

    @Subscribe
    public void onEvent(DatePickedEvent event){
        if (event.getViewId() != this.getId()) {
            return;
        }
        // The stored key uses formatDate while the preview uses formatDateDisplay, so the stored
        // value and the shown text can differ in format.
        String value = MiscUtils.formatDateDisplay(event.getYear(), event.getMonth(), event.getDay());
        String key = MiscUtils.formatDate(event.getYear(), event.getMonth(), event.getDay());
        attributes.get(event.getAttributePosition()).setSelectedOption(key);
        attributes.get(event.getAttributePosition()).setPreviewDateDisplayData(value);

        LinearLayoutEntry entry= attributeViewFactory.getAttributeView(attributes.get(event.getAttributePosition()));
        if(entry != null) {
            if (entry.layout != null && entry.layout instanceof BaseAttributeView) {
                final BaseAttributeView view = (BaseAttributeView) entry.layout;
                view.refresh();
            }
        }
        refresh();
    }


    @Subscribe
    public void onEvent(DateRangeSelectedEvent event){
        if (event.getViewId() != this.getId()) {
            return;
        }

        // Invalid ranges leave the attribute unchanged and only show the alert.
        if(!event.isInvalidRange()){
            applyRange(event.getAttributePos(), event.getStartYear(), event.getStartMonth(), event.getStartDay(),
                    event.getEndYear(), event.getEndMonth(), event.getEndDay());
        }
        else{
            showDateRangeError();
        }
    }

    /**
     * Stores formatDate values as range start and end, and the selected option as the two display
     * dates joined by a comma, then rebuilds that attribute's view and refreshes the section.
     */
    private void applyRange(int index, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        AttributeData attribute = attributes.get(index);
        String start = MiscUtils.formatDateDisplay(startYear, startMonth, startDay);
        String end = MiscUtils.formatDateDisplay(endYear, endMonth, endDay);

        String startRange = MiscUtils.formatDate(startYear, startMonth, startDay);
        String endRange = MiscUtils.formatDate(endYear, endMonth, endDay);
        attribute.setRangeStart(startRange);
        attribute.setRangeEnd(endRange);
        attributes.get(index).setSelectedOption(start + "," + end);

        LinearLayoutEntry entry= attributeViewFactory.getAttributeView(attributes.get(index));
        if(entry != null) {
            if (entry.layout != null && entry.layout instanceof BaseAttributeView) {
                final BaseAttributeView view = (BaseAttributeView) entry.layout;
                view.refresh();
            }
        }
        refresh();
    }

    private void showDateRangeError() {
        AlertDialogFragment alert = new AlertDialogFragment.Builder(DATE_RANGE_ERROR)
                .setTitle(getResources().getString(R.string.Error))
                .setMessage(getResources().getString(R.string.DateRangeError))
                .setPositiveButton(getResources().getString(R.string.OK))
                .setPositiveListener(AttributeSectionView.class)
                .build();
        alert.showDialog(getActivity(), getActivity().getSupportFragmentManager());
    }



}
