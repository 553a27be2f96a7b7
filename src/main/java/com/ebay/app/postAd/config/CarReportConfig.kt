package com.ebay.app.postAd.config

import android.content.res.Resources
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.featurePurchase.PurchasableDisplayFormatter

/**
 * Decides whether a car report can be offered for an ad, based on the ad's attributes.
 */
abstract class CarReportConfig(
    private val featureStringFormatter: PurchasableDisplayFormatter = PurchasableDisplayFormatter(),
    private val resources: Resources = AppInstance.getInstance().resources
) {
    abstract val attributeName: String

    fun isReportAvailable(ad: Ad): Boolean {
        // Short-circuits, so the attribute list is checked only when enabled. The disabled
        // fallback is never enabled and so never reaches its throwing attributeName here.
        return isEnabled() && hasCarAttribute(ad)
    }

    open fun isEnabled(): Boolean = false

    fun hasCarAttribute(ad: Ad): Boolean {
        // On the disabled config this throws as soon as the ad has at least one attribute, because
        // the lambda reads attributeName.
        return ad.attributeDataList.any { it.name == attributeName }
    }

    // Fallback used when no car report is configured; asking for its attribute name fails.
    private class Disabled : CarReportConfig() {
        override val attributeName: String
            get() = throw IllegalStateException("Car report is disabled")
    }

    companion object {
        val disabled: CarReportConfig by lazy {
            Disabled()
        }
    }
}
