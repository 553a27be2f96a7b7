/*
 * Keeps one shared in-memory list of recent searches in step with RecentSearchDao. Store reads and
 * writes run in submission order on a single background thread. Removals from the list happen on
 * the caller's thread under the list's lock, with listeners told at once. Each listener gets its
 * own copy of the list on updates, plus per-item removed and restored events. A batch deleted
 * through deleteWithUndo stays in one PendingDeletion until it fires or is committed; refresh,
 * contains, save, removeSearch and a newer batch each commit it first, while undoDelete puts its
 * items back.
 */
package com.ebay.app.search.recentSearch.cache;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.profile.DelayedAction;
import com.ebay.app.search.models.SearchParameters;
import com.ebay.app.search.recentSearch.dao.RecentSearchDao;
import com.ebay.app.search.recentSearch.models.RecentSearch;
import com.ebay.core.logging.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Singleton responsible for managing recently performed searches.
 */
public class RecentSearchManager {
    /**
     * Guards only the lazy creation of the single instance in getInstance.
     */
    private static final Object LOCK = new Object();
    private static RecentSearchManager instance;

    public interface RecentSearchListener {
        void onSearchesUpdated(List<RecentSearch> searches);

        void onSearchRestored(RecentSearch search, int index);

        void onSearchRemoved(RecentSearch search);
    }

    private PendingDeletion pendingDeletion;
    /**
     * Backed by a ConcurrentHashMap and also wrapped as synchronized, so the notify loops and
     * add/remove can lock on the set itself and keep membership changes out of an iteration in
     * progress.
     */
    private final Set<RecentSearchListener> mListeners =
            Collections.synchronizedSet(Collections.newSetFromMap(new ConcurrentHashMap<RecentSearchListener, Boolean>()));

    /**
     * Wrapped as synchronized, so any iteration must lock on this list, as the loops here do. The
     * object is only cleared and refilled, never replaced, so the reference handed out by
     * getRecentSearches keeps seeing later contents.
     */
    protected List<RecentSearch> recentSearches = Collections.synchronizedList(new ArrayList<RecentSearch>());
    private RecentSearchDao store = new RecentSearchDao();
    /**
     * A single thread runs the queued tasks one at a time in order, so store deletions queued by a
     * commit finish before a reload or save queued after them.
     */
    private Executor executor = Executors.newSingleThreadExecutor();
    private AnalyticsBuilder analytics = new AnalyticsBuilder();

    private RecentSearchManager() {
    }

    public static RecentSearchManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new RecentSearchManager();
            }
        }
        return instance;
    }

    /**
     * Refresh the set of recent searches
     *
     * @param forceFromStore Force a data reload from the store.
     */
    public void refresh(final boolean forceFromStore) {
        // Committing first queues the pending store deletions ahead of the reload, so the
        // single-thread executor deletes those rows before the reload reads them back.
        commitPendingDeletion();
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                refreshInternal(forceFromStore);
            }
        });
    }

    private void refreshInternal(final boolean forceFromStore) {
        loadOrFetch(forceFromStore);
    }

    public List<RecentSearch> getRecentSearches() {
        return recentSearches;
    }

    private void loadOrFetch(boolean forceFromStore) {
        // A non-empty list without force skips the store and only re-sends the current list to
        // listeners; an empty list always reads the store.
        if (!recentSearches.isEmpty() && !forceFromStore) {
            notifyRecentSearchesChanged();
            return;
        }

        setRecentSearches(store.getRecentSearches());
    }

    /********************
     * Append, Save, Delete (append or save methods)
     *************************/
    private void addNewSearch(SearchParameters search) {
        // The forced reload replaces the in-memory list with the store's rows, so listeners see
        // the saved search.
        store.addSearch(search);
        loadOrFetch(true);
    }

    private void updateSearch(
            String searchKey,
            SearchParameters data,
            String locationName) {
        store.updateSearch(searchKey, data, locationName);
        loadOrFetch(true);
    }

    public boolean contains(SearchParameters search) {
        commitPendingDeletion();
        synchronized (recentSearches) {
            for (RecentSearch entry : recentSearches) {
                if (entry.getSearchParameters().equals(search)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Saves a search. An existing entry with the same keyword (or, for a blank keyword, the same
     * category) is updated instead of adding a new one.
     */
    public void save(SearchParameters search, String locationName) {
        saveAsync(search, locationName);
    }

    private void saveAsync(final SearchParameters search, final String locationName) {
        commitPendingDeletion();
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                saveInternal(search, locationName);
            }
        });
    }

    /**
     * Runs on the executor thread. A blank keyword matches an entry whose keyword is blank and
     * whose category id is equal; otherwise the keyword must match exactly with String.equals, so
     * saving "bike" updates an existing "bike" but "Bike" adds a new row. The return right after
     * updateSearch matters because its reload clears and refills this list during the loop; the
     * lock is reentrant, so the reload's own lock on the list does not block.
     */
    private void saveInternal(SearchParameters search, String locationName) {
        // Special processing for empty search
        final boolean isBlank = StringUtils.isBlank(search.getKeyword());
        if (isBlank) {
            synchronized (recentSearches) {
                for (RecentSearch entry : recentSearches) {
                    SearchParameters entrySearch = entry.getSearchParameters();
                    final String keywordCurrent = entrySearch.getKeyword();
                    final String categoryCurrent = entrySearch.getCategoryId();

                    if (StringUtils.isBlank(keywordCurrent) && categoryCurrent
                            .equals(search.getCategoryId())) {
                        updateSearch(entry.getSearchKey(), search, locationName);
                        return;
                    }
                }
            }
            addNewSearch(search);
        } else {
            synchronized (recentSearches) {
                for (RecentSearch entry : recentSearches) {
                    if (entry.getSearchParameters().getKeyword().equals(search.getKeyword())) {
                        updateSearch(entry.getSearchKey(), search, locationName);
                        return;
                    }
                }
            }
            addNewSearch(search);
        }
    }

    public void saveSearch(SearchParameters search) {
        saveAsync(search, null);
    }

    /**
     * Removes at once with no undo: the list edit and listener event happen on the caller's
     * thread, and only the store delete is queued. A null search or one not in the list does
     * nothing beyond committing any pending batch.
     */
    public void removeSearch(final RecentSearch search) {
        commitPendingDeletion();
        synchronized (recentSearches) {
            if (search == null || !recentSearches.contains(search)) {
                return;
            }

            recentSearches.remove(search);
            notifyRemoved(search);

            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    RecentSearchManager.this.removeFromStore(search);
                }
            });
        }
    }

    private void removeFromStore(RecentSearch search) {
        store.removeSearch(search.getSearchKey());
        trackDeleteEvents(search);
    }

    /**
     * Delete searches with the option to undo the deletion before the expiration time.
     *
     * @param searches   A list of searches to delete.
     * @param expiration The expiration time
     */
    public void deleteWithUndo(List<RecentSearch> searches, long expiration) {
        // Indexes are taken before anything is removed, so each one is the item's position in the
        // full list; items not in the list are left out. Example: for [A,B,C,D], deleting B and D
        // records B→1 and D→3.
        Map<RecentSearch, Integer> indexedArray = indexesOf(searches);
        synchronized (recentSearches) {
            for (RecentSearch search : searches) {
                if (recentSearches.contains(search)) {
                    recentSearches.remove(search);

                    notifyRemoved(search);
                }
            }
        }

        // Runs after the new items leave the list but before the field is replaced, so an earlier
        // batch is written to the store rather than lost. Only the latest batch can be undone.
        commitPendingDeletion();

        // Nothing is removed from the store here; that happens only when this batch is committed
        // or fires.
        pendingDeletion = new PendingDeletion(indexedArray, expiration);
    }

    /**
     * The LinkedHashMap keeps the order of the given list.
     */
    private Map<RecentSearch, Integer> indexesOf(List<RecentSearch> searches) {
        LinkedHashMap<RecentSearch, Integer> indexes = new LinkedHashMap<RecentSearch, Integer>();
        for (RecentSearch search : searches) {
            int index = this.recentSearches.indexOf(search);
            if (index > -1) {
                indexes.put(search, index);
            }
        }
        return indexes;
    }

    /**
     * Each item goes back at its recorded index in the order getSortedEntries returns. In
     * ascending order, the earlier example rebuilds cleanly: [A,C] becomes [A,B,C] after B at 1,
     * then [A,B,C,D] after D at 3. A batch that already fired is not restored; the field is
     * cleared either way.
     */
    public void undoDelete() {
        if (pendingDeletion != null && !pendingDeletion.hasFired()) {
            pendingDeletion.cancel();
            synchronized (recentSearches) {
                for (Map.Entry<RecentSearch, Integer> entry : pendingDeletion.getSortedEntries()) {
                    recentSearches.add(entry.getValue(), entry.getKey());
                    notifyRestored(entry.getKey(), entry.getValue());
                }
            }
        }
        pendingDeletion = null;
    }

    /**
     * Cancelling before calling onTimerExpired directly makes the store deletions run now, and the
     * batch can no longer be undone.
     */
    private void commitPendingDeletion() {
        if (pendingDeletion != null && !pendingDeletion.hasFired() && !pendingDeletion.isCancelled()) {
            pendingDeletion.cancel();
            pendingDeletion.onTimerExpired();
            pendingDeletion = null;
        }
    }

    public List<RecentSearch> getRecentSearchesCopy() {
        return new ArrayList<RecentSearch>(recentSearches);
    }

    /**
     * Each listener gets a separate copy, so what one listener does with its list cannot change
     * the others' lists or the shared one.
     */
    protected void notifyRecentSearchesChanged() {
        synchronized (mListeners) {
            for (RecentSearchListener listener : mListeners) {
                listener.onSearchesUpdated(new ArrayList<RecentSearch>(recentSearches));
            }
        }
    }

    protected void notifyRestored(RecentSearch search, int index) {
        synchronized (mListeners) {
            for (RecentSearchListener listener : mListeners) {
                listener.onSearchRestored(search, index);
            }
        }
    }

    protected void notifyRemoved(RecentSearch search) {
        synchronized (mListeners) {
            for (RecentSearchListener listener : mListeners) {
                listener.onSearchRemoved(search);
            }
        }
    }

    public void addListener(RecentSearchListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeListener(RecentSearchListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /**
     * Never returns null; an empty list yields a new blank RecentSearch.
     */
    public RecentSearch getLatest() {
        if (recentSearches.isEmpty()) {
            return new RecentSearch();
        } else {
            return recentSearches.get(0);
        }
    }

    /**
     * Clear and addAll share one lock, so locked readers never see a half-filled list. Listeners
     * are told after the lock is released.
     */
    protected void setRecentSearches(List<RecentSearch> searches) {
        synchronized (recentSearches) {
            recentSearches.clear();
            recentSearches.addAll(searches);
        }
        notifyRecentSearchesChanged();
    }

    /**
     * The entries map inherited from DelayedAction holds each deleted search and its former index.
     */
    protected class PendingDeletion extends DelayedAction<RecentSearch> {
        public PendingDeletion(Map<RecentSearch, Integer> deletions, long expiration) {
            super(deletions, expiration);
        }

        @Override
        public void onTimerExpired() {
            // Each deletion is queued as its own task, so the store removals and analytics run in
            // map order on the executor thread.
            for (final Map.Entry<RecentSearch, Integer> entry : this.entries.entrySet()) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        RecentSearch removed = entry.getKey();
                        store.removeSearch(removed.getSearchKey());
                        trackDeleteEvents(removed);
                    }
                });
            }
        }
    }

    /**
     * Both the attempt and the success events are sent only after store.removeSearch has returned.
     */
    private void trackDeleteEvents(RecentSearch removed) {
        analytics
                .setPageName("SearchRecentSearches")
                .setRecentSearch(removed)
                .trackSecondaryAction("RecentSearchDeleteAttempt");
        analytics
                .setPageName("SearchRecentSearches")
                .setRecentSearch(removed)
                .trackSecondaryAction("RecentSearchDeleteSuccess");
    }
}
