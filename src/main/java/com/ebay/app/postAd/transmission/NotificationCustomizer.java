package com.ebay.app.postAd.transmission;

import androidx.core.app.NotificationCompat;

import com.ebay.app.common.models.ad.Ad;

/**
 * Used to customize the notifications shown when posting ads.
 */
public interface NotificationCustomizer {

    /**
     * Called to customize the given notification builder based on the given ad
     *
     * @param builder    notification builder to customize
     * @param ad         ad being posted
     * @param idOffset   offset used for this notification. Can be used to update this notification.
     */
    void customize(NotificationCompat.Builder builder, Ad ad,  int idOffset);

}
