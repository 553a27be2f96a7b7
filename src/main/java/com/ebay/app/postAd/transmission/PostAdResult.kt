/*
 * Describes one ad post for display: an ad plus an optional failure, retry counts, progress and
 * flags. Results are built only through the companion's factory functions, and each one sets a
 * fixed mix of flags. A failure wraps the API error with the ad and a key, so it can build intents
 * to retry the post or to open the matching screen.
 */
package com.ebay.app.postAd.transmission

import android.content.Intent
import com.ebay.app.common.activities.NotificationMediatorActivity
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.postAd.activities.EditAdActivity
import com.ebay.app.postAd.activities.PostActivity
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.intentFor

/**
 * Private constructor to be used in factory functions.
 */
class PostAdResult private constructor(val ad: Ad,
                                        val error: PostFailure? = null,
                                        val retryCount: Int = 0,
                                        val maxRetries: Int = 0,
                                        val isRetryable: Boolean = false,
                                        val isNotifyUser: Boolean = false,
                                        val isDraft: Boolean = false,
                                        val progress: Int = 0,
                                        private val posted: Boolean? = null) {

    /**
     * True only for results built by createError.
     */
    val hasError get() = error != null

    class PostFailure(private val ad: Ad,
                      val apiError: ApiError,
                      private val key: String) {

        /**
         * Targets PostAdService with the failed post's key under failedPostKey and a tracking
         * type.
         */
        fun createRetryIntent(): Intent {
            return AppInstance.getInstance().intentFor<PostAdService>(
                    "failedPostKey" to key,
                    "PushTypeForTracking" to "PostAdCompletion")
        }

        fun createNotificationIntent(): Intent {
            val args = bundleOf("failedPostErrorMessage" to apiError.message)
            // An ad with an id opens EditAdActivity and one without opens PostActivity; the choice
            // is passed as a class name under "activity".
            val activityToLaunch = if (ad.hasId()) EditAdActivity::class.java.name else PostActivity::class.java.name

            return AppInstance.getInstance().intentFor<NotificationMediatorActivity>(
                    "args" to args,
                    "activity" to activityToLaunch,
                    "PushTypeForTracking" to "PostAdCompletion",
                    "failedPostKey" to key)
        }
    }

    companion object PostAdResultFactory {
        @JvmStatic
        fun create(ad: Ad): PostAdResult {
            // A plain result that asks to notify the user, with no error or progress.
            return PostAdResult(ad = ad, isNotifyUser = true)
        }

        @JvmStatic
        fun createError(ad: Ad, error: ApiError, key: String): PostAdResult {
            // Error results are neither retryable nor flagged to notify the user; the failure
            // keeps the key that both intents carry.
            return PostAdResult(ad = ad, error = PostFailure(ad, error, key))
        }

        @JvmStatic
        fun createSuccess(ad: Ad, progress: Int, posted: Boolean?): PostAdResult {
            // createSuccess is the only factory that sets posted and progress, and it also marks
            // the result retryable.
            return PostAdResult(ad = ad, isRetryable = true, isNotifyUser = true, progress = progress, posted = posted)
        }

        @JvmStatic
        fun createProgress(ad: Ad, maxRetries: Int, retryCount: Int): PostAdResult {
            // Progress results carry only the retry counts, with every flag false.
            return PostAdResult(ad = ad, maxRetries = maxRetries, retryCount = retryCount)
        }
    }
}
