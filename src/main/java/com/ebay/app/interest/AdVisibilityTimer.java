package com.ebay.app.interest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ebay.app.common.models.ad.Ad;

/**
 * Responsible for tracking how long an {@link com.ebay.app.common.models.ad.Ad} is visible in front
 * of the user. Operates much the same as a {@link android.os.CountDownTimer}, but in a more
 * granular way. Rather than running the global timer in tick intervals, we instead track each ad
 * separately. This means we can register multiple timeouts at one time.
 */
class AdVisibilityTimer extends Handler {

    /**
     * Must be set before the first delayed message arrives, because handleMessage calls it without
     * a null check.
     */
    private AdVisibilityTimeoutListener listener;
    /**
     * Read when each ad is scheduled, so changing it affects only later schedules. It is 0 until
     * setDelay is called.
     */
    private long delayMillis;

    public AdVisibilityTimer() {
        // The default timer delivers timeouts on the main thread.
        this(Looper.getMainLooper());
    }

    protected AdVisibilityTimer(Looper looper) {
        super(looper);
    }

    public void setListener(AdVisibilityTimeoutListener listener) {
        this.listener = listener;
    }

    public void setDelay(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void cancelAd(Ad ad) {
        // Handler matches the object by reference, so only messages for this exact Ad instance are
        // removed, not another instance with the same id.
        removeMessages(1, ad);
    }

    public void cancelAll() {
        removeMessages(1);
    }

    public void scheduleAd(Ad ad) {
        // Skips scheduling if a timeout is already pending, so repeated updates do not restart the
        // countdown. The time is measured from the first schedule.
        if(!hasMessages(1, ad)) {
            sendMessageDelayed(Message.obtain(this, 1, ad), delayMillis);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Ignores anything other than a what-1 message carrying an Ad.
        if(msg.what == 1 && msg.obj instanceof Ad) {
            Ad ad = (Ad) msg.obj;
            listener.onVisibleTooLong(ad);
        }
    }

}
