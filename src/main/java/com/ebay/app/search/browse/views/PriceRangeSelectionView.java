/*
 * A vertical panel lets the user pick a price range on a RangeSeekBar, shows the range as text and
 * launches a search from a button. The view and PriceRangePresenter call each other: seek bar
 * changes and button taps go to the presenter, and the presenter drives the bar and label back
 * through the PriceRangeView methods. setPriceRange must be called first, because until then the
 * stored prices are 0 and the category is null. applyParameters hands the finished
 * SearchParameters to the default EventBus as a SearchLaunchEvent.
 */
package com.ebay.app.search.browse.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ebay.app.R;
import com.ebay.app.common.widgets.RangeSeekBar;
import com.ebay.app.search.browse.events.SearchLaunchEvent;
import com.ebay.app.search.browse.presenters.PriceRangePresenter;
import com.ebay.app.search.models.SearchParameters;

import org.greenrobot.eventbus.EventBus;

/**
 * A view for selection of the price range for filtering search results.
 */
public class PriceRangeSelectionView extends LinearLayout implements RangeSeekBar.OnRangeChangedListener, PriceRangePresenter.PriceRangeView {

    /**
     * Package-private view fields, assigned in init once the layout has been inflated.
     */
    RangeSeekBar seekBar;
    TextView priceLabel;
    Button showResultsButton;

    /**
     * The full price range given to setPriceRange. The seek bar's own bounds, read by getMinValue
     * and getMaxValue, are set separately through setRange.
     */
    private int minPrice;
    private int maxPrice;
    private String categoryId;

    private PriceRangePresenter presenter;

    public PriceRangeSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        // Passing true attaches the inflated children straight to this LinearLayout, so the
        // findViewById lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.price_range_selection_view, this, true);
        priceLabel = findViewById(R.id.price_range);
        showResultsButton = findViewById(R.id.show_results);
        seekBar = findViewById(R.id.price_range_seekbar);
        // Every range change the user makes on the bar reaches onRangeChanged.
        seekBar.setRangeChangedListener(this);
        presenter = new PriceRangePresenter(this);

        showResultsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.applyFilter();
            }
        });
    }

    /**
     * Sets the range of selectable values.
     *
     * @param categoryId      The category applied to the search.
     * @param minPrice        The lowest price of the range.
     * @param minSelectedValue The price selected as the maximum by default (the average price).
     * @param maxPrice        The maximum of the range.
     * @param maxSelectedValue The price step of the seek bar (the increment); it must not be 0.
     */
    public void setPriceRange(String categoryId,
                              int minPrice,
                              int minSelectedValue,
                              int maxPrice,
                              int maxSelectedValue) {
        // The fields are stored before initialize runs, so any presenter call back into
        // getCategoryId, getMinPrice or getMaxPrice during initialization sees the new values.
        this.categoryId = categoryId;
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        // The four ints go to the presenter unchanged and in the same order.
        presenter.initialize(minPrice, minSelectedValue, maxPrice, maxSelectedValue);
    }

    @Override
    public void onRangeChanged(int newMinValue, int newMaxValue) {
        // The presenter works out the label text and selection from the new values.
        presenter.updateRange(newMinValue, newMaxValue);
    }

    @Override
    public void setRange(int startValue, int endValue) {
        // Sets the bar's bounds, not the selected values; the setMinSelected and setMaxSelected
        // calls move the thumbs.
        seekBar.setMinValue(startValue);
        seekBar.setMaxValue(endValue);
    }

    @Override
    public void setMinSelected(int min) {
        seekBar.setMinSelectedValue(min);
    }

    @Override
    public void setMaxSelected(int max) {
        seekBar.setMaxSelectedValue(max);
    }

    @Override
    public void setRangeText(String rangeText) {
        priceLabel.setText(rangeText);
    }

    @Override
    public int getMaxValue() {
        // Reads the bar's current upper bound, unlike getMaxPrice, which returns the stored field.
        return seekBar.getMaxValue();
    }

    @Override
    public int getMinValue() {
        return seekBar.getMinValue();
    }

    @Override
    public int getMaxPrice() {
        return maxPrice;
    }

    @Override
    public int getMinPrice() {
        return minPrice;
    }

    @Override
    public String getCategoryId() {
        return categoryId;
    }

    @Override
    public int getMinSelectedValue() {
        return seekBar.getMinSelectedValue();
    }

    @Override
    public int getMaxSelectedValue() {
        return seekBar.getMaxSelectedValue();
    }

    @Override
    public void applyParameters(SearchParameters searchParameters) {
        // Any subscriber on the default EventBus receives the new search parameters.
        EventBus.getDefault().post(new SearchLaunchEvent(searchParameters));
    }
}
