/*
 * Backs a grid of values for one attribute in one category. Each cell shows the value's localized
 * label from the search metadata cache and an icon from the configured attribute icon provider.
 * Tapping a cell posts a search launch event for the category, filtered to that attribute value
 * and the current location ids. getView reuses inflated cells by keeping an AttributeGridHolder in
 * each view's tag.
 */
package com.ebay.app.search.browse.landing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.config.AppConfig;
import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.utils.DefaultSearchAttributeValueIconProvider;
import com.ebay.app.search.browse.events.SearchLaunchEvent;
import com.ebay.app.search.cache.SearchMetaDataCache;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AttributeGridAdapter extends BaseAdapter {
    private Context context;
    private String categoryId;
    private String attributeName;
    private SearchMetaDataCache metaDataCache;
    /**
     * Kept by reference rather than copied, so later changes to the caller's list show up in
     * getCount and getValue.
     */
    private List<String> values;
    private DefaultSearchAttributeValueIconProvider iconProvider;

    public AttributeGridAdapter(Context context, String categoryId, String attributeName, List<String> values) {
        this.context = context;
        this.categoryId = categoryId;
        this.attributeName = attributeName;
        this.values = values;
        // Both the icon provider and the metadata cache come from singletons and are read once
        // here, not on every bind.
        iconProvider = AppConfig.instanceOf().getAttributeIconProvider();
        metaDataCache = SearchMetaDataCache.getInstance();
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int pos) {
        return getValue(pos);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions rather than values when the list
        // changes.
        return i;
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside 0 to size minus 1.
     */
    public String getValue(final int position) {
        return values.get(position);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttributeGridHolder holder;
        
        // A null convertView means there is no cell to recycle, so one is inflated and its child
        // views are looked up once.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.category_landing_screen_widget_browse_by_attribute_grid_item, 
                                                parent, false);
            
            holder = new AttributeGridHolder();
            
            holder.label = (TextView) convertView.findViewById(R.id.grid_item_label);
            holder.image = (ImageView) convertView.findViewById(R.id.grid_item_image);
            holder.container = convertView.findViewById(R.id.grid_item_container);;
            
            // The scale type is set only at inflation, and recycled cells keep it.
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
            // Storing the holder in the tag lets the else branch reuse the lookups instead of
            // calling findViewById on every bind.
            convertView.setTag(holder);
        } else {
            holder = (AttributeGridHolder)convertView.getTag();
        }
        
        final String value = getValue(position);
        // The raw value is the lookup key together with the category and attribute, and the label
        // shown comes from the cache.
        String label = metaDataCache.getLocalizedLabel(categoryId, this.attributeName, value);
        holder.label.setText(label);
        holder.image.setImageDrawable(iconProvider.getImage(getValue(position)));
        // The listener is replaced on every bind, so a recycled cell searches for its current
        // value, captured in the final local, and not for the value it showed before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(value);
            }
        });
        
        return convertView;
    }
    
    /**
     * Location ids are read when the cell is tapped, not when it is bound, so the search uses the
     * locations current at that moment.
     */
    private void openSearch(String value) {
        SearchParameters params = new SearchParametersFactory.Builder()
                .setCategoryId(categoryId)
                .addAttribute(attributeName, value)
                .setLocationIds(LocationManager.getInstance().getLocationIds())
                .build();
        
        EventBus.getDefault().post(new SearchLaunchEvent(params));
    }

    public class AttributeGridHolder {
        TextView label;
        ImageView image;
        View container;
    }
}
