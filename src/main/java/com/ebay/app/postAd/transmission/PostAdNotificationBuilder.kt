/*
 * Adds promotion content to a post-ad success notification. customize wraps the ad in a
 * PostAdSuccessIntentFactory and passes it to addPromoteActions. That method picks one of two
 * layouts and attaches an action whose pending intent opens the factory's notification intent for
 * the given id.
 */
package com.ebay.app.postAd.transmission

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.ebay.app.R
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.common.utils.ResourceProvider
import com.ebay.app.featurePurchase.PostAdSuccessIntentFactory

class PostAdNotificationBuilder(private val mResourceRetriever: ResourceProvider = AppInstance.getInstance()) : NotificationCustomizer {

    override fun customize(builder: NotificationCompat.Builder, ad: Ad, notificationId: Int) {
        addPromoteActions(builder, PostAdSuccessIntentFactory(ad), notificationId)
    }

    fun addPromoteActions(builder: NotificationCompat.Builder, promoteAdWrapper: PostAdSuccessIntentFactory, notificationId: Int) {
        // Fetched once so both branches use the same intent for this notification id. A null
        // intent gives the action a null pending intent.
        val promoteIntent = promoteAdWrapper.getNotificationIntent(notificationId)

        // First case: a paid result whose ad exists and is payable gets a fee-specific title, text
        // and big-text style plus a resolve action. It then returns, so the second block is
        // skipped.
        if (promoteAdWrapper.isPaid) {
            promoteAdWrapper.ad?.takeIf { it.isPayable }?.run {
                val adTitle = title
                builder.setContentTitle(mResourceRetriever.getString(R.string.postAsyncSuccessWithFeeTitle, adTitle))
                        .setContentText(mResourceRetriever.getString(R.string.postAsyncSuccessWithFeeContent, adTitle))
                        .setStyle(NotificationCompat.BigTextStyle().bigText(mResourceRetriever.getString(R.string.postAsyncSuccessWithFeeContent, adTitle)))
                        .addAction(R.drawable.ic_up_arrow, mResourceRetriever.getString(R.string.TapToResolve), createPromotePendingIntent(this, promoteIntent))
                return
            }
        }

        // Reached for a paid result whose ad is missing or not payable; it adds a sub text and a
        // promote action. When isPaid is false, neither block runs and the builder is left as it
        // was.
        if (promoteAdWrapper.isPaid) {
            builder.setSubText(mResourceRetriever.getString(R.string.ConsiderFaster))
                    .addAction(R.drawable.ic_up_arrow, mResourceRetriever.getString(R.string.Promote), createPromotePendingIntent(promoteAdWrapper.ad!!, promoteIntent))
        }
    }

    private fun createPromotePendingIntent(ad: Ad, promoteIntent: Intent?): PendingIntent? {
        // The request code is derived from the ad id, so FLAG_UPDATE_CURRENT only refreshes the
        // same ad's pending intent instead of sharing one across ads. Without an intent the action
        // has nothing to open.
        return promoteIntent?.let {
            PendingIntent.getActivity(AppInstance.getInstance(), (ad.id + "promote").hashCode(), it, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
