package com.ebay.app.common.fragments.dialogs;

import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * A generic class which provides the functionality for filtering a list of items within a ListView.
 * Subclasses inherit BaseAdapter and implement their getView method.
 */
public abstract class FilterableListAdapter<T> extends BaseAdapter implements Filterable {

    public interface ItemMatcher<T> {
        /**
         * Determines if an item in a list should be kept or not.
         * Used in conjunction with a filter's user defined string.
         *
         * @return true if a list item matches the constraint, else false
         */
        public boolean matches(T item, CharSequence constraint);
    }

    /**
     * items holds every entry and this class does not change it after construction; filteredItems
     * holds what is currently shown. Both are copies, so later changes to the caller's list do not
     * reach the adapter.
     */
    protected List<T> items = new ArrayList<T>();
    protected List<T> filteredItems = new ArrayList<T>();
    private ItemFilter filter;
    private ItemMatcher matcher;

    public FilterableListAdapter(List<T> initialItems, ItemMatcher<T> matcher) {
        items.addAll(initialItems);
        filteredItems.addAll(initialItems);
        filter = new ItemFilter();
        this.matcher = matcher;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android runs this on a worker thread. It only reads items; filteredItems is replaced
            // later in publishResults on the main thread.
            FilterResults results = new FilterResults();
            List<T> matched = new ArrayList<T>();

            for (T item : items) {
                // Whether an empty constraint keeps everything is up to the matcher.
                if (matcher.matches(item, constraint)) {
                    matched.add(item);
                }
            }

            results.count = matched.size();
            results.values = matched;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredItems = (List<T>) results.values;
            notifyDataSetChanged();
        }
    }
}
