/*
 * A process-wide singleton that fans tracked builders out to registered listeners. Each track
 * method first enriches the builder through AnalyticsUtils on the caller's thread. It then queues
 * the listener calls on an executor, which by default has one thread and so runs them in
 * submission order. The listener set and its lock are static and shared by every instance. Each
 * notification iterates a copy of the set while holding the lock.
 */
package com.ebay.app.common.analytics;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Class to allow registration of {@link com.ebay.app.common.analytics.AnalyticsDispatcher.AnalyticsListener}s
 */
public class AnalyticsDispatcher {

    /**
     * Interface for objects that wish to be notified every time an event is tracked.
     */
    public interface AnalyticsListener {
        void onSecondary(AnalyticsBuilder builder);
        void onPrimary(AnalyticsBuilder builder);
        void onTertiary(AnalyticsBuilder builder);
    }

    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still produce a
     * single instance.
     */
    private static AnalyticsDispatcher instance;

    public static synchronized AnalyticsDispatcher getInstance() {
        if (instance == null) {
            instance = new AnalyticsDispatcher();
        }

        return instance;
    }

    // Guards access to the listener set.
    private static final Object lock = new Object();
    /**
     * LinkedHashSet keeps registration order for notification and ignores a second registration of
     * the same listener.
     */
    private static Set<AnalyticsListener> listeners = new LinkedHashSet<>();
    private Executor executor;

    private AnalyticsDispatcher() {
        this(Executors.newSingleThreadExecutor());
    }

    /**
     * Lets a subclass supply its own Executor in place of the default single-thread one.
     */
    protected AnalyticsDispatcher(Executor executor) {
        this.executor = executor;
    }

    public void addListener(AnalyticsListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    public void removeListener(AnalyticsListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    /**
     * Enrichment and page-view recording happen before the hand-off. Listeners receive the same
     * builder object, not a copy.
     */
    void trackPrimary(AnalyticsBuilder builder) {
        AnalyticsUtils.populateAnalytics(builder);
        AnalyticsUtils.addCategoryAndLocation(builder);
        AnalyticsUtils.addPageView(builder.getPageName());
        executor.execute(() -> notifyListenersPrimary(builder));
    }

    private static void notifyListenersPrimary(AnalyticsBuilder builder) {
        synchronized (lock) {
            // Iterating a copy means a listener that adds or removes listeners during its callback
            // does not break the loop, since the lock is reentrant for the thread that holds it.
            for (AnalyticsListener listener : new LinkedHashSet<>(listeners)) {
                listener.onPrimary(builder);
            }
        }
    }

    /**
     * Same as trackPrimary except that no page view is recorded.
     */
    void trackSecondary(AnalyticsBuilder builder) {
        AnalyticsUtils.populateAnalytics(builder);
        AnalyticsUtils.addCategoryAndLocation(builder);
        executor.execute(() -> notifyListenersSecondary(builder));
    }

    private static void notifyListenersSecondary(AnalyticsBuilder builder) {
        synchronized (lock) {
            for (AnalyticsListener listener : new LinkedHashSet<>(listeners)) {
                listener.onSecondary(builder);
            }
        }
    }

    void trackTertiary(AnalyticsBuilder builder) {
        AnalyticsUtils.populateAnalytics(builder);
        AnalyticsUtils.addCategoryAndLocation(builder);
        executor.execute(() -> notifyListenersTertiary(builder));
    }

    private static void notifyListenersTertiary(AnalyticsBuilder builder) {
        synchronized (lock) {
            for (AnalyticsListener listener : new LinkedHashSet<>(listeners)) {
                listener.onTertiary(builder);
            }
        }
    }
}
