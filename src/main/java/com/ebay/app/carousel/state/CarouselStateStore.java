/*
 * Process-wide memory of per-carousel state, keyed by the container's position in the outer list:
 * whether the load and paging events were already sent, and the saved scroll position and offset.
 * The container holder writes the scroll values as the user scrolls and reads them back on bind,
 * and the presenter checks the load flag. Missing keys read as false or 0.
 */
package com.ebay.app.carousel.state;

import java.util.HashMap;

public class CarouselStateStore {

    private static CarouselStateStore instance;
    private static final Object lock = new Object();

    /**
     * Only the presence of a key matters in the two Boolean maps; the stored true is never read.
     */
    private HashMap<Integer, Boolean> loadedPositions = new HashMap<>();
    private HashMap<Integer, Boolean> trackedPositions = new HashMap<>();
    private HashMap<Integer, Integer> scrollPositions = new HashMap<>();
    private HashMap<Integer, Integer> scrollOffsets = new HashMap<>();

    private CarouselStateStore() {
    }

    /**
     * Creation is guarded by the lock, so only one instance is made even if several threads call
     * this at once; the maps themselves are not locked.
     */
    public static CarouselStateStore getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new CarouselStateStore();
            }
        }
        return instance;
    }

    public void markLoaded(int adPosition) {
        loadedPositions.put(adPosition, true);
    }

    public boolean isLoaded(int adPosition) {
        return loadedPositions.containsKey(adPosition);
    }

    public void markTracked(int adPosition) {
        trackedPositions.put(adPosition, true);
    }

    public boolean isTracked(int adPosition) {
        return trackedPositions.containsKey(adPosition);
    }

    public void saveScrollPosition(int adPosition, int scrollPosition) {
        scrollPositions.put(adPosition, scrollPosition);
    }

    /**
     * Returns 0 when nothing has been saved, which is the same value a carousel scrolled to its
     * start would store.
     */
    public int getScrollPosition(int adPosition) {
        if (scrollPositions.containsKey(adPosition)) {
            return scrollPositions.get(adPosition);
        } else {
            return 0;
        }
    }

    public void saveScrollOffset(int adPosition, int scrollOffset) {
        scrollOffsets.put(adPosition, scrollOffset);
    }

    public int getScrollOffset(int adPosition) {
        if (scrollOffsets.containsKey(adPosition)) {
            return scrollOffsets.get(adPosition);
        } else {
            return 0;
        }
    }

    /**
     * Drops every flag and scroll value, so every position loads, tracks and scrolls as if it were
     * new.
     */
    public void clear() {
        loadedPositions.clear();
        trackedPositions.clear();
        scrollPositions.clear();
        scrollOffsets.clear();
    }

}
