package com.ebay.app.search.views.marker;

import com.ebay.app.common.models.HierarchicalItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the items of a list whose name another item of the list also has (two towns of the same
 * name, say), which must show their parent's name to be told apart.
 */
public class LocationIndexer<T extends HierarchicalItem> {

    /**
     * The names that more than one item has.
     */
    public Set<String> buildDuplicateNameSet(List<? extends T> items) {
        Map<String, Integer> counts = new HashMap<>();
        for (T item : items) {
            String name = item.getName();
            counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
        }
        Set<String> duplicates = new HashSet<>();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (entry.getValue() > 1) {
                duplicates.add(entry.getKey());
            }
        }
        return duplicates;
    }

    /**
     * The positions of the items whose name is not unique in the list.
     */
    public Set<Integer> indexPositions(List<? extends T> items) {
        Set<String> duplicates = buildDuplicateNameSet(items);
        Set<Integer> positions = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            if (duplicates.contains(items.get(i).getName())) {
                positions.add(i);
            }
        }
        return positions;
    }
}
