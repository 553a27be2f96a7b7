package com.ebay.app.myAds.performanceTips;

import android.content.Context;

import com.ebay.app.common.analytics.AnalyticsBuilder;
import com.ebay.app.common.models.ad.Ad;

/**
 * Represents a Performance Tip to be displayed to a user on My Ads. This class also handles common behaviour.
 *
 */
public abstract class AdPerformanceTip {

    /**
     * The ad every tip reads for tracking and for its action; it is set once in the constructor.
     */
    protected final Ad ad;
    /**
     * Fixed at construction. Only ReplyQuicklyTip and ShareAdTip pass LOW; every other tip uses
     * the one-argument constructor and is HIGH.
     */
    private final Priority priority;

    protected enum Priority {
        HIGH,
        LOW
    }

    /**
     * Constructs a tip with default priority (high).
     *
     * @param ad the ad being offered a tip
     */
    public AdPerformanceTip(Ad ad) {
        this.ad = ad;
        priority = Priority.HIGH;
    }

    /**
     * Constructs a tip with the given priority.
     *
     * @param ad the ad being offered a tip
     */
    public AdPerformanceTip(Ad ad, Priority priority) {
        this.ad = ad;
        this.priority = priority;
    }

    /**
     * @param context context for accessing resources
     * @return the title of the tip
     */
    public String getMessage(Context context) {
        // A null context yields null instead of a string, so callers must handle a null title.
        return (context != null) ? context.getString(getTitleResId()) : null;
    }

    /**
     * @param context context for accessing resources
     * @return the label of the action button for the tip
     */
    public String getActionLabel(Context context) {
        // Subclasses whose button id is not a real resource must override this so getString is
        // never called with it.
        return (context != null) ? context.getString(getButtonResId()) : null;
    }

    /**
     * Return a {@code Runnable} handling the action of the tip.
     *
     * @param context context for accessing resources
     * @return a {@code Runnable} handling the action of the tip
     */
    public abstract Runnable getAction(Context context);

    /**
     * @return resource ID for the title of the tip
     */
    public abstract int getTitleResId();

    /**
     * @return resource ID for the message label on the action button for the tip
     */
    public abstract int getButtonResId();

    /**
     * Helper method to track events in this class.
     *
     * @param action the tracking event action
     * @param label  the tracking event label
     */
    protected void trackEvent(String action, String label) {
                // Every tip event goes under the "sVIP" category with the ad attached; only the
                // action and label vary.
                new AnalyticsBuilder()
                .setAd(ad)
                .setCategoryName("sVIP")
                .setLabel(label)
                .trackSecondaryAction(action);
    }

    /**
     * Prefixes the edit-flow label, e.g. "PerformanceTip=AdIsOld" becomes
     * "editButton=PerformanceTip;PerformanceTip=AdIsOld".
     */
    protected String buildTrackingLabel(String label) {
        return "editButton=PerformanceTip;" + label;
    }

    /**
     * Whether the presenter should ask for a new tip each time rather than keep this one. Tips
     * stay by default.
     */
    public boolean shouldRefresh() {
        return false;
    }

    /**
     * @return true if this tip has high priority
     */
    public boolean isHighPriority() {
        return priority == Priority.HIGH;
    }

}
