package com.ebay.app.postAd.transmission;

import com.ebay.app.common.models.ad.Ad;

/**
 * This class encapsulates data that needs to be persisted when posting an ad,
 * if posting of the ad could not be completed.
 */
public class PostAdEvent {
    private int mNotificationOffset;
    private Ad mAd;

    /**
     * Public constructor for the event.
     * @param ad
     *          The ad that has to be posted.
     */
    public PostAdEvent(Ad ad) {
        mAd = ad;
    }

    /**
     * Getters and setters for the ad.
     */
    public Ad getAd() { return mAd; }
    /**
     * Null is ignored, so the event keeps its previous ad.
     */
    public void setAd(Ad ad) {
        if (ad == null) {
            return;
        }

        mAd = ad;
    }

    /**
     * Public getter and setter for the notificationOffset field.
     */
    public int getNotificationOffset() {
        return mNotificationOffset;
    }
    public void setNotificationOffset(int notificationOffset) {
        mNotificationOffset = notificationOffset;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PostAdEvent{");
        builder.append("mAd=").append(mAd);
        builder.append(", mNotificationOffset=").append(mNotificationOffset);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        PostAdEvent event = (PostAdEvent) obj;

        // The offset is part of equality, so the same ad with different offsets gives distinct
        // events.
        if (mNotificationOffset != event.mNotificationOffset) {
            return false;
        }
        // mAd may be null on either side.
        return mAd != null ? mAd.equals(event.mAd) : event.mAd == null;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals; e.g. a null ad with offset 2 gives 31 * 0 + 2 = 2.
        int result = mAd != null ? mAd.hashCode() : 0;
        result = 31 * result + mNotificationOffset;
        return result;
    }
}
