package com.ebay.app.common.analytics.adjust

import com.ebay.app.abTesting.firebase.FirebaseRemoteConfigManager
import com.ebay.app.common.config.AppConfig

/**
 * Adjust is a service used for  tracking attribution data associated with app installs.
 */
class AdjustConfig2 {
    // Enabled only when the app config allows it and the remote config flag agrees
    fun isAdjustEnabled(): Boolean {
        // The remote flag is only read when ad sharing is allowed, so the fallback passed to it is
        // always true there.
        return AppConfig.instanceOf().isAdShareAllowed() &&
                FirebaseRemoteConfigManager.getConfig()
                    .getBoolean("bAdjustSDKEnabled", AppConfig.instanceOf().isAdShareAllowed())
    }
}
