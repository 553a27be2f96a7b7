package com.ebay.app.featurePurchase.activities;

/**
 * The purchase flow opened from a bump-up push: the "args" hold the upsell order for the ad. The
 * order screens see this activity and track the purchase as coming from the push.
 */
public class BumpUpActivity extends FeaturePurchaseActivity {
}
