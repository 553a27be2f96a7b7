package com.ebay.app.favorites.migration;

import com.ebay.app.common.activities.BaseActivity;
import com.ebay.app.common.models.ad.Ad;
import com.ebay.app.common.profile.AdRepository;
import com.ebay.app.favorites.cache.WatchlistCache;
import com.ebay.app.favorites.data.db.WatchlistStorage;
import com.ebay.core.logging.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Utility to migrate local watchlist data to the server.
 * <p/>
 * What happens:
 * 1. the server watchlist is fetched.
 * 2. local watchlist contents are merged with the servers watchlist contents.
 * 3. the local watchlist is cleared.
 * <p/>
 * The local ads are reversed before merging so that the current local watchlist positions are respected.
 */
public class WatchlistMigration extends AdRepository.AdRepositoryUpdateAdapter {
    private static final String TAG = Logger.tagFor(WatchlistMigration.class);

    private WeakReference<BaseActivity> activityRef;
    private List<Ad> ads;

    public boolean hasAds() {
        return ads.size() > 0;
    }

    /**
     * Reverses the caller's list in place, so the caller also sees the reversed order.
     */
    public WatchlistMigration(List<Ad> ads) {
        this.ads = ads;
        Collections.reverse(this.ads);
    }

    public void attach(BaseActivity activity) {
        activityRef = new WeakReference<>(activity);
        start();
    }

    private void start() {
        beginMigration();
    }

    /**
     * The listener is added before forcing the refresh, so the server delivery it triggers is not
     * missed.
     */
    private void beginMigration() {
        Logger.logDebug(TAG, "beginMigration");
        // get server watchlist first
        WatchlistCache server = WatchlistCache.getInstance();
        server.addAdUpdatedListener(this);
        server.forceRefresh();
    }

    /**
     * Local ads are added only after the server list has loaded, on the UI thread.
     */
    private void mergeWatchlists() {
        Logger.logDebug(TAG, "mergeServerAndLocalWatchlist");

        WatchlistCache watchlist = WatchlistCache.getInstance();
        // merge local ads
        watchlist.addAds(ads);

        // still run sync on background
        runSyncInBackground();
    }

    /**
     * Storage calls are rejected on the main thread by DbThreadGuard, so clearing runs on a new
     * thread.
     */
    private void runSyncInBackground() {
        new Thread(() -> syncServerWatchlist()).start();
    }

    private static void syncServerWatchlist() {
        // empty local watchlist otherwise this will be pushed again and again.
        WatchlistStorage.getInstance().clearAll();
    }

    /**
     * Finishes the migration on the UI thread once the server watchlist is delivered.
     *
     * @param adList    ad listing from server.
     * @param fromCache indicates if ads provided from cache
     */
    @Override
    public void onDeliverAdsList(List<Ad> adList, boolean fromCache) {
        // The activity is held weakly. If it has already been collected, nothing is merged.
        BaseActivity activity = activityRef.get();
        if (activity!= null) {
            activity.runOnUiThread(() -> finishMigration());
        } else {
            WatchlistCache.getInstance().removeAdUpdatedListener(this);
        }
    }

    /**
     * The listener is removed before merging, so later deliveries do not add the local ads a
     * second time.
     */
    private void finishMigration() {
        WatchlistCache.getInstance().removeAdUpdatedListener(this);
        mergeWatchlists();
    }
}
