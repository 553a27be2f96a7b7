/*
 * Callback notified when the chosen supported feature changes.
 */
package com.ebay.app.featurePurchase.views;

import com.ebay.app.featurePurchase.models.SupportedFeature;

public interface SupportedFeatureListener {
    void onSupportedFeatureChanged(SupportedFeature supportedFeature);
}
