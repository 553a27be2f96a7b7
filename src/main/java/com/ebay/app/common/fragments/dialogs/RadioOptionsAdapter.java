/*
 * Adapts a filterable list of SupportedValue entries into radio-button rows, checking the row
 * whose position equals selectedPosition. Positions throughout refer to the filtered list, and
 * indexInOriginal maps them back to the unfiltered list.
 */
package com.ebay.app.common.fragments.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.models.ad.SupportedValue;
import com.ebay.app.common.utils.ViewUtils;

import java.util.List;

public class RadioOptionsAdapter extends FilterableListAdapter<SupportedValue> {

    protected LayoutInflater inflater;
    /**
     * -1 means no row is checked. It is compared against filtered positions in getView.
     */
    protected int selectedPosition = -1;

    public RadioOptionsAdapter(Context context, List<SupportedValue> values) {
        super(values, new SupportedValueFilter());
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw value, not the SupportedValue; getSupportedValue gives the whole entry.
        return filteredItems.get(position).value;
    }

    public SupportedValue getSupportedValue(int position) {
        return filteredItems.get(position);
    }

    public Object getLabel(int position) {
        return filteredItems.get(position).localizedLabel;
    }

    public int indexInOriginal(int position) {
        // Negative positions, such as -1 for no selection, pass through unchanged.
        if (position < 0) {
            return position;
        }

        SupportedValue filteredValue = filteredItems.get(position);
        // A linear scan using equals, so the first equal entry wins. For example, filtered
        // position 0 holding the third original item returns 2.
        int i = 0;
        for (SupportedValue value : items) {
            if (value.equals(filteredValue)) {
                return i;
            }
            i++;
        }

        // Only reached if the filtered value isn't in the original list.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = inflater.inflate(getLayoutResId(), parent, false);
        }

        RadioButton radioButton = (RadioButton)v.findViewById(R.id.booleanRadio);
        radioButton.setChecked(position == selectedPosition);

        TextView labelView = (TextView)v.findViewById(R.id.radioText);

        bindLabel(labelView, position);

        return v;
    }

    protected void bindLabel(TextView labelView, int position) {
        ViewUtils.setNameIdText(labelView, filteredItems.get(position).localizedLabel, filteredItems.get(position).value);
    }

    protected int getLayoutResId() {
        return R.layout.attribute_select_options_list_item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class SupportedValueFilter implements ItemMatcher<SupportedValue> {

        @Override
        public boolean matches(SupportedValue item, CharSequence query) {
            // A case-insensitive substring match on the label, so an empty query matches every
            // item.
            return item.localizedLabel.toLowerCase().contains(query.toString().toLowerCase());
        }

    }
}
