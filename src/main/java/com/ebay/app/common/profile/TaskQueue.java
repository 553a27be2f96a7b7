package com.ebay.app.common.profile;

import com.ebay.core.logging.Logger;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Simple task queue backed by a lock free queue.
 */
public class TaskQueue {
    private static final String TAG = Logger.tagFor(TaskQueue.class);
    /**
     * The internal, thread safe queue.
     */
    protected ConcurrentLinkedQueue<TrackedRunnable> queue = new ConcurrentLinkedQueue<>();

    /**
     * Process the next thing on the queue.  If the head has already been run, it is removed
     * and the following item is run.
     */
    public synchronized void runNext() {
        try {
            // Only the head ever runs. A head that has run is removed on the next call, and its
            // successor runs immediately.
            if (!queue.isEmpty() && queue.peek().isRun()) {
                // the head has already run, so remove it
                queue.poll();
                if (!queue.isEmpty()) {
                    queue.peek().run();
                }
            } else if (!queue.isEmpty() && !queue.peek().isRun()) {
                queue.peek().run();
            }
        } catch (StackOverflowError error) {
            // A task that re-enters runNext recurses. Overflow is logged and swallowed, and the
            // remaining tasks stay queued.
            Logger.logWarning(TAG, "too much recursion on repository task. aborting.  calls will be run next time an item is added to the queue.");
        }
    }

    /**
     * Add to queue and run the next time
     * @param runnable The task to execute
     */
    public synchronized void enqueueAndRun(TrackedRunnable runnable) {
        enqueue(runnable);
        // If the head has already run, the new task is not started here; it waits for a later
        // runNext.
        if (!queue.peek().isRun()) {
            runNext();
        }
    }

    /**
     * Queue something up asynchronously.
     * @param runnable the Repository task to execute.
     */
    public synchronized void enqueue(TrackedRunnable runnable) {
        // contains uses equals, which is identity for TrackedRunnable, so re-adding the same
        // instance is ignored.
        if (!queue.contains(runnable)) {
            queue.add(runnable);
        }
    }

    /**
     * Removes all queued tasks.  This method is synchronized.
     */
    public synchronized void clearQueue() {
        queue.clear();
    }
}
