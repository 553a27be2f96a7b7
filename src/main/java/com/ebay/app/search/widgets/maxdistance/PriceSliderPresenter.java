/*
 * Converts between a slider position on a 0–1000 progress scale and the seven fixed price steps in
 * SliderView. A drag goes through onSliderProgress, which snaps the position to the nearest step
 * and reports that step's price. A price set from outside goes through onPriceChanged, which
 * places the slider by linear interpolation between neighbouring steps, so it can land between
 * snap points.
 */
package com.ebay.app.search.widgets.maxdistance;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PriceSliderPresenter {
    private SliderView view;

    public interface SliderView {
        List<Integer> priceSteps = Collections.unmodifiableList(Arrays.asList(0, 5, 10, 25, 50, 100, 200));
        void setProgress(int progress);
        void showPrice(int price);
    }

    public PriceSliderPresenter(SliderView view){
        this.view = view;
    }

    public void onSliderProgress(int progress){
        int index = progressToIndex(progress);
        // Writes the snapped position back: progress 400 rounds to index 2, becomes 333 and shows
        // price 10.
        applyProgress(index);
        view.showPrice(indexToPrice(index));
    }

    public void onPriceChanged(double price){
        view.setProgress(priceToProgress(price));
    }

    private void applyProgress(int index){
        view.setProgress((int)(((double)index/6d)*1000d));
    }

    /**
     * Map progress value (0, 1000) to an index value from 0 to 6
     */
    private int progressToIndex(int progress){
        // Assumes progress within 0–1000, giving indexes 0–6; 583 gives 3.498, which rounds to 3.
        return (int)Math.round(((double)progress/1000d)*6d);
    }

    /**
     * Get the price at the current index
     */
    private int indexToPrice(int index){
        return SliderView.priceSteps.get(index);
    }

    /**
     * Get the progress for a given price
     */
    private int priceToProgress(double price){
        List<Integer> indicies = SliderView.priceSteps;
        int index = 0;
        // Prices at or above the top step pin the slider at 999 rather than 1000.
        if(price >= indicies.get(6))
            return 999;

        // Picks the highest step strictly below the price, so a price of 5 or less keeps index 0;
        // the step above it is then index+1.
        for(int i = 6; i > 0; i--){
            if(price > indicies.get(i)) {
                index = i;
                break;
            }
        }
        double lower = Math.floor(((double)index/6d)*1000d);
        double lowerPrice = indicies.get(index);
        index++;
        double upper = Math.floor(((index)/6d)*1000d);
        double upperPrice = indicies.get(index);
        // Price 30 lies between 25 (progress 500) and 50 (progress 666), giving 500 + 166 × 5/25 =
        // 533.
        return (int)(lower + (upper-lower)*((price-lowerPrice)/(upperPrice-lowerPrice)));
    }
}
