/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk, not served here: the one registry
 * query for it was refused). A plain stand-in for an ad-attribution service: it lets the app's
 * AdjustTracker run, sends nothing, and so never reports an attribution.
 */
package com.adjust.sdk.plugin;

import android.net.Uri;

import com.adjust.sdk.AdjustEvent;

import java.util.List;

/** Criteo retargeting data: with nothing sent, none is added to the events. */
public final class AdjustCriteo {

    private AdjustCriteo() {
    }

    public static void injectTransactionConfirmedIntoEvent(AdjustEvent event, List<CriteoProduct> products,
                                                           String transactionId, String currency) {
    }

    public static void injectPartnerIdIntoCriteoEvents(String partnerId) {
    }

    public static void injectHashedEmailIntoCriteoEvents(String hashedEmail) {
    }

    public static void removeHashedEmailFromCriteoEvents() {
    }

    public static void injectViewProductIntoEvent(AdjustEvent event, String productId, String currency) {
    }

    public static void injectViewListingIntoEvent(AdjustEvent event, List<String> productIds, String currency) {
    }

    public static void injectDeeplinkIntoEvent(AdjustEvent event, Uri deeplink) {
    }
}
