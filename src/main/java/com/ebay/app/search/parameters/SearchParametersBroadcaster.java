package com.ebay.app.search.parameters;

import com.ebay.app.search.models.SearchParameters;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simple wrapper class around a broadcasting mechanism used to support broadcasting and updating
 * of search parameters via {@link SearchParametersListener} instances.
 */
public class SearchParametersBroadcaster {

    /**
     * One lock guards singleton creation, add/remove and the notification loop, so another thread
     * cannot add or remove a listener mid-broadcast.
     */
    private static final Object LOCK = new Object();

    /**
     * Singleton instance of SearchParametersBroadcaster
     */
    private static SearchParametersBroadcaster instance;

    private SearchParameters searchParameters;

    /**
     * Backed by a concurrent map, so a listener is held at most once; adding it again keeps a
     * single entry. Notification order is not defined.
     */
    private Set<SearchParametersListener> listeners = Collections
            .synchronizedSet(Collections.newSetFromMap(new ConcurrentHashMap<SearchParametersListener, Boolean>()));

    /**
     * Package-private, so code in this package can create instances apart from the shared
     * singleton.
     */
    SearchParametersBroadcaster() {
    }

    /**
     * Return the singleton instance of this class.
     */
    public static SearchParametersBroadcaster getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SearchParametersBroadcaster();
            }

            return instance;
        }
    }

    /**
     * Register a listener interested in search parameter change notifications
     *
     * @param listener A {@link SearchParametersListener} instance interested in search parameter
     *                 updates.
     */
    public void addListener(SearchParametersListener listener) {
        synchronized (LOCK) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a previously registered {@link SearchParametersListener} from internal storage so it
     * no longer receives notifications
     *
     * @param listener A {@link SearchParametersListener} instance to remove.
     */
    public void removeListener(SearchParametersListener listener) {
        synchronized (LOCK) {
            listeners.remove(listener);
        }
    }

    /**
     * Set the current search parameters and notify appropriate listeners.
     *
     * @param sender           A {@link SearchParametersListener} instance indicating who called
     *                         this method (published the event) - used to avoid sending
     *                         notification back to a sender.
     * @param searchParameters a {@link SearchParameters} reference representing
     *                         an updated search set
     */
    public void setAndNotify(SearchParametersListener sender, SearchParameters searchParameters) {
        // Stored before notifying, so a listener calling getSearchParameters from its callback
        // sees the new value.
        this.searchParameters = searchParameters;
        synchronized (LOCK) {
            for (SearchParametersListener listener : listeners) {
                // A null sender notifies every listener, since equals(null) is false. Listeners
                // run while LOCK is held, so a callback that adds or removes a listener re-enters
                // the lock on the same thread.
                if (!listener.equals(sender)) {
                    listener.onSearchParametersChanged(this.searchParameters);
                }
            }
        }
    }

    /**
     * Returns the current SearchParameters of the receiver
     *
     * @return The SearchParameters of the receiver
     */
    public SearchParameters getSearchParameters() {
        return searchParameters;
    }
}
