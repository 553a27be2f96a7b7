/*
 * Hands out numbered placeholder ads before Treebay results exist, and fills them once a search
 * result event arrives. Construction registers the instance on the default EventBus. Its handlers
 * are sticky, so the last posted result or failure reaches it when it registers. nextPlaceholder
 * numbers placeholders from 0 up to a cap of 50. The result handler copies the ids and pictures of
 * the result ads onto the stored placeholders in list order. isReady needs startSearch to have
 * been called and the config to be enabled.
 */
package com.ebay.app.externalPartner;

import com.ebay.app.externalPartner.config.TreebayConfig;
import com.ebay.app.externalPartner.events.TreebaySearchNotLoadedEvent;
import com.ebay.app.externalPartner.events.TreebaySearchResultEvent;
import com.ebay.app.externalPartner.models.TreebayAd;
import com.ebay.app.externalPartner.models.TreebayAdPlaceholder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TreebayPlaceholderManager {

    /**
     * Caps placeholder indexes at 0 through 49.
     */
    private static int maxPlaceholders = 50;
    private static TreebayPlaceholderManager instance;
    /**
     * Kept in hand-out order. The result handler fills placeholders by their position in this
     * list, not by their index.
     */
    private List<TreebayAdPlaceholder> placeholders = new ArrayList<>();
    private TreebayConfig treebayConfig;
    private PlaceholderCounter counter;
    private boolean searchFinished;

    /**
     * Held in a mutable wrapper so that reset and nextPlaceholder can swap in a fresh count.
     */
    private class PlaceholderCounter {
        int count;

        public PlaceholderCounter(int count) {
            this.count = count;
        }
    }

    public static TreebayPlaceholderManager getInstance() {
        if (instance == null) {
            instance = new TreebayPlaceholderManager();
        }
        return instance;
    }

    private TreebayPlaceholderManager() {
        this(new TreebayConfig());
    }

    public TreebayPlaceholderManager(TreebayConfig config) {
        treebayConfig = config;
        counter = newCounter();
        // Every instance, including one built through this public constructor, subscribes to the
        // events.
        EventBus.getDefault().register(this);
    }

    public synchronized void reset() {
        placeholders.clear();
        searchFinished = false;
        counter = newCounter();
    }

    /**
     * Zeroes the count in place while keeping the stored placeholders, and sets the flag that
     * isReady reads.
     */
    public void startSearch() {
        counter.count = 0;
        searchFinished = true;
    }

    public boolean isTreebayEnabled() {
        return treebayConfig.isEnabled();
    }

    private PlaceholderCounter newCounter() {
        return new PlaceholderCounter(0);
    }

    /**
     * Get's the next placeholder
     *
     * @param resetCounter whether the placeholder counter should be reset
     * @return next TreebayPlaceHolder
     */
    public synchronized TreebayAdPlaceholder nextPlaceholder(boolean resetCounter) {
        if (resetCounter) {
            counter = newCounter();
        }

        if (counter.count < maxPlaceholders) {
            // Example: at count 49 this returns placeholder 49 and moves the count to 50, so the
            // next call returns null.
            TreebayAdPlaceholder placeholder = new TreebayAdPlaceholder(counter.count++);
            placeholders.add(placeholder);
            return placeholder;
        } else {
            return null;
        }
    }

    public boolean isReady() {
        return searchFinished && isTreebayEnabled();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public synchronized void onTreebaySearchResultLoaded(TreebaySearchResultEvent event) {
        int count = 0;
        for (TreebayAd ad : event.getAds()) {
            // Ads beyond the number of placeholders are ignored. With fewer ads than placeholders,
            // the later placeholders are left untouched.
            if (count < placeholders.size()) {
                placeholders.get(count).setId(ad.getId());
                placeholders.get(count++).setPictures(ad.getPictures());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
    public synchronized void onTreebaySearchResultNotLoaded(TreebaySearchNotLoadedEvent event) {
        for (TreebayAdPlaceholder placeholder : placeholders) {
            placeholder.setLoaded(false);
        }
    }
}
