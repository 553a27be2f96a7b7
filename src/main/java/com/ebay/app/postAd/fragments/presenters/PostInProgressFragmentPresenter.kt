/*
 * Decides what the in-progress posting screen shows for each PostAdResult. restoreState reads the
 * isNewAd flag and the ad from the fragment arguments. onStart clears the draft and replays a
 * sticky result posted before the screen subscribed. handleResult removes that sticky event and
 * picks exactly one outcome: purchase offer, post complete, cancelled, error handling or progress.
 * showSponsoredAd posts a bottom-placement sponsored ad request only when an ad was passed in and
 * the sponsored-ad config enables the page.
 */
package com.ebay.app.postAd.fragments.presenters

import android.content.Intent
import android.os.Bundle
import com.ebay.app.R
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.networking.api.ApiErrorCode
import com.ebay.app.featurePurchase.PostAdSuccessIntentFactory
import com.ebay.app.postAd.fragments.PostInProgressFragment
import com.ebay.app.postAd.models.DraftAd
import com.ebay.app.postAd.transmission.PostAdResult
import com.ebay.app.sponsoredAd.config.SponsoredAdConfig2
import com.ebay.app.sponsoredAd.definitions.SponsoredAdPlacement
import com.ebay.app.sponsoredAd.markers.ZeroPositionDfpParams
import com.ebay.app.sponsoredAd.models.SponsoredAdModel
import org.greenrobot.eventbus.EventBus

class PostInProgressFragmentPresenter(
    private val view: PostInProgressFragment,
    private val appConfig: SponsoredAdConfig2 = SponsoredAdConfig2.getInstance(),
    private val eventBus: EventBus = EventBus.getDefault()
) {
    private var isNewAd = true
    private var ad: Ad? = null

    fun restoreState(bundle: Bundle?) {
        // A missing bundle or missing key both leave isNewAd as true.
        isNewAd = bundle?.getBoolean("isNewAd", true) ?: true
        ad = bundle?.getParcelable("ad")
    }

    fun onStart() {
        // Runs on every start with the flag from the arguments, before any result is handled.
        DraftAd.getInstance().clearDraft(isNewAd)

        // A result may have been posted before this screen subscribed.
        val postAdResult = eventBus.getStickyEvent(PostAdResult::class.java)
        if (postAdResult != null) {
            handleResult(postAdResult)
        }
    }

    fun showSponsoredAd() {
        // A local copy lets the mutable property be smart-cast to non-null.
        val localAd = ad

        if (localAd != null && appConfig.isPageEnabled()) {
            val sponsoredAdModel =
                SponsoredAdModel(SponsoredAdPlacement.SYI_POST_SUCCESS_BOTTOM, localAd)
            eventBus.post(ZeroPositionDfpParams(sponsoredAdModel))
        }
    }

    fun handleResult(result: PostAdResult) {
        // Removing the sticky event first keeps the next onStart from replaying a result that was
        // already handled.
        eventBus.removeStickyEvent(PostAdResult::class.java)

        // The first matching branch wins. A retryable result for a paid ad opens the purchase
        // offer, not post complete. A result that is both a draft and has an error shows
        // cancelled.
        when {
            result.isRetryable && PostAdSuccessIntentFactory(result.ad).isPaid -> startPurchaseOffer(
                result
            )
            result.isRetryable -> view.showPostComplete(result.ad)
            result.isDraft -> view.showCancelled()
            result.hasError -> handleError(result)
            else -> showProgress(result)
        }
    }

    private fun startPurchaseOffer(postAdResult: PostAdResult) {
        // The intent is built from the result's progress with false as the second argument, and
        // this screen is then finished.
        view.startActivity(
            PostAdSuccessIntentFactory(postAdResult.ad).getNotificationIntent(
                postAdResult.progress,
                false
            )
        )
        view.finish()
    }

    private fun handleError(postAdResult: PostAdResult) {
        val networkError = postAdResult.error
        val errorCode = networkError?.apiError?.errorCode
        // Only a network failure keeps the user here with retry and cancel. Any other code, or a
        // missing error or apiError, goes to the error's notification intent.
        if (errorCode == ApiErrorCode.NETWORK_FAILURE_ERROR) {
            view.showNetworkError(postAdResult.error)
        } else {
            showIntent(postAdResult.error?.createNotificationIntent())
        }
    }

    private fun showIntent(intent: Intent?) {
        // If the error yields no intent, nothing happens and the screen stays as it was.
        if (intent != null) {
            view.startActivity(intent)
            view.finish()
        }
    }

    private fun showProgress(postAdResult: PostAdResult) {
        // With no context, for example a detached fragment, every text falls back to "".
        val progressTitleText = view.context?.getString(R.string.postInProgressTitle) ?: ""
        val progressSubTitleText = when {
            postAdResult.isNotifyUser -> view.context?.getString(R.string.postAsyncProgressCompletingContent)
                ?: ""
            else -> view.context?.getString(
                R.string.postAsyncProgressImageContent,
                postAdResult.maxRetries.toString(),
                postAdResult.retryCount.toString()
            ) ?: ""
        }
        view.showProgress(progressTitleText, progressSubTitleText)
    }
}
