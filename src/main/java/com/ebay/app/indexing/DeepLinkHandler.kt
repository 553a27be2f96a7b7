/*
 * Maps an external link URI to an activity class name and its launch arguments. The host is
 * resolved once, at construction, into an ExternalDeepLinkPaths value. resolve() passes that value
 * to one handler, which sets targetActivity (and possibly launchFlags or requireLogin) and fills a
 * fresh argument bundle. buildResultExtras then copies all of it into resultBundle. resolve()
 * returns the handler itself as the DeepLinkIntent. Until it runs, extras is empty and isHandled
 * reports true. Hosts with no branch, including link and invalid, go to the home activity and mark
 * the link as unhandled.
 */
package com.ebay.app.indexing

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.ebay.app.common.activities.SingleAdDetailsActivity
import com.ebay.app.common.location.LocationManager
import com.ebay.app.common.models.ad.Ad
import com.ebay.app.home.activities.HomeActivity
import com.ebay.app.indexing.ExternalDeepLinkPaths.*
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkActivity
import com.ebay.app.messageBoxSdk.activities.MessageBoxSdkChatActivity
import com.ebay.app.myAds.activities.MyAdsActivity
import com.ebay.app.postAd.activities.PostActivity
import com.ebay.app.search.activities.SearchAdListActivity
import com.ebay.app.search.browse.activities.BrowseActivity
import com.ebay.app.search.browse.activities.BrowseAdListActivity
import com.ebay.app.search.models.SearchParametersFactory
import com.ebay.app.userAccount.UserAccountManager
import com.ebay.app.userAccount.login.activities.LinkedLoginActivity
import com.ebay.core.logging.Logger
import com.ebay.core.logging.StringUtils
import kotlin.reflect.KClass

/**
 * Handler to determine the activity and extras to launch for external links
 */
open class DeepLinkHandler(private val externalLinkUri: Uri) : DeepLinkIntent {

    /**
     * Starts true, and only handleUnknownHost clears it.
     */
    private var handled = true
    private var requireLogin: Boolean = false
    /**
     * Every branch of resolve assigns this, so the default only matters if resolve is never
     * called.
     */
    private var targetActivity: KClass<*> = HomeActivity::class

    /**
     * Stays null unless the login or home branch sets FLAG_ACTIVITY_NEW_TASK. Only this class can
     * write it.
     */
    final override var launchFlags: Int? = null
        private set

    /**
     * A blank host or one not in the path map resolves to INVALID_HOST.
     */
    private val deepLinkPath = ExternalDeepLinkPaths.resolveHost(externalLinkUri.host)
    private val resultBundle = Bundle()

    override val isHandled
        get() = handled

    /**
     * A URI without a host reports an empty string.
     */
    override val host: String
        get() = externalLinkUri.host ?: ""

    override val extras: Bundle
        get() = resultBundle

    open fun resolve(): DeepLinkIntent {
        val activityArgs = Bundle()
        when (deepLinkPath) {
            SEARCH_HOST -> handleSearch(activityArgs)
            CATEGORY_HOST -> handleCategory(activityArgs)
            LOGIN_HOST -> handleLogin()
            HOME_HOST -> handleHome()
            POST_HOST -> handlePost()
            VIEW_AD_HOST -> handleViewAd(activityArgs)
            MESSAGE_BOX_HOST -> handleMessageBox(activityArgs)
            MY_ADS_HOST -> handleMyAds()
            MARKETING_CAROUSEL_HOST -> handleMarketingCarousel(activityArgs)
            else -> {
                handleUnknownHost()
            }
        }

        // This must follow the dispatch, because it reads the targetActivity and requireLogin
        // values the handlers just set.
        buildResultExtras(activityArgs)

        return this
    }

    private fun handleSearch(activityArgs: Bundle) {
        val uriHelper = DeepLinkUriHelper()
        val searchParams = uriHelper.parseSearchParameters(externalLinkUri)

        // A blank keyword opens the browse list and any other keyword opens the search list. Both
        // get the parsed parameters under "search-parameters".
        targetActivity = when {
            StringUtils.isBlank(searchParams.keyword) -> BrowseAdListActivity::class
            else -> SearchAdListActivity::class
        }

        activityArgs.putParcelable("search-parameters", searchParams)
    }

    private fun handleCategory(activityArgs: Bundle) {
        // For a path like /category/123 this is "123". A blank or missing segment opens the
        // category browser with no arguments.
        val catId = externalLinkUri.lastPathSegment

        if (!StringUtils.isBlank(catId)) {
            targetActivity = BrowseAdListActivity::class
            val searchParams = SearchParametersFactory.Builder().setCategoryId(catId)
            val locMngr = LocationManager.getInstance()

            // The category id is combined with the location ids currently held by LocationManager.
            activityArgs.putParcelable("search-parameters",
                    searchParams.setLocationIds(locMngr.locationIds).build())
        } else {
            targetActivity = BrowseActivity::class
        }
    }

    private fun handleLogin() {
        targetActivity = LinkedLoginActivity::class
        launchFlags = Intent.FLAG_ACTIVITY_NEW_TASK
    }

    private fun handleHome() {
        targetActivity = HomeActivity::class
        launchFlags = Intent.FLAG_ACTIVITY_NEW_TASK
    }

    private fun handlePost() {
        targetActivity = PostActivity::class
    }

    private fun handleViewAd(activityArgs: Bundle) {
        val listingId = externalLinkUri.lastPathSegment
        // Only a missing segment falls back to home, and the link still counts as handled.
        if (listingId == null) {
            targetActivity = HomeActivity::class
        } else {
            targetActivity = SingleAdDetailsActivity::class
            activityArgs.putParcelable("ad", Ad(listingId))
        }
    }

    private fun handleMessageBox(activityArgs: Bundle) {
        val conversationId = externalLinkUri.lastPathSegment

        // A last segment equal to "messagebox" is treated as no conversation id, so it opens the
        // inbox instead of a chat.
        if (!StringUtils.isBlank(conversationId) && conversationId != "messagebox") {
            targetActivity = MessageBoxSdkChatActivity::class
            activityArgs.putString("conversation_id", conversationId)
        } else {
            targetActivity = MessageBoxSdkActivity::class
        }
    }

    private fun handleMyAds() {
        targetActivity = MyAdsActivity::class
    }

    private fun handleMarketingCarousel(activityArgs: Bundle) {
        targetActivity = MyAdsActivity::class
        // Only logged-out users get the login requirement. The carousel flag is set either way.
        if (!UserAccountManager.getInstance().isLoggedIn()) {
            requireLogin = true
        }

        activityArgs.putBoolean("StartMarketingCarousel", true)
    }

    protected fun handleUnknownHost() {
        handled = false
        targetActivity = HomeActivity::class
        Logger.logWarning(javaClass.simpleName,
                "Unrecognized host '${externalLinkUri.host}', going to home page")
    }

    protected fun buildResultExtras(deepLinkArgs: Bundle) {
        // The target is stored as its fully qualified class name, so readers must look the class
        // up by name.
        resultBundle.putString(DeepLinkIntent.EXTRA_ACTIVITY, targetActivity.java.name)

        if (requireLogin) {
            resultBundle.putBoolean(DeepLinkIntent.REQUIRE_LOGIN, true)
        }

        resultBundle.putBundle(DeepLinkIntent.EXTRA_ARGS, deepLinkArgs)
        resultBundle.putBoolean(DeepLinkIntent.EXTRA_DEEPLINK, true)
        // toString on the enum gives its path string, for example "search", or "Invalid" for
        // unknown hosts.
        resultBundle.putString(DeepLinkIntent.EXTRA_ECG_DEEPLINK_PATH, deepLinkPath.toString())
    }
}
