/*
 * Stand-in for the Adjust attribution SDK (com.adjust.sdk, not served here: the one registry
 * query for it was refused). A plain stand-in for an ad-attribution service: it lets the app's
 * AdjustTracker run, sends nothing, and so never reports an attribution.
 */
package com.adjust.sdk.plugin;

public class CriteoProduct {
    public CriteoProduct(float price, int quantity, String productId) {
    }
}
