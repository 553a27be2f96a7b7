/*
 * Base dialog for walking down a tree of items, such as categories or locations, and confirming
 * one node. currentId holds the node being viewed. Each refreshBreadcrumb call rebuilds a header
 * chain of rows from the root down to that node, loads its children into the list, and enables
 * Done when isSelectionValid accepts the node. Subclasses supply the tree lookups (findItem,
 * loadChildren, getParentId, isLeaf, isExpandable) and receive the final choice through
 * onSelectionChanged. One of the setFilterArguments variants must run before the dialog is
 * created; currentId and locationLimit are then kept across recreation through saved state.
 */
package com.ebay.app.common.fragments.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.ebay.app.R;
import com.ebay.app.common.models.HierarchicalItem;
import com.ebay.app.common.models.Suggestion;
import com.ebay.app.common.utils.ViewUtils;
import com.ebay.app.search.views.marker.LocationIndexer;
import com.ebay.core.logging.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class HierarchicalFilterDialog<T extends HierarchicalItem<T>> extends BaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Starts as the rootId argument, changes on every refreshBreadcrumb, and is handed to
     * onSelectionChanged when Done is pressed.
     */
    protected String currentId;
    protected ListView listView;
    /**
     * Replaced with a fresh adapter each time updateList shows items.
     */
    protected HierarchicalFilterDialog<T>.ItemAdapter itemAdapter;
    /**
     * Lives inside the list header container, so it scrolls together with the main list.
     */
    protected ListView extraListView;
    protected View rootView;
    /**
     * Read only in onCreateView, so it must be set before the view is created to be shown.
     */
    protected String errorMessage;
    /**
     * Added once as the ListView header; headerViews inside it holds the breadcrumb rows, which
     * are removed and rebuilt on every navigation.
     */
    private ViewGroup headerContainer;
    private ViewGroup headerViews;
    private LinearLayout extraHeader;
    private Button doneButton;
    private TextView filterTitle;
    private LinearLayout extraContentBar;
    private ProgressBar extraProgressBar;
    private TextView extraFilterTitle;
    protected RadioButton gpsRadio;

    /**
     * -1 means no depth limit; otherwise items are compared against it by tree depth in
     * filterByDepth.
     */
    protected int locationLimit=-1;

    // Resource id of the dialog title.
    protected abstract int getTitleResId();

    // Whether rows show a child count.
    protected abstract boolean showChildCount();

    // Check if the title button is shown in the header.
    protected abstract boolean hasTitleButton();

    /**
     * Combined with the mustBeLeaf argument in isSelectionValid to decide whether Done is enabled.
     */
    protected abstract boolean isLeaf(final String id);

    // Returns the parent id of the item with the given id.
    protected abstract String getParentId(final String id);

    /**
     * Called for both the title button and the GPS radio, whichever one is shown.
     */
    protected abstract void onTitleButtonClicked();

    public String getSelectionError() {
        return null;
    }

    protected abstract int getFilterTitleResId();

    protected abstract int getExtraTitleResId();

    /**
     * Decides whether a breadcrumb row gets a click listener and can be used to navigate back up.
     */
    protected abstract boolean isExpandable(final String id);

    /**
     * Called only when showChildCount returns true.
     */
    protected abstract String getChildCountText(final String id);

    // Override if you want to support suggestions
    public List<Suggestion> getSuggestions() {
        return null;
    }

    /*
     * Override this to report that a node has reached the
     * location limit; its children are then not listed
     * and it counts as a valid selection.
     */
    protected boolean isLocationLimitExceeded(final String nodeId) {
        return false;
    }

    /**
     * Returning null ends the breadcrumb chain, and no rows are built for that node or its
     * ancestors.
     */
    protected abstract T findItem(final String id);

    /**
     * May return null, in which case updateList hides the list.
     */
    protected abstract List<T> loadChildren(final String id);

    /*
     * Override this to indicate whether the dialog
     * offers GPS-based location detection.
     */
    protected boolean hasGpsRadio() {
        return false;
    }

    /**
     * Cached in each row's tag; itemId is how click handlers learn which node a row stands for.
     */
    private class ItemViewHolder {
        protected TextView titleView;
        protected TextView subtitleView;
        protected TextView childCountView;
        protected RadioButton radioView;
        protected ImageView iconView;
        private String itemId;

        public ItemViewHolder(View view) {
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            childCountView = view.findViewById(R.id.child_count);
            iconView = view.findViewById(R.id.icon);
            radioView = view.findViewById(R.id.radioButton);
        }

        public void bindItem(HierarchicalItem item) {
            String title = item.getName();
            String subtitle = item.getIdName();
            ViewUtils.setNameIdText(titleView, title, subtitle);
            itemId = item.getId();
            if (showChildCount()) {
                childCountView.setText(getChildCountText(itemId));
            } else {
                childCountView.setVisibility(View.GONE);
            }

        }

        /**
         * The parent's name appears under the title only for positions marked as selected and only
         * when a parent exists.
         */
        public void bindSubtitle(HierarchicalItem item, boolean selected) {
            if (selected && item.getParent() != null) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(item.getParent().getName());
            } else {
                subtitleView.setVisibility(View.GONE);
            }
        }

        /**
         * TextUtils.equals treats two nulls as equal, so a row with no id is checked when
         * currentId is also null.
         */
        public void setChecked(String selectedId) {
            if (TextUtils.equals(selectedId,this.itemId)) {
                radioView.setChecked(true);
            } else {
                radioView.setChecked(false);
            }
        }

    }

    public class ItemAdapter extends ArrayAdapter<T> {

        private LayoutInflater inflater;
        private Set<Integer> selectedPositions;

        /**
         * The resource id is -1 because getView inflates filter_list_item itself and never uses
         * ArrayAdapter's own inflation.
         */
        public ItemAdapter(Context context, List<T> objects, Set<Integer> selectedIndices) {
            super(context, -1, objects);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // positions whose items show their parent's name as subtitle
            selectedPositions = selectedIndices == null ? Collections.<Integer>emptySet() : selectedIndices;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ItemViewHolder holder;

            // A recycled convertView already carries its holder in the tag, so inflating and
            // looking up views happen once per row view.
            if (convertView == null) {
                view = inflater.inflate(R.layout.filter_list_item, parent, false);
                holder = new ItemViewHolder(view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemViewHolder) view.getTag();
            }

            holder.bindItem((HierarchicalItem) getItem(position));
            holder.bindSubtitle((HierarchicalItem) getItem(position), selectedPositions.contains(position));
            // A row is checked only when its id equals currentId.
            holder.setChecked(currentId);
            return view;
        }

    }

    /*
     * Argument and state key for the location depth limit;
     * -1 means no limit.
     */
    protected static final String LOCATION_LIMIT = "locationLimit";

    /**
     * Uses no depth limit (-1).
     */
    public void setFilterArguments(final String rootId, final boolean mustBeLeaf, final String listenerTag) {
        setFilterArgumentsWithFlag(rootId, mustBeLeaf, listenerTag, false);
    }

    public void setFilterArgumentsWithFlag(final String rootId,
                                           final boolean mustBeLeaf,
                                           final String listenerTag,
                                           final boolean allowFromAdList) {
        setFilterArgumentsWithLimit(rootId, mustBeLeaf, listenerTag, allowFromAdList, -1);
    }


    /**
     * Replaces any earlier arguments bundle, and must run before onCreate, which reads rootId and
     * the limit from it.
     */
    public void setFilterArgumentsWithLimit(final String rootId,
                                            final boolean mustBeLeaf,
                                            final String listenerTag,
                                            final boolean allowFromAdList,
                                            final int locationLimit) {
        Bundle args = new Bundle();
        args.putString("rootId", rootId);
        args.putBoolean("mustBeLeaf", mustBeLeaf);
        args.putString("listenerTag", listenerTag);
        args.putInt(LOCATION_LIMIT, locationLimit);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence, so the node the user had navigated to survives recreation
        // instead of resetting to rootId.
        if (savedInstanceState != null) {
            currentId = savedInstanceState.getString("currentId");
            locationLimit = savedInstanceState.getInt(LOCATION_LIMIT);
        } else {
            Bundle arguments = getArguments();
            currentId = arguments.getString("rootId");
            locationLimit = arguments.getInt(LOCATION_LIMIT);
        }

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ClassifiedsDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.filter_dialog, container, false);
        listView = rootView.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // Inflated against listView for its layout params but not attached here; updateList adds
        // it as the list header.
        headerContainer = (ViewGroup) inflater.inflate(R.layout.filter_dialog_headers_container, listView, false);
        headerViews = headerContainer.findViewById(R.id.header_views);

        doneButton = rootView.findViewById(R.id.done);
        doneButton.setOnClickListener(this);
        doneButton.setAllCaps(true);

        Button cancelButton = rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        cancelButton.setAllCaps(true);

        extraHeader = headerContainer.findViewById(R.id.header_extra);
        RelativeLayout filterTitleLayout = headerContainer.findViewById(R.id.filter_title);
        filterTitle = filterTitleLayout.findViewById(R.id.title);

        extraContentBar = headerContainer.findViewById(R.id.extra_content_bar_layout);
        extraProgressBar = headerContainer.findViewById(R.id.extra_content_bar);
        RelativeLayout extraFilterTitleLayout = headerContainer.findViewById(R.id.extra_filter_title);
        extraFilterTitle = extraFilterTitleLayout.findViewById(R.id.title);
        extraListView = headerContainer.findViewById(R.id.extra_list);

        View titleButtonLayout = rootView.findViewById(R.id.title_button);

        gpsRadio = rootView.findViewById(R.id.location_search_gps);

        // The GPS radio and the title button are never shown together; GPS wins when both are
        // offered, and both route to onTitleButtonClicked.
        if (hasGpsRadio()) {
            gpsRadio.setOnClickListener(this);
            titleButtonLayout.setVisibility(View.GONE);
        } else if (hasTitleButton()) {
            rootView.findViewById(R.id.title_button).setOnClickListener(this);
            gpsRadio.setVisibility(View.GONE);
        } else {
            titleButtonLayout.setVisibility(View.GONE);
            gpsRadio.setVisibility(View.GONE);
        }

        TextView titleText = rootView.findViewById(R.id.title);
        titleText.setText(getTitleResId());

        TextView selectionErrorText = rootView.findViewById(R.id.selectionError);
        boolean hasErrorMessage = !StringUtils.isBlank(errorMessage);

        if (hasErrorMessage) {
            selectionErrorText.setText(errorMessage);
        }

        selectionErrorText.setVisibility(hasErrorMessage ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentId", currentId);
        outState.putInt(LOCATION_LIMIT, locationLimit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The breadcrumbs and children are loaded on every resume, including the first display, so
        // nothing is shown until onResume runs.
        refreshBreadcrumb(currentId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FragmentManager manager = getFragmentManager();
        boolean mustBeLeaf = getArguments().getBoolean("mustBeLeaf");
        String listenerTag = getArguments().getString("listenerTag");
        super.onConfigurationChanged(newConfig);

        // re-create whichever filter dialog is currently showing
        HierarchicalFilterDialog categoryFilterDialog = (HierarchicalFilterDialog) manager.findFragmentByTag(CategoryFilterDialog.class.getName());
        // The category dialog is looked for first and then the location dialog; each replacement
        // receives currentId, mustBeLeaf and listenerTag. If neither tag is found, an
        // IllegalArgumentException is thrown, and an IllegalStateException during the swap is only
        // logged.
        if (categoryFilterDialog != null) {
            try {
                // First dismiss the old dialog
                categoryFilterDialog.dismissAllowingStateLoss();
                // Then show a new one with the same state
                CategoryFilterDialog newDialog = (CategoryFilterDialog) CategoryFilterDialog.newBuilder()
                        .withCategoryId(currentId)
                        .withMustBeLeaf(mustBeLeaf)
                        .withListKey(listenerTag)
                        .withSelectedId(getSelectionError())
                        .withSuggestions(getSuggestions())
                        .build();
                newDialog.showDialog(getActivity(), manager, CategoryFilterDialog.class.getName());
            } catch (IllegalStateException ise) {
                Log.e(getClass().getSimpleName(), "Problem rotating CategoryFilter dialog.", ise);
            }
        } else {
            HierarchicalFilterDialog locationFilterDialog = (HierarchicalFilterDialog) manager.findFragmentByTag(LocationFilterDialog.class.getName());
            if (locationFilterDialog != null) {
                try {

                    locationFilterDialog.dismissAllowingStateLoss();
                    LocationFilterDialog.newBuilder().setLocationId(currentId)
                            .setIncludeAncestors(mustBeLeaf)
                            .setListenerTag(listenerTag)
                            .build()
                            .show(getActivity(), manager, LocationFilterDialog.class.getName());
                } catch (IllegalStateException ise) {
                    Log.e(getClass().getSimpleName(), "Problem rotating LocationFilter dialog.", ise);

                }
            } else {
                throw new IllegalArgumentException("Config changed for unrecognized FilterDialog subclass");
            }
        }
    }

    @Override
    public void show(Activity activity, FragmentManager fm, String tag) {
        // Running pending transactions attaches the dialog before show returns; this is skipped
        // when the manager is null or destroyed.
        super.show(activity, fm, tag);
        if (fm != null && !fm.isDestroyed()) {
            fm.executePendingTransactions();
        }
    }

    @Override
    public void onClick(View v) {
        // Listeners here are set only on Done, Cancel, the GPS radio, the title button and
        // expandable breadcrumb rows, so the final branch handles breadcrumb rows.
        if (v.getId() == R.id.done) {
            onSelectionChanged(currentId);
            dismiss();
        } else if (v.getId() == R.id.cancel) {
            dismiss();
        } else if ((v.getId() == R.id.location_search_gps) || (v.getId() == R.id.title_button)) {
            onTitleButtonClicked();
        } else {
            onRowClicked(v);
        }
    }

    protected void onRowClicked(View v) {
        // Navigates back to the node whose holder is stored in the clicked breadcrumb row.
        refreshBreadcrumb(((ItemViewHolder) v.getTag()).itemId);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows of the main list that carry a holder with an id navigate. The header container
        // has no such tag, and clicks from other lists fail the id check.
        if (parent.getId() == R.id.list && view.getTag() != null && ((ItemViewHolder) view.getTag()).itemId != null) {
            refreshBreadcrumb(((ItemViewHolder) view.getTag()).itemId);
        }
    }

    /**
     * currentId is set first because updateList and refreshUi read the field rather than the
     * parameter. Header rows are rebuilt before the children are shown, and the Done state is
     * updated last.
     */
    protected void refreshBreadcrumb(final String newId) {
        currentId = newId;
        List<ViewWithLayoutParams> breadcrumbs = buildBreadcrumbs(newId, true);
        List<T> children = loadChildren(newId);
        headerViews.removeAllViews();

        for (ViewWithLayoutParams row : breadcrumbs) {
            addBreadcrumbView(row);
        }

        showItems(children);
        refreshUi();
    }

    private void addBreadcrumbView(ViewWithLayoutParams row) {
        headerViews.addView(row.getView(), row.getLayoutParams());
    }

    /**
     * Keeps items whose depth is strictly below locationLimit. For example, with a limit of 3,
     * depths 0 to 2 stay and depth 3 is dropped. With the default -1, an item passes only if its
     * depth is below -1.
     */
    protected List<T> filterByDepth(List<T> hierarchicalEbayLocations) {
        List<T> filtered = new ArrayList<>();

        for (T hierarchicalItem : hierarchicalEbayLocations) {
            if (hierarchicalItem.getTreeDepth() < locationLimit) {
                filtered.add(hierarchicalItem);
            }
        }

        return filtered;
    }

    /**
     * The row is appended after the existing breadcrumbs and is removed by the next
     * refreshBreadcrumb.
     */
    protected void showNoResults() {
        View noResults = getActivity().getLayoutInflater().inflate(R.layout.filter_list_item_no_results, null);
        TextView title = noResults.findViewById(R.id.title);
        title.setText(R.string.NoResults);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        addBreadcrumbView(new ViewWithLayoutParams(noResults, layoutParams));
    }

    protected void clearHeaderViews() {
        headerViews.removeAllViews();
    }

    /**
     * Sets a fixed height on the extra list, since it sits inside the scrolling header.
     */
    protected void showAdapter(BaseAdapter adapter) {
        if (extraListView != null) {

            extraListView.setAdapter(adapter);
            adjustListHeight(extraListView);
        }
    }

    /**
     * LocationIndexer picks the positions that show their parent's name. Passing true skips the
     * location-limit check in updateList.
     */
    protected void showSelectable(List<T> items) {
        LocationIndexer indexer = new LocationIndexer();
        Set<Integer> selectablePositions = indexer.indexPositions(items);

        updateList(items, selectablePositions, true);
    }

    protected void showItems(List<T> items) {
        updateList(items, Collections.<Integer>emptySet(), false);
    }

    /**
     * @param items             model objects to be rendered in this list
     * @param selectedPositions positions in {@param items} whose items should show their parent's name as subtitle
     */
    private void updateList(List<T> items, Set<Integer> selectedPositions, boolean fromJV) {
        // prevent the double adding of header views if the locations have already been loaded
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerContainer);
        }

        // When a limit is set and the current node has reached it, the list is emptied instead of
        // listing children, except for the showSelectable path. A null items list hides the list
        // entirely.
        if ((locationLimit != -1) && isLocationLimitExceeded(currentId) && !fromJV) {
            listView.setAdapter(null);
        } else if (items != null) {

            listView.setVisibility(View.VISIBLE);
            itemAdapter = new HierarchicalFilterDialog.ItemAdapter(getActivity(), items, selectedPositions);
            listView.setAdapter(itemAdapter);

        } else {
            listView.setVisibility(View.GONE);
        }
    }

    protected abstract void onSelectionChanged(String selectionId);

    /**
     * Done reflects isSelectionValid for the node currently shown.
     */
    private void updateDoneButton() {
        doneButton.setEnabled(isSelectionValid(currentId));
    }

    protected void refreshUi() {
        runOnUiThread(() -> {
            updateDoneButton();

        });
    }

    /*
     * Creates header views for the breadcrumb list.
     */
    private List<ViewWithLayoutParams> buildBreadcrumbs(String startId, boolean isLast) {
        // The method recurses up through getParentId until it reaches a null id, then appends on
        // the way back, so the list runs root first. For Country > State > City viewed at City, it
        // returns rows for Country, State and City in that order. Only City (isLast) may use the
        // selected layout. A detached fragment or an unknown id yields an empty list.
        if (startId == null) {
            return new LinkedList<ViewWithLayoutParams>();
        }

        Activity activity = getActivity();

        if (activity == null) {
            return new LinkedList<ViewWithLayoutParams>();
        }

        T item = findItem(startId);

        if (item != null) {
            String itemId = item.getId();
            List<ViewWithLayoutParams> list = buildBreadcrumbs(getParentId(itemId), false);

            boolean itemClickable = isExpandable(itemId);
            // This value matters only for the last row, where it picks the highlighted layout.
            boolean selectable = isSelectionValid(startId);
            int layoutResId = (isLast && selectable) ? R.layout.filter_list_item_selected : R.layout.filter_list_item_breadcrumb;

            View view = activity.getLayoutInflater().inflate(layoutResId, null);
            ItemViewHolder rowViewHolder = new ItemViewHolder(view);
            rowViewHolder.bindItem(item);
            view.setTag(rowViewHolder);

            if (itemClickable) { // expandable items can be clicked to descend into them
                view.setOnClickListener(this);
            }

            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            list.add(new ViewWithLayoutParams(view, layoutParams));
            return list;
        } else {
            return new LinkedList<>();
        }
    }

    /**
     * With mustBeLeaf false, every node is valid. With mustBeLeaf true, a node is valid when
     * isLeaf returns false, or when a limit is set and isLocationLimitExceeded reports the node.
     * For example, if mustBeLeaf is true, isLeaf is true and there is no limit, the node is
     * invalid.
     */
    protected boolean isSelectionValid(String currentId) {
        boolean mustBeLeaf = getArguments().getBoolean("mustBeLeaf");
        boolean isLeaf = isLeaf(currentId);
        int limit = locationLimit;
        boolean selectionValid = !mustBeLeaf || !isLeaf || ((limit != -1) && isLocationLimitExceeded(currentId));
        return selectionValid;
    }

    /**
     * Shows the extra section with its progress bar running; hideExtraProgress hides the progress
     * bar and its bar layout.
     */
    public void showExtraContent() {
        extraHeader.setVisibility(View.VISIBLE);
        extraProgressBar.setVisibility(View.VISIBLE);
        extraContentBar.setVisibility(View.VISIBLE);
        filterTitle.setText(getFilterTitleResId());
        extraFilterTitle.setText(getExtraTitleResId());
        extraListView.setOnItemClickListener(this);
    }

    public void hideExtraProgress() {
        extraProgressBar.setVisibility(View.GONE);
        extraContentBar.setVisibility(View.GONE);
    }

    public void hideExtraHeader() {
        extraHeader.setVisibility(View.GONE);
    }

    /**
     * Sets a fixed height of one dimension-sized row per adapter item. For example, 48 px rows
     * times 4 items gives 192 px. A null or empty adapter leaves the height untouched.
     */
    public void adjustListHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        Resources r = listView.getContext().getResources();
        final int SUGGESTED_ROW_PIXELS = r.getDimensionPixelSize(R.dimen.suggested_category_size_hack);

        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        lp.height = SUGGESTED_ROW_PIXELS * adapter.getCount();
    }

}
