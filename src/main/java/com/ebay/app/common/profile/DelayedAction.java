/*
 * Runs onTimerExpired once, after a timeout, on a Timer thread owned by each instance, and carries
 * a map of items to their positions. After firing, the thread is ended; cancel stops the task and
 * the thread. The fired and cancelled flags let callers see which happened.
 */
package com.ebay.app.common.profile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public abstract class DelayedAction<T> {

    /**
     * Keyed by item, valued by position; getSortedEntries and subclasses read it.
     */
    protected Map<T, Integer> entries;
    private Timer timer;
    private DelayedActionTimerTask timerTask;

    public DelayedAction(final Map<T, Integer> entries, final long timeout) {
        this.entries = entries;
        this.timer = new Timer();
        this.timerTask = new DelayedActionTimerTask();
        this.timer.schedule(timerTask, timeout);
    }

    public void cancel() {
        // Cancels the task and ends this instance's Timer thread. isCancelled becomes true even if the task has already fired.
        timerTask.cancel();
        timer.cancel();
    }

    public boolean hasFired() {
        return timerTask.fired;
    }

    public boolean isCancelled() {
        return timerTask.cancelled;
    }

    public abstract void onTimerExpired();

    public List<Map.Entry<T, Integer>> getSortedEntries() {
        final List<Map.Entry<T, Integer>> indexEntries = new ArrayList<Map.Entry<T, Integer>>(entries.entrySet());

        Collections.sort(
            indexEntries,
            new Comparator<Map.Entry<T, Integer>>() {
                // Sort ads based on their positions
                @Override
                public int compare(Map.Entry<T, Integer> e1, Map.Entry<T, Integer> e2) {
                    // Ascending by position: entries at positions 5 and 2 come back as 2 then 5.
                    return e1.getValue() - e2.getValue();
                }
            }
        );

        return indexEntries;
    }

    class DelayedActionTimerTask extends TimerTask {
        public volatile boolean fired = false;
        public boolean cancelled = false;

        public void run() {
            // Set before the callback, so hasFired is already true while onTimerExpired runs.
            fired = true;
            onTimerExpired();
            timer.cancel();
        }

        public boolean cancel() {
            cancelled = true;
            return super.cancel();
        }
    }
}
