/*
 * Lets the user pick a parent option and then one of its dependent child options from attribute
 * data passed in as arguments. The parent's child attribute is found by name in the same list. A
 * RadioOptionsAdapter shows the parent options first; picking one swaps the list to that parent's
 * children and adds a breadcrumb, and tapping a breadcrumb or the header resets to the parent
 * level. When the option count reaches a configured threshold, a search box appears. Typing in it
 * replaces the list with a sorted FilterAdapter of matching parents and children, and picking a
 * result jumps into the normal two-level selection. Done posts the chosen positions over EventBus
 * with the caller's view id.
 */
package com.ebay.app.common.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ebay.app.R;
import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.models.AttributeData;
import com.ebay.app.common.models.DependentAttributeData;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.utils.AttributeFilter;
import com.ebay.app.common.utils.TextWatcherAdapter;
import com.ebay.app.postAd.events.DependentEnumAttributeSelectedEvent;
import com.ebay.app.search.widgets.QuickFilterEditText;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterDialog extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The adapter is replaced on every level change or search, so positions read from it depend on
     * which level or result list is showing.
     */
    private RadioOptionsAdapter adapter;
    private AttributeFilter attributeHelper;

    /**
     * This flag is not saved with instance state, so a recreated dialog tracks the analytics event
     * again.
     */
    private boolean firstResume = true;
    private ListView listView;
    private Button doneButton;

    private ViewGroup breadcrumbContainer;
    private ViewGroup headerContainer;

    /**
     * The full attribute list; attributeIndex points at the parent attribute within it.
     */
    private ArrayList<AttributeData> attributes;
    private AttributeData parentAttribute;
    private AttributeData childAttribute;

    /**
     * groupSelected is a position in the parent options, and childSelected is a position in the
     * chosen parent's dependent options; -1 means nothing has been picked at that level.
     */
    private int attributeIndex = -1;
    private int groupSelected = -1;
    private int childSelected = -1;

    private View noResultsView;
    private QuickFilterEditText searchEdit;
    private TextWatcher searchWatcher;

    /**
     * The list is copied into an ArrayList because Bundle stores parcelable lists only as
     * ArrayList.
     */
    public static FilterDialog newInstance(int viewId, int attributeIndex, List<AttributeData> attributes) {
        FilterDialog dialog = new FilterDialog();
        Bundle args = new Bundle();
        args.putInt("PostViewID", viewId);
        args.putInt("attributeIndex", attributeIndex);
        args.putParcelableArrayList("objectList", new ArrayList<>(attributes));
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Dismissing any FilterDialog already shown under the same tag keeps at most one of them on
     * screen; with a null manager nothing is shown.
     */
    public void showDialog(Activity activity, FragmentManager fragmentManager, String fragmentTag) {

        if (fragmentManager != null) {
            Fragment dialogFragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (dialogFragment != null && dialogFragment instanceof FilterDialog) {
                ((FilterDialog) dialogFragment).dismiss();
            }

            show(activity, fragmentManager, fragmentTag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments read in onCreateView replace attributeIndex and attributes whenever arguments
        // exist, so in that case only the selection positions come from here.
        if (savedInstanceState != null) {
            attributeIndex = savedInstanceState.getInt("attributeIndex");
            groupSelected = savedInstanceState.getInt("groupSelected");
            childSelected = savedInstanceState.getInt("childSelected");
            attributes = savedInstanceState.getParcelableArrayList("objectList");
        }

        attributeHelper = AttributeFilter.getInstance();
        setStyle(STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentContent = inflater.inflate(R.layout.filter_dialog, container, false);

        Bundle args = getArguments();
        if (args != null) {
            attributeIndex = args.getInt("attributeIndex");
            attributes = args.getParcelableArrayList("objectList");
        }

        // childAttribute is found by looking up the parent's child attribute name in the same
        // list; the title, the search and every selection step depend on it.
        parentAttribute = attributes.get(attributeIndex);
        childAttribute = attributeHelper.findAttribute(attributes, parentAttribute.getChildAttributeName());

        TextView titleView = (TextView) fragmentContent.findViewById(R.id.title);
        titleView.setText(getTitleText());

        listView = (ListView) fragmentContent.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        headerContainer = (ViewGroup) inflater.inflate(R.layout.filter_dialog_headers_container, listView, false);
        breadcrumbContainer = (ViewGroup) headerContainer.findViewById(R.id.header_views);

        // The guard keeps a single header row; onItemClick relies on that header being position 0.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerContainer);
        }
        // The first breadcrumb, "All", marks the parent level; onItemClick treats a container
        // holding exactly one crumb as that level.
        addBreadcrumb(getResources().getString(R.string.All));

        noResultsView = fragmentContent.findViewById(R.id.no_results_text);

        doneButton = (Button) fragmentContent.findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        doneButton.setAllCaps(true);

        Button cancelButton = (Button) fragmentContent.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setAllCaps(true);

        fragmentContent.findViewById(R.id.location_search_gps).setVisibility(View.GONE);
        fragmentContent.findViewById(R.id.title_button).setVisibility(View.GONE);
        // restoreSelection installs the first adapter, so the list stays empty until this runs.
        restoreSelection();
        setupSearch(parentAttribute.getOptionsList().size(), fragmentContent);

        return fragmentContent;
    }

    private void setupSearch(int size, View fragmentContent) {

        int minimumForSearch = AppConfig.instanceOf().getOptionSearchThreshold();

        // Search appears only if the threshold is positive and the parent option count meets it.
        // For example, a threshold of 20 with 25 options shows it, and a threshold of 0 never
        // does. Otherwise searchEdit stays null, which isSearching and clearSearch check.
        if (minimumForSearch > 0 && minimumForSearch <= size) {

            fragmentContent.findViewById(R.id.searchless_margin).setVisibility(View.GONE);

            searchEdit = (QuickFilterEditText) fragmentContent.findViewById(R.id.location_search_edit_text);
            searchEdit.setVisibility(View.VISIBLE);

            searchEdit.setHint(getContext().getString(R.string.SearchHint, getTitleText().toLowerCase()));

            searchWatcher = new TextWatcherAdapter() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Non-empty text rebuilds the filtered list; clearing the text goes back to
                    // the attribute's stored parent and child selection.
                    if (isSearching()) {
                        filterItems(searchEdit.getText());
                    } else {
                        restoreSelection();
                    }
                }
            };

            searchEdit.addTextWatcher(searchWatcher);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("attributeIndex", attributeIndex);
        savedInstanceState.putInt("groupSelected", groupSelected);
        savedInstanceState.putInt("childSelected", childSelected);
        savedInstanceState.putParcelableArrayList("objectList", attributes);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            new AnalyticsBuilder()
                    .track("Other");
        }
    }

    @Override
    public void onClick(View view) {
        // The event carries positions, not values; a child of -1 is possible when the chosen
        // parent has no dependent options.
        if (view.getId() == R.id.done) {
            postSelection(attributeIndex, groupSelected, childSelected);
            dismiss();
        } else if (view.getId() == R.id.cancel) {
            dismiss();
        } else {
            // Any other click comes from a breadcrumb, which takes the user back to the parent
            // level and drops any search text.
            resetSelection();
            clearSearch();
        }
    }

    /**
     * Rebuilds the parent-level state: one "All" crumb, no picks, the parent options listed, and
     * Done disabled until a pick is made.
     */
    private void resetSelection() {
        breadcrumbContainer.removeAllViews();
        addBreadcrumb(getResources().getString(R.string.All));
        groupSelected = -1;
        childSelected = -1;
        adapter = new RadioOptionsAdapter(getActivity(), parentAttribute.getOptionsList());
        listView.setAdapter(adapter);
        setDoneEnabled(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // the first list row is the breadcrumb header
        int itemPosition = i - 1;
        // A negative position is a tap on the header, which resets the dialog to the parent level.
        if (itemPosition > -1) {
            if (isSearching()) {
                // While searching, the adapter is the FilterAdapter built by filterItems, so
                // positions index its sorted results.
                SupportedValue value = adapter.getSupportedValue(itemPosition);
                // A result that is itself a parent option simply opens that parent.
                if (containsValue(value)) {
                    selectGroup(indexOfValue(value), value);
                } else {
                    // Otherwise the result is a child. Its stored parent is opened first, after a
                    // reset, so that the child's position can be looked up among that parent's
                    // dependent options and selected.
                    SupportedValue parent = ((FilterAdapter) adapter).getParentValue(itemPosition);
                    SupportedValue child = adapter.getSupportedValue(itemPosition);
                    if (parent != null) {
                        resetSelection();
                        selectGroup(indexOfValue(parent), parent);
                        int listOffset = 2;
                        int childIndex = indexOfChildValue(parent, child);
                        int scrollPosition = listOffset + childIndex;
                        selectChild(childIndex);
                        listView.setSelection(scrollPosition);
                        listView.smoothScrollToPosition(childIndex);
                    }
                }
                // Clearing the text without firing the watcher keeps afterTextChanged from calling
                // restoreSelection and undoing the pick just made.
                clearSearch();
            } else {
                // One crumb means the parent list is showing, so the tap picks a group; more
                // crumbs mean the child list is showing.
                if (breadcrumbContainer.getChildCount() == 1) {
                    selectGroup(itemPosition, null);
                } else {
                    selectChild(itemPosition);
                }
            }
        } else {
            resetSelection();
        }
    }

    private void clearSearch() {
        if (searchEdit != null) {
            searchEdit.setTextWithoutTriggeringChangeListeners("");
            searchEdit.hideKeyboard();
            noResultsView.setVisibility(View.GONE);
        }
    }

    private boolean isSearching() {
        return searchEdit != null && !searchEdit.getText().isEmpty();
    }

    /**
     * Linear search by equals over the parent options; returns -1 when the value is absent.
     */
    private int indexOfValue(SupportedValue value) {
        int i = 0;
        for (SupportedValue selector : parentAttribute.getOptionsList()) {
            if (selector.equals(value)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Searches the parent's dependent options, looked up by the parent's value; returns -1 when
     * there is no dependent data or no match.
     */
    private int indexOfChildValue(SupportedValue parent, SupportedValue value) {
        if (childAttribute.getDependentAttributeData() != null) {
            int i = 0;
            for (SupportedValue selector : childAttribute.getDependentAttributeData().getOptionsList(parent.value)) {
                if (selector.equals(value)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    private void setDoneEnabled(boolean enable) {
        doneButton.setEnabled(enable);
    }

    private void sortItems(List<FilterItem> items) {
        // Sorts by localized label with String.compareTo, which is case-sensitive, so "Zona" sorts
        // before "avenida".
        Collections.sort(items, new Comparator<FilterItem>() {

            @Override
            public int compare(FilterItem o1, FilterItem o2) {
                return o1.value.localizedLabel.compareTo(o2.value.localizedLabel);
            }
        });
    }

    private void filterItems(String search) {
        List<FilterItem> filterItems = new ArrayList<>();
        // resetSelection first returns to the parent level and drops any earlier pick, so Done
        // stays off until a result is tapped.
        resetSelection();

        Set<String> seen = new HashSet<>();
        Set<String> duplicates = new HashSet<>();

        for (SupportedValue value : parentAttribute.getOptionsList()) {
            // Labels are matched case-insensitively by substring. Parents are added with no parent
            // value, and each child carries the parent it was listed under, so a child matching
            // under two parents appears twice.
            if (search != null && value.localizedLabel.toLowerCase().contains(search.toLowerCase())) {
                filterItems.add(new FilterItem(value, null));
                collectDuplicates(duplicates, seen, value.localizedLabel);
            }

            if (childAttribute.getDependentAttributeData() != null) {
                List<SupportedValue> childOptionList = childAttribute.getDependentAttributeData().getOptionsList(value.value);
                for (SupportedValue child : childOptionList) {
                    if (search != null && child.localizedLabel.toLowerCase().contains(search.toLowerCase())) {
                        filterItems.add(new FilterItem(child, value));
                        collectDuplicates(duplicates, seen, child.localizedLabel);
                    }
                }
            }
        }

        sortItems(filterItems);
        adapter = new FilterAdapter(getActivity(), filterItems, duplicates);
        listView.setAdapter(adapter);
        // The no-results text is shown only when nothing matched.
        noResultsView.setVisibility(filterItems.size() > 0 ? View.GONE : View.VISIBLE);
        setDoneEnabled(false);
    }

    /**
     * A label goes into duplicates from its second occurrence on. For example, two children both
     * labelled "Centro" under different parents make "Centro" a duplicate, and FilterAdapter then
     * shows each one's parent label as a subtitle.
     */
    private void collectDuplicates(Set<String> duplicates, Set<String> seen, String label) {
        if (seen.contains(label)) {
            duplicates.add(label);
        }
        seen.add(label);
    }

    private void restoreSelection() {
        // if the parent value is set, restore selection
        if (parentAttribute.getOptionsList().contains(parentAttribute.getSelectedSupportedValue())) {
            // The group is opened with its value, so its label and child list come from that value
            // rather than from the current adapter.
            int groupIndex = parentAttribute.getOptionsList().indexOf(parentAttribute.getSelectedSupportedValue());
            selectGroup(groupIndex, parentAttribute.getOptionsList().get(groupIndex));
            // The child position is the index of the child attribute's selected value within the
            // selected parent's dependent options.
            int childIndex = childAttribute.getDependentAttributeData().getOptionsList(parentAttribute.getSelectedOption()).indexOf(childAttribute.getSelectedSupportedValue());
            selectChild(childIndex);
        } else {
            // With no valid parent selection, the parent options are shown and Done stays
            // disabled.
            adapter = new RadioOptionsAdapter(getActivity(), parentAttribute.getOptionsList());
            listView.setAdapter(adapter);
            setDoneEnabled(false);
        }
    }

    private void selectGroup(int groupPosition, SupportedValue value) {
        List<SupportedValue> childOptionList = null;

        // With a null value, the item and label are read from the current adapter, which must be
        // showing the parent options for groupPosition to mean a parent.
        String item = value != null ? value.value : adapter.getItem(groupPosition).toString();
        String label = value != null ? value.localizedLabel : adapter.getLabel(groupPosition).toString();

        addBreadcrumb(label);

        groupSelected = groupPosition;
        DependentAttributeData attribute = childAttribute.getDependentAttributeData();

        childOptionList = attribute.getOptionsList(item);

        adapter = new RadioOptionsAdapter(getActivity(), childOptionList);
        listView.setAdapter(adapter);
        // A parent with no dependent options can be submitted straight away, so Done is enabled.
        if (adapter.getCount() == 0) {
            setDoneEnabled(true);
        }
    }

    private void selectChild(int childPosition) {
        // Marks the radio button at that position in the current adapter and enables Done.
        childSelected = childPosition;
        adapter.setSelectedPosition(childSelected);
        setDoneEnabled(true);
    }

    private void addBreadcrumb(String label) {

        // Each crumb uses this dialog's onClick, whose fallback branch resets to the parent level.
        View bread_crumb = getActivity().getLayoutInflater().inflate(R.layout.filter_list_item_breadcrumb, null);
        TextView title = (TextView) (bread_crumb.findViewById(R.id.title));
        title.setText(label);
        bread_crumb.setOnClickListener(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        breadcrumbContainer.addView(bread_crumb, params);
    }

    private void postSelection(int attributePosition, int groupPosition, int childPosition) {
        EventBus.getDefault().post(new DependentEnumAttributeSelectedEvent(getArguments().getInt("PostViewID"), attributePosition, groupPosition, childPosition));
    }

    private String getTitleText() {
        // Produces "Parent & Child" from both display strings; setupSearch also lowercases this
        // text into the search hint.
        return parentAttribute.getDisplayString() + " & " + childAttribute.getDisplayString();
    }

    /**
     * Tells a parent hit from a child hit in the search results.
     */
    private boolean containsValue(SupportedValue value) {
        for (SupportedValue selector : parentAttribute.getOptionsList()) {
            if (selector.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists search results. Its super list is built from the items in the same order, so a
     * position means the same entry in both.
     */
    public class FilterAdapter extends RadioOptionsAdapter {

        private List<FilterItem> items;
        private LayoutInflater inflater;
        private Set<String> highlightedLabels;

        public FilterAdapter(Context context, List<FilterItem> items, Set<String> highlightedLabels) {
            super(context, extractValues(items));
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null set is treated as having no highlighted labels.
            this.highlightedLabels = highlightedLabels != null ? highlightedLabels : Collections.<String>emptySet();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;

            // Rows are recycled with the ViewHolder kept in the view's tag, so each bind must set
            // both the title and the subtitle state.
            if (convertView == null) {
                view = inflater.inflate(R.layout.filter_list_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            holder.bindTitle(getSupportedValue(position));
            holder.bindSubtitle(items.get(position), highlightedLabels.contains(getSupportedValue(position).localizedLabel));

            return view;
        }

        public SupportedValue getParentValue(int position) {
            FilterItem item = items.get(position);
            // Top-level results have a null parent value.
            return item == null ? null : item.parentValue;
        }
    }

    private class ViewHolder {
        protected TextView titleView;
        protected TextView subtitleView;
        protected RadioButton radioButton;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title);
            subtitleView = (TextView) view.findViewById(com.ebay.vivanuncios.mx.R.id.subtitle);
            radioButton = (RadioButton) view.findViewById(R.id.radioButton);
        }

        public void bindTitle(SupportedValue value) {
            titleView.setText(value.localizedLabel);
        }

        public void bindSubtitle(FilterItem item, boolean isDuplicate) {
            // The parent label is shown only for duplicated child labels; otherwise the subtitle
            // is hidden, so a recycled row does not keep stale text.
            if (isDuplicate && item.parentValue != null) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(item.parentValue.localizedLabel);
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }
    }

    private class FilterItem {

        /**
         * parentValue is null when value is itself a top-level option.
         */
        private SupportedValue value;
        private SupportedValue parentValue;

        public FilterItem(SupportedValue value, SupportedValue parent) {
            this.value = value;
            this.parentValue = parent;
        }
    }

    /**
     * Keeps the items' order, so adapter positions line up with the FilterItem list.
     */
    static List<SupportedValue> extractValues(List<FilterItem> items) {
        List<SupportedValue> values = new ArrayList<>();
        for (FilterItem item : items) {
            values.add(item.value);
        }
        return values;
    }
}
