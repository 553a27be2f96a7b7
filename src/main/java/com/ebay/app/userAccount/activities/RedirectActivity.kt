/*
 * Sends the user on to a target activity named in the launching intent's "activity" extra, then
 * finishes itself. refresh first moves cached watchlist ads into the account when the user is
 * logged in, then calls redirectToTarget. Chat targets may be swapped for a contact-poster intent
 * when an ad is passed. My-ads detail targets wait until MyAdsRepository delivers ads. The shared
 * adListener and callbacks are registered together and removed together, either on delivery, on
 * any ad change, or on an API error.
 */
package com.ebay.app.userAccount.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ebay.app.common.activities.NavigationDrawerActivity
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.common.networking.ApiView
import com.ebay.app.common.networking.api.errors.ApiError
import com.ebay.app.common.profile.AdRepository
import com.ebay.app.common.utils.AppInstance
import com.ebay.app.contactPoster.ContactPosterIntentFactory
import com.ebay.app.favorites.cache.WatchlistCache
import com.ebay.app.favorites.migration.WatchlistMigration
import com.ebay.app.home.activities.HomeActivity
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity
import com.ebay.app.myAds.activities.MyAdsAdDetailsActivity
import com.ebay.app.myAds.repositories.MyAdsRepository
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.login.fragments.LoginFragment
import com.belrevex.messageBox.models.ConversationAd

abstract class RedirectActivity : NavigationDrawerActivity(), LoginFragment.LoginFragmentListener {
    /**
     * Built from the watchlist cache's cached ads when the activity is constructed, not when
     * refresh runs.
     */
    private val favoritesCache: WatchlistMigration =
        WatchlistMigration(WatchlistCache.getInstance().cachedAds)

    /**
     * Set only by fetchAdsThenLaunch and reset to null whenever it is unregistered, so both error
     * and delivery paths remove the same object.
     */
    var adListener: AdRepository.AdRepositoryUpdateListener? = null

    /**
     * Network status listener active only while ads load; it drives the blocking progress bar, and
     * on an API error it unregisters both listeners and finishes without launching the target.
     */
    private val callbacks: ApiView = object : ApiView {
        override fun showProgress() {
            showBlockingProgressBar()
        }

        override fun hideProgress() {
            hideBlockingProgressBar()
        }

        override fun onCapiError(apiError: ApiError) {
            MyAdsRepository.getInstance().removeNetworkStatusListener(this)
            MyAdsRepository.getInstance().removeAdUpdatedListener(adListener)
            adListener = null
            finish()
        }

        override fun triggerAnalyticsPageViewOrEvent(analyticsBundle: Bundle) {
        }
    }

    override fun refresh() {
        val userAccountManager = UserAccountManager.getInstance()

        // Migration is attached only for a logged-in user with cached ads; the redirect runs
        // either way.
        if (userAccountManager.isLoggedIn && favoritesCache.hasAds()) {
            favoritesCache.attach(this)
        }

        redirectToTarget()
    }

    open fun redirectToTarget() {
        // Holds a fully qualified class name; when absent, the caller (if any) gets RESULT_OK with
        // this intent and the activity finishes.
        val activityClassName = intent.getStringExtra("activity")

        if (activityClassName != null) {
            var chatIntent = Intent()
            // The target receives every extra of this intent, including "activity" itself.
            if (intent.extras != null) chatIntent.putExtras(intent.extras)
            chatIntent.setClassName(AppInstance.getInstance(), activityClassName)
            if (MessageBoxSdkChatActivity::class.java.name == activityClassName) {
                // A missing "args" bundle becomes empty, so all three lookups below yield null.
                val args = intent.getBundleExtra("args") ?: Bundle()
                val userAccountManager = UserAccountManager.getInstance()
                // A logged-out user is sent to the chat activity with the copied intent and no
                // checks.
                if (userAccountManager.isLoggedIn) {
                    val ad = args.getParcelable<Ad>("ad")
                    val conversationAd =
                        args.getParcelable<ConversationAd>("conversation_ad")
                    val conversationId = args.getString("conversation_id")

                    // An ad wins over conversation data, so with both "ad" and "conversation_id"
                    // set the factory intent replaces chatIntent and the intent holding the copied
                    // extras is dropped.
                    when {
                        ad != null -> {
                            val factory = ContactPosterIntentFactory()
                            val contactAdIntent = factory.createIntentForAd(ad)
                            chatIntent = contactAdIntent
                        }
                        conversationAd != null || conversationId != null -> {
                            // an existing conversation is opened with the intent as built
                        }
                        else -> {
                            // Logged in with none of the three values: finish without launching
                            // and without setting a result.
                            finish()
                            return
                        }
                    }
                }
                // The result is set only when started for result, and only on the chat path.
                if (callingActivity != null) setResult(Activity.RESULT_OK, intent)
            } else if (MyAdsAdDetailsActivity::class.java.name == activityClassName) {
                // Returns early so the final finish is skipped; finishing happens from the
                // listener after ads arrive, or from onCapiError.
                fetchAdsThenLaunch(chatIntent)
                return
            } else if (HomeActivity::class.java.name == activityClassName) {
                // An existing home instance is brought forward, clearing activities above it.
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }

            startActivity(chatIntent)
        } else if (callingActivity != null) {
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    private fun fetchAdsThenLaunch(intentToLaunch: Intent) {
        // Only onDeliverAdsList launches the target and finishes; the add, remove and update
        // callbacks only unregister.
        adListener = object : AdRepository.AdRepositoryUpdateListener {
            override fun onDeliverAdsList(ads: List<Ad>, hasMorePages: Boolean) {
                clearListeners()
                startActivity(intentToLaunch)
                finish()
            }

            override fun onAdAdded(position: Int, addedAd: Ad) {
                clearListeners()
            }

            override fun onAdRemoved(removedAd: Ad) {
                clearListeners()
            }

            override fun onAdUpdated(updatedAd: Ad) {
                clearListeners()
            }

            private fun clearListeners() {
                MyAdsRepository.getInstance().removeAdUpdatedListener(adListener)
                MyAdsRepository.getInstance().removeNetworkStatusListener(callbacks)
                adListener = null
            }
        }

        // Both listeners are registered before getAds so progress and delivery events reach them.
        MyAdsRepository.getInstance().addNetworkStatusListener(callbacks)
        MyAdsRepository.getInstance().addAdUpdatedListener(adListener)
        MyAdsRepository.getInstance().getAds(false, false)
    }

}
