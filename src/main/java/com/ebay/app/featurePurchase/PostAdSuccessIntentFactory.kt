/*
 * Builds the intent opened from the post-ad success notification, which resumes the feature
 * purchase for the ad just posted. The saved order is read as JSON from shared preferences and
 * decoded with Gson. If decoding fails, a new post-ad order is made instead. The order then goes
 * to the purchase flow, and the result is wrapped in a mediator intent that carries tracking
 * extras.
 */
package com.ebay.app.featurePurchase

import android.content.Context
import android.content.Intent
import com.ebay.app.common.activities.NotificationMediatorActivity
import com.ebay.app.common.config.AppConfig
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.featurePurchase.models.PurchasableFeature
import com.ebay.app.featurePurchase.models.PurchasableFeatureList
import com.ebay.app.featurePurchase.models.PurchasableItemOrder
import com.ebay.app.myAds.activities.MyAdsActivity
import com.ebay.app.userAccount.UserAccountManager
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.reflect.TypeToken
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.internals.AnkoInternals

class PostAdSuccessIntentFactory @JvmOverloads constructor(
        val ad: Ad?,
        private val appConfig: AppConfig = AppConfig.instanceOf(),
        private val userManager: UserAccountManager = UserAccountManager.getInstance()
) {

    val isPaid: Boolean
        get() = ad != null && appConfig.isPrivacyAccepted && userManager.isLoggedIn && (ad.isActive || ad.isPayable || appConfig.isTermsAccepted)

    /**
     * Returns null when there is no ad. With requireOrderId false, the bare purchase intent is
     * returned, and it is null when the config supplies no purchase flow; otherwise the mediator
     * intent is built even if the purchase intent is null.
     */
    fun getNotificationIntent(notificationId: Int, requireOrderId: Boolean = true): Intent? {
        if (ad == null) {
            return null
        }
        val purchasableItemOrder = loadPostedOrder(ad)
        val activityParams = bundleOf("feature_order" to purchasableItemOrder)

        val purchaseActivityIntent = appConfig.createPurchaseFlow(AppInstance.getInstance())?.createIntent(purchasableItemOrder)
        // An ad without an id is tracked as My Ads, and so is an ad whose purchase intent has no
        // component.
        val activityNameForTracking = if (ad.hasId()) {
            purchaseActivityIntent?.component?.className ?: MyAdsActivity::class.java.name
        } else {
            MyAdsActivity::class.java.name
        }
        val eventCategory = if (ad.hasId()) "OrderOptions" else "MyAdsMain"

        return if(requireOrderId) {
            AnkoInternals.createIntent(AppInstance.getInstance() as Context, NotificationMediatorActivity::class.java, arrayOf(
                    "args" to activityParams,
                    "activity" to activityNameForTracking,
                    "notificationId" to notificationId,
                    "gaEventName" to "PostAdSuccessNotificationOpen",
                    "gaEventCategory" to eventCategory,
                    "gaMyAd" to ad.id,
                    "PushTypeForTracking" to "PostAdCompletion"))
        }
        else purchaseActivityIntent
    }

    private fun loadPostedOrder(ad: Ad): PurchasableItemOrder {
        // Mode 0 is Context.MODE_PRIVATE; the stored order is read again on every call, so each
        // intent uses the latest saved order.
        val prefs = AppInstance.getInstance().getSharedPreferences("PostAdPrefs", 0)
        val orderJson = prefs.getString("PostPurchaseItemOrder", "")
        return parseOrder(orderJson, ad)
    }

    private fun parseOrder(orderJson: String, ad: Ad): PurchasableItemOrder {
        var order: PurchasableItemOrder? = null
        try {
            // The type token gives Gson the full target type. Any parse exception leaves order
            // null.
            // Each ad's feature list is a List, written as a JSON array: it is read back into a
            // PurchasableFeatureList, not the plain list Gson would make.
            order = GsonBuilder()
                    .registerTypeAdapter(PurchasableFeatureList::class.java, JsonDeserializer { json, _, context ->
                        PurchasableFeatureList(context.deserialize<List<PurchasableFeature>>(json, PurchasableFeaturesToken().type))
                    })
                    .create().fromJson<PurchasableItemOrder>(orderJson, PurchasableItemOrderToken().getType())
        } catch (e: Exception) {
            // an unreadable stored order is replaced by a new one below
        }

        // Only a decoded order is adjusted here; the fallback below is built straight from the
        // ad's id.
        order?.setListingType(ad.id, null)

        // Used when decoding threw or gave null: a new order for this ad with the post-ad selling
        // point.
        return order ?: PurchasableItemOrder(ad.id, FeatureConstants.SellingPoint.POST_AD)
    }

    internal class PurchasableItemOrderToken : TypeToken<PurchasableItemOrder>()

    /**
     * Kept as a named subclass so the element type survives erasure and Gson builds
     * PurchasableFeature objects rather than generic maps.
     */
    internal class PurchasableFeaturesToken : TypeToken<List<PurchasableFeature>>()
}
