/*
 * Defines two callbacks: one for when an activity becomes ready, and one for a sponsored-ad
 * placement together with its extras and activity name. NoOpAdPlacementListener implements both
 * with empty bodies.
 */
package com.ebay.app.common.listeners

import android.app.Activity
import android.os.Bundle
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement

abstract class AdPlacementListener {

    abstract fun onActivityReady(activity: Activity)

    abstract fun onPlacementReady(extras: Bundle, sponsoredAdPlacement: SponsoredAdPlacement, activityName: String)

    class NoOpAdPlacementListener : AdPlacementListener() {
        override fun onActivityReady(activity: Activity) {}

        override fun onPlacementReady(extras: Bundle, sponsoredAdPlacement: SponsoredAdPlacement, activityName: String) {}

    }
}
