package com.ebay.app.common.profile;

/**
 * Wrapper around a runnable, to track if the method has been run before.
 */
public class TrackedRunnable {

    /**
     * The wrapped runnable.
     */
    protected Runnable mRunnable;

    /**
     * True if the run method has been called.
     */
    private volatile boolean mRun = false;

    /**
     * Initialize with the given runnable.
     * @param pRunnable the runnable to execute on run()
     */
    public TrackedRunnable(Runnable pRunnable) {
        mRunnable = pRunnable;
    }

    /**
     * Run the runnable and mark as already run so that we can know if an awaiting executable bearing
     * that runnable is now stale and should be removed from the queue.
     */
    public void run() {
        // Marked before running, so isRun is already true if the runnable throws or re-enters the
        // queue.
        mRun = true;
        // A null runnable is allowed and only marks the task as run.
        if (mRunnable != null) {
            mRunnable.run();
        }
    }

    /**
     * Check if the runnable has been run.
     * @return true if the runnable has been called already.
     */
    public boolean isRun() {
        return mRun;
    }
}
