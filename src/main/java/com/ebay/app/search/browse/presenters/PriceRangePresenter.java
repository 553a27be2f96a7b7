/*
 * Maps a slider of integer steps to prices for a category price filter, showing a range label and
 * building price-range search parameters. initialize sets the step count and the default
 * selection, updateRange refreshes the label as the thumbs move, and applyFilter turns the
 * selected steps back into min and max prices. At the top step the label gains a trailing "+" and
 * max is sent as -1.
 */
package com.ebay.app.search.browse.presenters;

import com.ebay.app.common.location.LocationManager;
import com.ebay.app.common.utils.PriceFormatter;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.models.SearchParametersFactory;

import java.util.ArrayList;

public class PriceRangePresenter {
    public interface PriceRangeView {
        void setRange(int min, int max);
        void setRangeText(String text);
        void setMinSelected(int min);
        void setMaxSelected(int max);
        void applyParameters(SearchParameters parameters);

        String getCategoryId();
        int getMinPrice();
        int getMaxPrice();

        int getMinValue();
        int getMaxValue();

        int getMinSelectedValue();
        int getMaxSelectedValue();
    }

    private PriceRangeView view;

    public PriceRangePresenter(PriceRangeView view) {
        this.view = view;
    }

    public void initialize(int defaultMinPrice, int defaultMaxPrice, int maxPrice, int interval) {
        // Step count plus one extra top step. Example: defaultMinPrice 0, maxPrice 1000, interval
        // 100 gives 1000 / 100 + 1 = 11, so the slider runs from 0 to 11.
        int range = (maxPrice - defaultMinPrice) / interval + 1;

        view.setRange(0, range);
        view.setMinSelected(0);
        // Approximate the default value
        int defaultValue = (int) (((float) defaultMaxPrice / (float) maxPrice) * (float) range);
        // Example: defaultMaxPrice 500, maxPrice 1000, range 11 gives 0.5 * 11 = 5.5, truncated to
        // 5.
        view.setMaxSelected(defaultValue);

        // Uses the default positions directly for the label, not values read back from the view.
        updateRange(0, defaultValue);
    }


    private String formatRangeLabel(int min, int max) {
        return PriceFormatter.getPriceRangeLabel("PRICE_RANGE", min, max, new ArrayList<>());

    }

    public void updateRange(int min, int max) {
        // With the max thumb at the top step, the label uses the price one step below and appends
        // "+".
        String text = max == view.getMaxValue() ?
                formatRangeLabel(valueToPrice(min), valueToPrice(max - 1)) + "+" :
                formatRangeLabel(valueToPrice(min), valueToPrice(max));
        view.setRangeText(text);
    }

    private int valueToPrice(int value) {
        // Steps from the min value to one below the max value, so the top step is left out.
        // Example: values 0 to 11, prices 0 to 1000: range 10, so step 5 maps to 0.5 * 1000 + 0 =
        // 500 and step 10 to 1000.
        int range = view.getMaxValue() - view.getMinValue() - 1;
        int priceRange =  view.getMaxPrice() - view.getMinPrice();

        return (int) (((float) value / (float) range) * (float) priceRange) + view.getMinPrice();
    }

    private SearchParameters buildParameters(int min, int max) {
        // Fresh builder: only category, the price bounds, the PRICE_RANGE type and the selected
        // locations are set.
        return new SearchParametersFactory.Builder()
                .setCategoryId(view.getCategoryId())
                .setMinPrice(min)
                .setMaxPrice(max)
                .setPriceType("PRICE_RANGE")
                .setLocationIds(LocationManager.getOrCreateInstance().getSelectedLocationIds())
                .build();
    }

    public void applyFilter() {
        int min = valueToPrice(view.getMinSelectedValue());
        // At the top step max is sent as -1 instead of a price, matching the "+" label.
        int max = view.getMaxSelectedValue() == view.getMaxValue() ? -1 : valueToPrice(view.getMaxSelectedValue());
        view.applyParameters(buildParameters(min, max));
    }
}
