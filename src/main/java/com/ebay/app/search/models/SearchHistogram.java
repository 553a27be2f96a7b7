package com.ebay.app.search.models;

import java.util.HashMap;
import java.util.Map;

/**
 * The number of ads of a search in each category, by category id. Counts that are not numbers
 * are left out.
 */
public class SearchHistogram {

    private final Map<String, Integer> map = new HashMap<>();

    public SearchHistogram(Map<String, String> histogram) {
        if (histogram != null) {
            for (Map.Entry<String, String> entry : histogram.entrySet()) {
                try {
                    map.put(entry.getKey(), Integer.parseInt(entry.getValue().trim()));
                } catch (NumberFormatException | NullPointerException e) {
                    // not a count
                }
            }
        }
    }

    public Map<String, Integer> getMap() {
        return map;
    }
}
