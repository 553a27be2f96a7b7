/*
 * Shows a car-type widget as a card with a title, a grid of attribute values and a view-all link
 * carrying a listing count. A HistogramPresenter, created with the holder, supplies the data. bind
 * stores the widget and passes it to the presenter. The presenter then calls showTitle,
 * showViewAllCount and showGrid; the last two post their work onto the view's queue so it runs on
 * the UI thread. Tapping view-all asks the presenter to launch the search.
 */
package com.ebay.app.search.browse.holders;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.search.browse.landing.AttributeGridAdapter;
import com.ebay.app.search.browse.histogram.HistogramPresenter;
import com.ebay.app.search.browse.widgets.CarTypeWidget;

import java.text.NumberFormat;

/**
 * View holder for an attribute values grid with a view-all link.
 */
public class AttributesViewHolder extends BrowseViewHolder<CarTypeWidget> implements HistogramPresenter.HistogramView {

    private GridView attributeGrid;
    private TextView titleView;
    private View progressBar;
    private TextView viewAllView;

    /**
     * Read by the grid runnable when it runs, so the grid is built from the most recently bound
     * widget.
     */
    private CarTypeWidget attributes;
    private HistogramPresenter presenter;

    public AttributesViewHolder(View convertView) {
        super(convertView);
        attributeGrid = (GridView) convertView.findViewById(R.id.browse_attribute_container);
        titleView = (TextView) convertView.findViewById(R.id.browse_attribute_value_title);
        progressBar = convertView.findViewById(R.id.progress_bar);
        viewAllView = (TextView) convertView.findViewById(R.id.view_all);
        viewAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // presenter is assigned at the end of the constructor, and clicks can only arrive
                // after construction has finished.
                presenter.launchSearch();
            }
        });

        presenter = new HistogramPresenter(this);
    }

    @Override
    public void bind(CarTypeWidget attributes) {
        this.attributes = attributes;
        presenter.load(attributes);
    }

    @Override
    public void showTitle(int resource) {
        titleView.setText(getResources().getString(resource));
    }

    @Override
    public void showViewAllCount(final int count) {
        // Posted because the count may come from a cache callback; for example, 12345 is formatted
        // with the default locale's grouping, such as 12,345 in a US locale.
        viewAllView.post(new Runnable() {
            @Override
            public void run() {
                viewAllView.setText(getResources().getString(R.string.ViewAllListings, NumberFormat.getInstance().format(count)));
            }
        });
    }

    @Override
    public void showGrid() {
        attributeGrid.post(new Runnable() {
            @Override
            public void run() {
                // Swaps the progress bar for the grid and builds a fresh adapter from the stored
                // widget's make, title and models on every call.
                progressBar.setVisibility(View.GONE);
                attributeGrid.setVisibility(View.VISIBLE);

                AttributeGridAdapter adapter = new AttributeGridAdapter(getContext(),
                        attributes.getMake(), attributes.getTitle(), attributes.getModels());
                attributeGrid.setAdapter(adapter);
            }
        });
    }
}
